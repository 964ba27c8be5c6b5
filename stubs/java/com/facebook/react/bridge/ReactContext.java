// Stand-in for React Native's ReactContext: an Android Context with access to the React instance, its modules and the current activity.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private volatile CatalystInstance catalystInstance;
    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private volatile NativeModuleCallExceptionHandler exceptionHandler;
    private final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter =
            new DeviceEventManagerModule.RecordingEventEmitter();

    public ReactContext(Context base) {
        super(base);
    }

    /** Binds the context to a React instance, whose modules it then hands out. */
    public void initializeWithInstance(CatalystInstance catalystInstance) {
        if (catalystInstance == null) {
            throw new IllegalArgumentException("catalystInstance is null");
        }
        if (this.catalystInstance != null) {
            throw new IllegalStateException("ReactContext is already bound to a React instance");
        }
        this.catalystInstance = catalystInstance;
    }

    /** True once bound to a React instance that is not destroyed. */
    public boolean hasActiveReactInstance() {
        CatalystInstance instance = catalystInstance;
        return instance != null && !instance.isDestroyed();
    }

    public CatalystInstance getCatalystInstance() {
        CatalystInstance instance = catalystInstance;
        if (instance == null) {
            throw new IllegalStateException("No React instance yet: the ReactContext is not initialized");
        }
        return instance;
    }

    /**
     * Only DeviceEventManagerModule.RCTDeviceEventEmitter exists here: it records and prints what is emitted
     * (see DeviceEventManagerModule.getEmittedEvents()).
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(deviceEventEmitter);
        }
        throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName() + " in this stand-in");
    }

    /** The first module of the React instance that is an instance of the class, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        return hasActiveReactInstance() ? getCatalystInstance().getNativeModule(moduleInterface) : null;
    }

    /** The module whose getName() is the name, or null. */
    public NativeModule getNativeModule(String moduleName) {
        return hasActiveReactInstance() ? getCatalystInstance().getNativeModule(moduleName) : null;
    }

    /** All native modules of the React instance (empty before it is set up). */
    public Collection<NativeModule> getNativeModules() {
        return hasActiveReactInstance() ? getCatalystInstance().getNativeModules() : Collections.<NativeModule>emptyList();
    }

    /** All view managers the packages gave (empty before the instance is set up). */
    @SuppressWarnings("rawtypes")
    public List<ViewManager> getViewManagers() {
        return hasActiveReactInstance() ? getCatalystInstance().getViewManagers() : Collections.<ViewManager>emptyList();
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public boolean hasCurrentActivity() {
        return getCurrentActivity() != null;
    }

    /**
     * This only records the activity. React Native also tells its lifecycle listeners, which this
     * stub does not keep.
     */
    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /** The paused activity stays the current one, as it is still shown. */
    public void onHostPause() {
    }

    public void onHostDestroy() {
        currentActivity = new WeakReference<>(null);
    }

    public boolean isOnUiQueueThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    /** Hands an exception that JavaScript threw to the app's handler; without one, React Native fails with it. */
    public void handleException(Exception e) {
        if (exceptionHandler == null) throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        exceptionHandler.handleException(e);
    }

    /** Runs now when called on the main thread, otherwise posts to the main looper. */
    public void runOnUiQueueThread(Runnable runnable) {
        if (isOnUiQueueThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
