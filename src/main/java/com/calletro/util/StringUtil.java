package com.calletro.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String helpers and the localized texts of the current UI language.
 */
public class StringUtil {

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * "true" in any case and "1" read as true; anything else, null included, reads as false.
     */
    public static boolean booleanValue(String value) {
        // Surrounding whitespace is ignored: " TRUE " and "1" are true, while "yes" and "2" are
        // false.
        return value != null && ("1".equals(value.trim()) || Boolean.parseBoolean(value.trim()));
    }

    public static String[] toArray(String value, String delimiter) {
        if (isEmpty(value)) {
            return new String[0];
        }
        // delimiter is a regular expression, so "." or "|" must be escaped. Trailing empty parts
        // are dropped: "a,b,," split on "," gives [a, b].
        return value.split(delimiter);
    }

    /**
     * The text for a localization key, or an empty string when there is none.
     */
    public static String getTextFromKey(String key) {
        AppData.ILocalizationProvider localization = AppData.getAppLocalization();
        return localization == null ? "" : localization.get(key, "");
    }

    /**
     * The text for a localization key, or the key itself when there is none.
     */
    public static String getTextFromKeyWithFallback(String key) {
        String text = getTextFromKey(key);
        return isEmpty(text) ? key : text;
    }

    public static UrlParseResult parseUrlParams(String url) {
        UrlParseResult result = new UrlParseResult();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            // A repeated parameter keeps only its first value. Names keep the order in which they
            // appear in the URL.
            result.params.put(name, uri.getQueryParameter(name));
        }
        // The query is removed but the fragment is kept.
        result.url = uri.buildUpon().clearQuery().build().toString();
        return result;
    }

    public static class UrlParseResult {
        public String url;
        public Map<String, String> params = new LinkedHashMap<>();
    }
}
