package com.calletro.firebasepushpluginandroid;

public final class FirebasePushResources {
    /**
     * Public, non-final static int that any caller can read or reassign.
     */
    public static int notification_icon = 2131231353;
}
