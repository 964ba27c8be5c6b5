/*
 * Flattens the stored remote configuration JSON into a string map of its top-level scalar values.
 */
package com.calletro.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The remote configuration's plain values (strings, numbers, booleans at its top level), which
 * analytics agents can match and add to their events.
 */
public class RemotePropertiesUtil {
    private static final String TAG = "RemotePropertiesUtil";

    public static Map<String, String> getParametersForMatching() {
        Map<String, String> parameters = new HashMap<>();
        String json = AppData.getRemoteConfigurationJson();
        // A null or empty configuration gives an empty map, not an error.
        if (StringUtil.isEmpty(json)) {
            return parameters;
        }
        try {
            JSONObject configuration = new JSONObject(json);
            for (Iterator<String> keys = configuration.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = configuration.get(key);
                // Nested objects, arrays and JSON null are skipped. For example,
                // {"a":1,"b":true,"c":{}} gives a="1" and b="true".
                if (!(value instanceof JSONObject) && !(value instanceof org.json.JSONArray) && value != JSONObject.NULL) {
                    parameters.put(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            // A parse failure happens in the JSONObject constructor, before any key is read, so
            // the returned map is then empty.
            APLogger.error(TAG, "Remote configuration is not valid JSON", e);
        }
        return parameters;
    }
}
