package com.calletro.reactnative;

import android.content.Context;

import com.calletro.loader.LoaderCache;
import com.calletro.ui.loaders.AppDataLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves AppDataProvider's "styles": the style of that name in the loaded layout's cell styles,
 * as JSON text; null when there is none.
 */
public class StylesResolver {

    public static String get(Context context, String key) {
        LoaderCache.CachedEntry cellStyles = LoaderCache.Companion.getDefault().getCached(AppDataLoader.CACHE_KEY_CELL_STYLES);
        // With no cached cell styles, every key resolves to null.
        if (cellStyles == null) {
            return null;
        }
        try {
            // opt gives null for an absent key; a style that is found comes back re-serialized as
            // JSON text.
            Object style = new JSONObject(cellStyles.getValue()).opt(key);
            return style == null ? null : style.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
