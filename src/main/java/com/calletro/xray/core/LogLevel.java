package com.calletro.xray.core;

/**
 * Severity of an event, lowest first; {@link #level} is the value stored in {@link Event#getLevel()}
 * and equals the position of the level in this list.
 */
public enum LogLevel {
    verbose(0),
    debug(1),
    info(2),
    warning(3),
    error(4);

    /**
     * EventLogFragment indexes values() with this, so it must stay equal to the ordinal.
     */
    public final int level;

    LogLevel(int level) {
        this.level = level;
    }
}
