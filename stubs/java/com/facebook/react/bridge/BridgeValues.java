// Part of the stand-in for React Native's bridge data types: shared value handling for the map and array classes.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Values are stored as JavaScript sees them: null, Boolean, Double, String, ReadableMap, ReadableArray. */
final class BridgeValues {
    private BridgeValues() {
    }

    static ReadableType typeOf(Object value) {
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        if (value instanceof ReadableMap) return ReadableType.Map;
        if (value instanceof ReadableArray) return ReadableType.Array;
        throw new IllegalStateException("Not a bridge value: " + value.getClass().getName());
    }

    /** Casts a stored value, with a message naming the entry and both types on mismatch. */
    static <T> T as(Object value, Class<T> type, Object where) {
        if (value == null) {
            if (type == Boolean.class || type == Number.class) {
                throw new NullPointerException("Value at " + where + " is null, expected " + type.getSimpleName());
            }
            return null;
        }
        if (!type.isInstance(value)) {
            throw new ClassCastException("Value at " + where + " is " + typeOf(value) + ", expected " + type.getSimpleName());
        }
        return type.cast(value);
    }

    static Object requireKey(Map<String, Object> values, String key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("No such key: " + key);
        }
        return values.get(key);
    }

    /** Reads one entry of any ReadableMap, copying nested maps and arrays. */
    static Object copyOf(ReadableMap map, String key) {
        switch (map.getType(key)) {
            case Boolean: return map.getBoolean(key);
            case Number: return map.getDouble(key);
            case String: return map.getString(key);
            case Map: return JavaOnlyMap.deepClone(map.getMap(key));
            case Array: return JavaOnlyArray.deepClone(map.getArray(key));
            default: return null;
        }
    }

    /** Reads one element of any ReadableArray, copying nested maps and arrays. */
    static Object copyOf(ReadableArray array, int index) {
        switch (array.getType(index)) {
            case Boolean: return array.getBoolean(index);
            case Number: return array.getDouble(index);
            case String: return array.getString(index);
            case Map: return JavaOnlyMap.deepClone(array.getMap(index));
            case Array: return JavaOnlyArray.deepClone(array.getArray(index));
            default: return null;
        }
    }

    static HashMap<String, Object> toHashMap(Map<String, Object> values) {
        // A LinkedHashMap is returned, so the copy keeps the entries in insertion order; the map
        // that React Native's own toHashMap builds is a plain HashMap, which keeps no set order.
        HashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            result.put(entry.getKey(), toJava(entry.getValue()));
        }
        return result;
    }

    static ArrayList<Object> toArrayList(List<Object> values) {
        ArrayList<Object> result = new ArrayList<>(values.size());
        for (Object value : values) {
            result.add(toJava(value));
        }
        return result;
    }

    private static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }

    /** JSON-like text: numbers print as JavaScript would (2.0 as 2), NaN and infinities as is. */
    static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        appendJson(out, value);
        return out.toString();
    }

    private static void appendJson(StringBuilder out, Object value) {
        if (value instanceof ReadableMap) {
            value = ((ReadableMap) value).toHashMap();
        } else if (value instanceof ReadableArray) {
            value = ((ReadableArray) value).toArrayList();
        }
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) out.append(',');
                first = false;
                out.append(JSONObject.quote(String.valueOf(entry.getKey()))).append(':');
                appendJson(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object element : (List<?>) value) {
                if (!first) out.append(',');
                first = false;
                appendJson(out, element);
            }
            out.append(']');
        } else if (value instanceof Number) {
            out.append(formatNumber((Number) value));
        } else if (value instanceof Boolean) {
            out.append(value);
        } else {
            out.append(JSONObject.quote(value.toString()));
        }
    }

    static String formatNumber(Number number) {
        if (number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte) {
            return number.toString();
        }
        double d = number.doubleValue();
        if (d == Math.rint(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
        }
        return Double.toString(d);
    }
}
