/*
 * Exposes ColorThief to JavaScript under the module name "RNColorThief". Each method calls
 * ColorThief synchronously with the caller's path and options, then resolves the promise with null
 * or with maps of integer r, g and b values. Neither method ever rejects: a null result from
 * ColorThief resolves as null.
 */
package com.calletro.RNColorThief;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

public class RNColorThiefModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  public RNColorThiefModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "RNColorThief";
  }

  @ReactMethod
  public void getColor(String path, int quality, boolean option, Promise promise) {
    // A non-null result must hold at least three entries, read as r, g and b in that order; a
    // shorter array throws before the promise settles.
    int[] result = ColorThief.getColor(path, quality, option);

    if (result == null) {
      promise.resolve(null);
      return;
    }

    WritableMap res = new WritableNativeMap();
    res.putInt("r", result[0]);
    res.putInt("g", result[1]);
    res.putInt("b", result[2]);

    promise.resolve(res);
  }

  @ReactMethod
  public void getPalette(String path, int colorCount, int quality, boolean option, Promise promise) {
    int[][] result = ColorThief.getPalette(path, colorCount, quality, option);

    if (result == null) {
      promise.resolve(null);
      return;
    }

    WritableArray res = new WritableNativeArray();

    // Builds one map per palette entry, kept in the order ColorThief returned them, and an empty
    // palette resolves as an empty list.
    for (int i = 0; i < result.length; i++) {
      WritableMap color = new WritableNativeMap();
      color.putInt("r", result[i][0]);
      color.putInt("g", result[i][1]);
      color.putInt("b", result[i][2]);

      res.pushMap(color);
    }

    promise.resolve(res);
  }
}
