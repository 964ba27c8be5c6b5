package com.calletro.util.logging;

import java.util.Map;

/**
 * Structured logger behind {@link com.calletro.util.APLogger}: each entry has a tag, a message and
 * optional data.
 */
public interface IAPLogger {
    void verbose(String tag, String message, Map<String, ?> data);

    void debug(String tag, String message, Map<String, ?> data);

    void info(String tag, String message, Map<String, ?> data);

    void warn(String tag, String message);

    void warn(String tag, String message, Map<String, ?> data);

    /**
     * Only error carries a Throwable; log a caught exception here to keep it.
     */
    void error(String tag, String message, Throwable exception, Map<String, ?> data);
}
