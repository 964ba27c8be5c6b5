// Stand-in for React Native's NotThreadSafeBridgeIdleDebugListener: told when the bridge turns busy, idle or is destroyed.
package com.facebook.react.bridge;

public interface NotThreadSafeBridgeIdleDebugListener {
    void onTransitionToBridgeIdle();

    void onTransitionToBridgeBusy();

    void onBridgeDestroyed();
}
