package com.calletro.analytics;

import android.os.Handler;
import android.os.Looper;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.AppContext;
import com.calletro.util.ui.Toaster;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sends the app's analytics events to every analytics agent of the plugin list.
 */
public class AnalyticsAgentUtil {
    public static final String TAG = "AnalyticsAgentUtil";

    private static final AnalyticsAgentUtil instance = new AnalyticsAgentUtil();

    AnalyticsStorage analyticsStorage;

    /**
     * Which analytics events are also shown as toasts (a debug setting of the xray tools).
     */
    public enum ToastLevel { none, all }

    private ToastLevel toastLevel = ToastLevel.none;

    public ToastLevel getToastLevel() {
        return toastLevel;
    }

    public void setToastLevel(ToastLevel toastLevel) {
        this.toastLevel = toastLevel;
    }

    public static AnalyticsAgentUtil getInstance() {
        return instance;
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        if (instance.toastLevel != ToastLevel.none) {
            new Handler(Looper.getMainLooper()).post(() -> Toaster.toast(AppContext.get(), eventName));
        }
        for (PluginManager.InitiatedPlugin plugin : PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ANALYTICS)) {
            if (plugin.getInstance() instanceof BaseAnalyticsAgent) {
                ((BaseAnalyticsAgent) plugin.getInstance()).logEvent(eventName, new TreeMap<>(params));
            }
        }
    }
}
