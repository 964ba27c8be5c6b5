// Stand-in for React Native's CatalystInstance: one running React instance; here it holds the native modules and view managers.
package com.facebook.react.bridge;

import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("rawtypes")
public class CatalystInstance {
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final List<ViewManager> viewManagers;
    private final List<NotThreadSafeBridgeIdleDebugListener> bridgeIdleListeners = new CopyOnWriteArrayList<>();
    private volatile boolean destroyed;

    /** Modules are kept by getName(); two modules with the same name are an error. */
    public CatalystInstance(Collection<? extends NativeModule> nativeModules, Collection<? extends ViewManager> viewManagers) {
        for (NativeModule module : nativeModules) {
            // A repeated name always throws here; React Native lets the later module replace the
            // earlier one when its module info allows overriding.
            NativeModule previous = this.nativeModules.put(module.getName(), module);
            if (previous != null) {
                throw new IllegalStateException("Native module " + module.getClass().getName() + " tried to override "
                        + previous.getClass().getName() + " for module name " + module.getName());
            }
        }
        this.viewManagers = Collections.unmodifiableList(new ArrayList<ViewManager>(viewManagers));
    }

    /** The first module that is an instance of the class, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : nativeModules.values()) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    /** The module whose getName() is the name, or null. */
    public NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }

    /** All modules, in the order the packages gave them. */
    public Collection<NativeModule> getNativeModules() {
        return Collections.unmodifiableCollection(nativeModules.values());
    }

    public List<ViewManager> getViewManagers() {
        return viewManagers;
    }

    public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
        bridgeIdleListeners.add(listener);
    }

    public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
        bridgeIdleListeners.remove(listener);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Invalidates every module and tells the bridge listeners; later calls do nothing. */
    public void destroy() {
        synchronized (this) {
            if (destroyed) {
                return;
            }
            destroyed = true;
        }
        for (NativeModule module : nativeModules.values()) {
            module.invalidate();
        }
        for (NotThreadSafeBridgeIdleDebugListener listener : bridgeIdleListeners) {
            listener.onBridgeDestroyed();
        }
        bridgeIdleListeners.clear();
    }
}
