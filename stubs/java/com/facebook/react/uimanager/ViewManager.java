// Stand-in for React Native's ViewManager: creates the native views of one JavaScript component type.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.BaseJavaModule;

@SuppressWarnings("rawtypes")
public abstract class ViewManager<T extends View, C extends ReactShadowNode> extends BaseJavaModule {
    /** The component name JavaScript uses for these views. */
    @Override
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /**
     * Only calls createViewInstance; React Native's createView also applies the view's tag and
     * initial props.
     */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** Called when a view made by this manager is dropped. */
    public void onDropViewInstance(T view) {
    }
}
