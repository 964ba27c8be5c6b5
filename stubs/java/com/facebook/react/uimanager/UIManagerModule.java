// Stand-in for React Native's UIManagerModule: the "UIManager" native module; runs UI blocks on the main thread.
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

public class UIManagerModule extends ReactContextBaseJavaModule {
    public static final String NAME = "UIManager";

    private final NativeViewHierarchyManager nativeViewHierarchyManager = new NativeViewHierarchyManager(this);
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> counters = new HashMap<>();
    private boolean profiling;

    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** Posts the block to the main looper; it runs with the native view hierarchy. */
    public void addUIBlock(UIBlock block) {
        // Posts right away, whereas React Native holds UI blocks until the current batch of UI
        // operations is dispatched.
        uiHandler.post(() -> block.execute(nativeViewHierarchyManager));
    }

    public NativeViewHierarchyManager getNativeViewHierarchyManager() {
        return nativeViewHierarchyManager;
    }

    /** Starts counting anew; the only counter kept is "CreateViewCount" (views added to the hierarchy). */
    public synchronized void profileNextBatch() {
        counters.clear();
        counters.put("CreateViewCount", 0L);
        profiling = true;
    }

    /** The counters since profileNextBatch(); empty if profiling was never asked for. */
    public synchronized Map<String, Long> getPerformanceCounters() {
        return new HashMap<>(counters);
    }

    synchronized void countCreatedView() {
        if (profiling) {
            counters.merge("CreateViewCount", 1L, Long::sum);
        }
    }
}
