/*
 * Routes all JSON conversion through one default, thread-safe Gson instance.
 */
package com.calletro.util.serialization;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's shared Gson instance and its JSON shortcuts.
 */
public class SerializationUtils {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Takes a Type so that generic targets, such as a list of some class, keep their element type.
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
