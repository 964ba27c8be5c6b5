package com.calletro.app;

/**
 * Configuration that changes while the app runs. It is saved with AppData, which persists both
 * whenever either is marked dirty.
 */
public class APDynamicConfiguration {
    private static APDynamicConfiguration instance;
    /**
     * Static, so the flag can be read and reset without the instance, for example after a persist.
     */
    private static boolean dirty;

    /**
     * Synchronized so that two first calls never create two instances.
     */
    public static synchronized APDynamicConfiguration getInstance() {
        if (instance == null) {
            instance = new APDynamicConfiguration();
        }
        return instance;
    }

    /**
     * A configuration that starts is new, and so is saved with the next persist.
     */
    public void init() {
        setDirty(true);
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void setDirty(boolean dirty) {
        APDynamicConfiguration.dirty = dirty;
    }
}
