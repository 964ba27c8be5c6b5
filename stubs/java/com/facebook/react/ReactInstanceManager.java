// Stand-in for React Native's ReactInstanceManager: builds the React context from the packages and passes the host activity's lifecycle to it. No JavaScript runs.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final NativeModuleCallExceptionHandler exceptionHandler;
    private volatile ReactApplicationContext currentReactContext;
    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    ReactInstanceManager(Application application, List<ReactPackage> packages, NativeModuleCallExceptionHandler exceptionHandler) {
        this.application = application;
        this.packages = Collections.unmodifiableList(new ArrayList<>(packages));
        this.exceptionHandler = exceptionHandler;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    /** The context once created, else null. */
    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    /** Creates the context now, on the calling thread, unless it already exists. */
    public void createReactContextInBackground() {
        synchronized (this) {
            if (currentReactContext == null) {
                currentReactContext = createReactContext();
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private ReactApplicationContext createReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(application);
        context.setNativeModuleCallExceptionHandler(exceptionHandler);
        List<NativeModule> nativeModules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            nativeModules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        boolean hasUIManager = false;
        for (NativeModule module : nativeModules) {
            hasUIManager |= module instanceof UIManagerModule;
        }
        // Only a UIManagerModule is added when the packages give none, where React Native builds
        // its own core modules into every instance.
        if (!hasUIManager) {
            nativeModules.add(new UIManagerModule(context));
        }
        CatalystInstance instance = new CatalystInstance(nativeModules, viewManagers);
        context.initializeWithInstance(instance);
        for (NativeModule module : instance.getNativeModules()) {
            module.initialize();
        }
        Activity activity = currentActivity.get();
        if (activity != null) {
            context.onHostResume(activity);
        }
        return context;
    }

    /** Makes the activity the current one, on this manager and on the context. */
    public void onHostResume(Activity activity) {
        // No main-thread check is made in these host lifecycle methods or in destroy(), unlike
        // React Native, which asserts that they run on the UI thread.
        currentActivity = new WeakReference<>(activity);
        ReactContext context = currentReactContext;
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    public void onHostPause() {
        ReactContext context = currentReactContext;
        if (context != null) {
            context.onHostPause();
        }
    }

    /** Forgets the current activity. */
    public void onHostDestroy() {
        currentActivity = new WeakReference<>(null);
        ReactContext context = currentReactContext;
        if (context != null) {
            context.onHostDestroy();
        }
    }

    /** Tears down the context: every module is invalidated; a later createReactContextInBackground() makes a new one. */
    public void destroy() {
        ReactApplicationContext context;
        synchronized (this) {
            context = currentReactContext;
            currentReactContext = null;
        }
        if (context != null) {
            context.onHostDestroy();
            context.getCatalystInstance().destroy();
        }
    }
}
