package com.calletro.util.AnalyticsStorage;

import com.calletro.analytics.Utility;

import org.json.JSONException;

import java.util.Map;

/**
 * The properties that every analytics event carries (app version, build, bundle, uuid, layout,
 * platform), injected into the analytics agents.
 */
public class AnalyticsStorage {

    /**
     * A JSONException from Utility is passed on to the caller.
     */
    public Map<String, String> getDefaultMapProperties() throws JSONException {
        return Utility.getGeneralParameters();
    }
}
