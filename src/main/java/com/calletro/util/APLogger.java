/*
 * Static logging calls go to one replaceable IAPLogger held in a shared field, which is the nested
 * logcat writer by default. The short front-end methods pass no data map, so their entries carry
 * only tag and message. Calling setLogger sends all later calls to the new logger at once.
 */
package com.calletro.util;

import android.util.Log;

import com.calletro.util.logging.IAPLogger;

import java.util.Map;

/**
 * Static logging front end of the app. Entries go to the current {@link IAPLogger}, which writes
 * to logcat until another logger is set.
 */
public class APLogger {

    /**
     * Read on every call, so a logger set later takes effect for all following entries.
     */
    private static IAPLogger logger = new LogcatLogger();

    public static IAPLogger getLogger() {
        return logger;
    }

    public static void setLogger(IAPLogger logger) {
        APLogger.logger = logger;
    }

    public static void verbose(String tag, String message) {
        logger.verbose(tag, message, null);
    }

    public static void debug(String tag, String message) {
        logger.debug(tag, message, null);
    }

    public static void info(String tag, String message) {
        logger.info(tag, message, null);
    }

    public static void warn(String tag, String message) {
        // Uses the two-argument warn, the only IAPLogger method without a data map.
        logger.warn(tag, message);
    }

    public static void error(String tag, String message) {
        logger.error(tag, message, null, null);
    }

    public static void error(String tag, String message, Throwable exception) {
        logger.error(tag, message, exception, null);
    }

    static class LogcatLogger implements IAPLogger {
        /**
         * Appends the map's toString after a space. For example, message "loaded" with {id=3}
         * gives "loaded {id=3}". A null or empty map leaves the message unchanged.
         */
        private static String text(String message, Map<String, ?> data) {
            return data == null || data.isEmpty() ? message : message + " " + data;
        }

        @Override
        public void verbose(String tag, String message, Map<String, ?> data) {
            Log.v(tag, text(message, data));
        }

        @Override
        public void debug(String tag, String message, Map<String, ?> data) {
            Log.d(tag, text(message, data));
        }

        @Override
        public void info(String tag, String message, Map<String, ?> data) {
            Log.i(tag, text(message, data));
        }

        @Override
        public void warn(String tag, String message) {
            Log.w(tag, message);
        }

        @Override
        public void warn(String tag, String message, Map<String, ?> data) {
            Log.w(tag, text(message, data));
        }

        @Override
        public void error(String tag, String message, Throwable exception, Map<String, ?> data) {
            // Log.e also prints the throwable's stack trace when one is given.
            Log.e(tag, text(message, data), exception);
        }
    }
}
