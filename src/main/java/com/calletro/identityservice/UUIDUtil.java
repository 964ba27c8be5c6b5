/*
 * Creates and reads a per-installation random identifier. setUUID generates a new UUID and writes
 * it to SessionStorage under both "uuid" and the uuidKey name, and to preferences under uuidKey.
 * getUUID reads only the preference, so the session copies are never consulted here. The Context
 * parameters are ignored.
 */
package com.calletro.identityservice;

import android.content.Context;

import com.calletro.session.SessionStorage;
import com.calletro.util.APLogger;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;

import java.util.UUID;

public class UUIDUtil {

    public static boolean hasUUID(Context context) {
        if (!StringUtil.isEmpty(getUUID())) {
            return true;
        }
        return false;
    }

    public static String getUUID(Context context) {
        return getUUID();
    }

    public static String getUUID() {
        String stringPref = PreferenceUtil.getInstance().getStringPref(uuidKey(), null);
        APLogger.debug(UUIDUtil.class.getSimpleName(), "UUID:: " + stringPref);
        return stringPref;
    }

    @Deprecated
    public static void setUUID(Context context, String str) {
        setUUID();
    }

    /**
     * Every call replaces any earlier identifier with a fresh random one, so call it only when
     * none exists.
     */
    public static void setUUID() {
        String uuid = UUID.randomUUID().toString();
        APLogger.debug(UUIDUtil.class.getSimpleName(), "set UUID:: " + uuid);
        SessionStorage sessionStorage = SessionStorage.INSTANCE;
        sessionStorage.set("uuid", uuid);
        sessionStorage.set(uuidKey(), uuid);
        PreferenceUtil.getInstance().setStringPref(uuidKey(), uuid);
    }

    public static String uuidKey() {
        return "UUID";
    }
}
