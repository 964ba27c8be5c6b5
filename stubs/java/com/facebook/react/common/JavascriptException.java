// Stand-in for React Native's JavascriptException: an error thrown by JavaScript, reported on the native side.
package com.facebook.react.common;

public class JavascriptException extends RuntimeException {
    private String extraDataAsJson;

    public JavascriptException(String jsStackTrace) {
        super(jsStackTrace);
    }

    /** Extra error data as JSON text, or null. */
    public String getExtraDataAsJson() {
        return extraDataAsJson;
    }

    public JavascriptException setExtraDataAsJson(String extraDataAsJson) {
        this.extraDataAsJson = extraDataAsJson;
        return this;
    }
}
