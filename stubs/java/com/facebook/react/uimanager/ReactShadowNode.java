// Stand-in for React Native's ReactShadowNode: the layout-side twin of a native view (no layout is done here).
package com.facebook.react.uimanager;

@SuppressWarnings("rawtypes")
public interface ReactShadowNode<T extends ReactShadowNode> {
}
