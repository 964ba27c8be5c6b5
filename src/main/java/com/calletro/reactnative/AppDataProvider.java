/*
 * Exposes a React Native module named AppDataProvider that lets JavaScript look up app data by
 * category and key. getConstants publishes the category texts under AVAILABLE_TYPES. JavaScript
 * passes one of these texts back to get, which maps it to a Type constant and hands that
 * constant's resolve result to the callback. Each Type pairs a text with its own resolver, and
 * toString returns that text, so the published list and the matching in get use the same strings.
 */
package com.calletro.reactnative;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDataProvider extends ReactContextBaseJavaModule {
    public AppDataProvider(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * AppDataProvider.get (for Android)
     *
     * @param type     Resolve type
     * @param key      Resolver's key
     * @param callback Callback to call on resolve
     */
    @ReactMethod
    public void get(String type, String key, Callback callback) {
        // The current activity serves as the Context for the resolvers, and getCurrentActivity can
        // return null when no activity is attached.
        final Activity activity = getCurrentActivity();
        // JavaScript names the type as AVAILABLE_TYPES lists it, by its text.
        Type iType = null;
        // The loop keeps the last Type whose text equals type exactly, case included. The texts
        // all differ, so at most one matches; for example, "colors" selects COLORS.
        for (Type item : Type.values()) {
            if (item.text.equals(type)) {
                iType = item;
            }
        }
        String result = iType.resolve(activity, key);
        callback.invoke(result);
    }

    private static final String AVAILABLE_TYPES = "AVAILABLE_TYPES";

    @Override
    public Map<String, Object> getConstants() {
        Type[] types = Type.values();
        List<String> names = new ArrayList<>(types.length);
        for (Type item : types) {
            // Because toString returns the text, the array holds "properties", "styles", "colors",
            // "urlScheme" and "BundleIdentifier" in declaration order.
            names.add(item.toString());
        }
        String[] available = names.toArray(new String[0]);

        Map<String, Object> constants = new HashMap<>();
        constants.put(AVAILABLE_TYPES, available);
        return constants;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "AppDataProvider";
    }

    public enum Type {
        PROPERTIES("properties") {
            @Override
            public String resolve(Context context, String key) {
                return PropertiesResolver.get(context, key);
            }
        },
        STYLES("styles") {
            @Override
            public String resolve(Context context, String key) {
                return StylesResolver.get(context, key);
            }
        },
        COLORS("colors") {
            @Override
            public String resolve(Context context, String key) {
                return ColorsResolver.get(context, key);
            }
        },
        URL_SCHEME("urlScheme") {
            @Override
            public String resolve(Context context, String key) {
                return null;
            }
        },

        BUNDLE_IDENTIFIER("BundleIdentifier") {
            @Override
            public String resolve(Context context, String key) {
                return null;
            }
        };

        private final String text;

        Type(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        public abstract String resolve(Context context, String key);
    }

}
