package com.calletro.firebasepushpluginandroid;

/**
 * Final class that declares no members, state or behavior.
 */
public final class FirebasePushHelper {
}
