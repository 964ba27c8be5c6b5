/*
 * Defines an Exception wrapper that keeps the causing throwable, records its simple class name in
 * type and logs it to Android's log on construction. Subclasses cover connection, JSON-parse and
 * Twitter failures.
 */
package com.calletro.util.exception;

import android.util.Log;

public class APException extends Exception {

    Throwable rootCause;
    public String type;
    public static String TAG;

    public APException(Throwable e) {
        super(e);
        this.rootCause = e;
        // TAG is static, so each construction overwrites it for all instances with the runtime
        // class name, e.g. APConnectionException.
        TAG = getClass().getSimpleName();

        if (e != null) {
            type = e.getClass().getSimpleName();
            Log.e(TAG, "Exception " + e.getClass().getSimpleName() + " " + e.getMessage());
        } else {
            Log.e(TAG, "Exception " + null);
        }
    }

    public Throwable getRootCause() {
        return rootCause;
    }

    public static class APConnectionException extends APException {

        public static final int TIMEOUT_CODE = 999;
        /**
         * Stays -1 unless a constructor supplies a code.
         */
        int statusCode = -1;

        public APConnectionException(Throwable e) {
            super(e);
        }

        public int getStatusCode() {
            return statusCode;
        }

        public APConnectionException(Throwable e, int statusCode) {
            super(e);
            this.statusCode = statusCode;
        }

        public APConnectionException(int statusCodeReturn) {
            // Synthesizes a cause from the code, e.g. code 404 gives the message "returned status
            // code 404".
            super(new Exception("returned status code " + statusCodeReturn));
            this.statusCode = statusCodeReturn;
        }
    }

    public static class APJsonParseException extends APException {
        public APJsonParseException(Throwable e) {
            super(e);
        }
    }

    public static class APTwitterException extends APException {
        public APTwitterException(Throwable e) {
            super(e);
        }
    }

}
