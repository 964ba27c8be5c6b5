// Stand-in for React Native's NativeViewHierarchyManager: the native views by React tag. Used on the UI thread.
package com.facebook.react.uimanager;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class NativeViewHierarchyManager {
    private final Map<Integer, View> views = new HashMap<>();
    private final UIManagerModule uiManager;

    NativeViewHierarchyManager(UIManagerModule uiManager) {
        this.uiManager = uiManager;
    }

    /** Registers a view under a tag. No JavaScript runs here, so whoever plays JavaScript adds the views. */
    public void addView(int tag, View view) {
        views.put(tag, view);
        uiManager.countCreatedView();
    }

    public void removeView(int tag) {
        views.remove(tag);
    }

    public View resolveView(int tag) {
        View view = views.get(tag);
        if (view == null) {
            throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
        }
        return view;
    }
}
