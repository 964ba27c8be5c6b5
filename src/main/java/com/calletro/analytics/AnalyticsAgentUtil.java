package com.calletro.analytics;

import android.os.Handler;
import android.os.Looper;

import com.calletro.analytics.mapper.AnalyticsEvent;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.AppContext;
import com.calletro.util.ui.Toaster;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Sends the app's analytics events to every analytics agent of the plugin list, each event mapped
 * by the agent's own mapper unless the agent blacklists it.
 */
public class AnalyticsAgentUtil {
    public static final String TAG = "AnalyticsAgentUtil";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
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

    private final Set<BaseAnalyticsAgent> initializedAgents = new HashSet<>();

    public static AnalyticsAgentUtil getInstance() {
        return instance;
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        // The toast is posted to the main looper so that logEvent can be called from any thread,
        // including one without a looper.
        if (instance.toastLevel != ToastLevel.none) {
            new Handler(Looper.getMainLooper()).post(() -> Toaster.toast(AppContext.get(), eventName));
        }
        for (BaseAnalyticsAgent agent : instance.getAgents()) {
            // A blacklisted event skips this agent only: it is neither mapped nor sent to it.
            if (!agent.isNotBlacklisted(eventName)) {
                continue;
            }
            // Built anew for each agent, so one agent's mapped event never becomes the next
            // agent's input.
            AnalyticsEvent event = new AnalyticsEvent(eventName, params);
            // The mapper gives null for an event that its rules drop.
            if (agent.getMapper() != null) {
                event = agent.getMapper().map(event);
            }
            if (event != null) {
                // Agents always get a TreeMap sorted by key, empty when the params are null.
                agent.logEvent(event.getName(), event.getParams() == null ? new TreeMap<>() : new TreeMap<>(event.getParams()));
            }
        }
    }

    /**
     * The agents of the plugin list; each one is initialized with its plugin's configuration the
     * first time.
     */
    private synchronized List<BaseAnalyticsAgent> getAgents() {
        List<BaseAnalyticsAgent> agents = new ArrayList<>();
        for (PluginManager.InitiatedPlugin plugin : PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ANALYTICS)) {
            if (plugin.getInstance() instanceof BaseAnalyticsAgent) {
                BaseAnalyticsAgent agent = (BaseAnalyticsAgent) plugin.getInstance();
                // add is true only for an instance not seen before. A reloaded plugin list gives
                // new instances, and those are initialized again.
                if (initializedAgents.add(agent)) {
                    agent.initializeAnalyticsAgent(AppContext.get());
                    agent.setParams(plugin.getPlugin().configuration);
                }
                agents.add(agent);
            }
        }
        return agents;
    }
}
