package com.calletro.analytics;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sends the app's analytics events to every analytics agent of the plugin list.
 */
public class AnalyticsAgentUtil {
    public static final String TAG = "AnalyticsAgentUtil";

    private static final AnalyticsAgentUtil instance = new AnalyticsAgentUtil();

    AnalyticsStorage analyticsStorage;

    public static AnalyticsAgentUtil getInstance() {
        return instance;
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        for (PluginManager.InitiatedPlugin plugin : PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ANALYTICS)) {
            if (plugin.getInstance() instanceof BaseAnalyticsAgent) {
                ((BaseAnalyticsAgent) plugin.getInstance()).logEvent(eventName, new TreeMap<>(params));
            }
        }
    }
}
