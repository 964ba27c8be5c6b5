/*
 * Base for analytics agents that holds the injected AnalyticsStorage, a lowercase event blacklist
 * and an optional event mapper, with no-op defaults for most tracking hooks. setParams reads the
 * blacklist and mapper JSON from a config map, and isNotBlacklisted and getConfiguration read what
 * it stored. initializeAnalyticsAgent fills storage by injection, so it must run before any method
 * that merges storage's default properties.
 */
package com.calletro.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calletro.analytics.mapper.IMapper;
import com.calletro.analytics.mapper.Mapper;
import com.calletro.analytics.mapper.MapperConfiguration;
import com.calletro.di.component.ComponentProvider;
import com.calletro.util.APLogger;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.RemotePropertiesUtil;
import com.calletro.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAnalyticsAgent {

	protected static final String BLACKLISTED_EVENTS_KEY = "blacklisted_events";
	protected static final String BLACKLISTED_EVENTS_DELIMITER = ";";

	public static final String MAPPING_JSON_KEY = "events_mapper";

    protected AnalyticsStorage storage;

    private IMapper mapper;
	protected Set<String> blackListEvents;
	/**
	 * Raw blacklist string exactly as received, returned unchanged by getConfiguration.
	 */
	protected String originalsListEvents;

	protected String clazz = this.getClass().getName();

	public void initializeAnalyticsAgent(Context context) {
        // Fills storage through the analytics storage component; the context argument is not used.
        ComponentProvider.getInstance().getAnalyticsStorageComponent().inject(this);
	}

    public void sendStandardProperties(JSONObject params){}
	public void startTrackingSession(Context context){}
	public void stopTrackingSession(Context context){}
	public void pauseTracking(Context context){}
	public void resumeTracking(Context context){}
	public void flushEvents(Context context){}
	public void sendUserProperties(JSONObject params) throws JSONException {}
	public void sendUserID(String s){}
	public void logEvent(String param){}

	/**
	 * A key absent from params leaves the earlier blacklist or mapper in place, so repeated calls
	 * only overwrite what they carry.
	 */
	public void setParams(Map params) {
		if(params == null) {
			return;
		}

		if (params.containsKey(BLACKLISTED_EVENTS_KEY)) {
			// A present key must map to a non-null value, because toString is called on it outside
			// any try.
			originalsListEvents = params.get(BLACKLISTED_EVENTS_KEY).toString();
			String[] listEvents = StringUtil.toArray(originalsListEvents, BLACKLISTED_EVENTS_DELIMITER);
			// Entries are lowercased so that isNotBlacklisted, which lowercases the event name
			// too, matches regardless of case.
			blackListEvents = new HashSet<>(listToLowercase(Arrays.asList(listEvents)));
		}

		if(params.containsKey(MAPPING_JSON_KEY)) {
			// Any exception while reading or parsing the mapping, malformed JSON included, is
			// logged and the current mapper stays.
			try {
				String mapping = params.get(MAPPING_JSON_KEY).toString();
				if(!TextUtils.isEmpty(mapping)) {
					createDefaultMapper(mapping);
				}
			} catch(Exception e) {
				APLogger.error(clazz, "Failed to initialize analytics mapper", e);
			}
		}
	}

	public void createDefaultMapper(String mapConfig) {
		Gson gson = new GsonBuilder().create();
		MapperConfiguration config = gson.fromJson(mapConfig, MapperConfiguration.class);
		// If rules are null or empty, the existing mapper is kept and only a warning carrying the
		// raw JSON is logged.
		if(config.getRules() != null && !config.getRules().isEmpty()) {
			Mapper mapper = new Mapper();
			mapper.setConfiguration(config);
			setMapper(mapper);
			APLogger.debug(clazz, "Initialized default analytics mapper");
		} else {
			APLogger.getLogger().warn(clazz, "Invalid or empty mapper config json provided", new HashMap<String,Object>(){
				{
					put("json",mapConfig);
				}
			});
		}
	}


	/**
	 * Returns a new map on each call holding only the raw blacklist; the key is left out when that
	 * string is empty, and the mapper config is never included.
	 */
	public Map<String, String> getConfiguration() {
		Map<String, String> configDictionary = new HashMap<String, String>();
		if(StringUtil.isNotEmpty(originalsListEvents)) {
			configDictionary.put(BLACKLISTED_EVENTS_KEY,originalsListEvents);
		}
		return configDictionary;
	}

	public boolean isNotBlacklisted(String eventName) {
		// if we don't have black list, return true
		// if we have black list but eventName is empty, return true
		// otherwise, return whether eventName is missing from the black list
		boolean returnValue;
		if(blackListEvents == null) {
			returnValue = true;
		} else if(!StringUtil.isNotEmpty(eventName)) {
			returnValue = true;
		} else {
			// For example, a blacklist {"play"} makes "Play" return false and "Stop" return true.
			returnValue = !blackListEvents.contains(eventName.toLowerCase());
		}
		return returnValue;
	}

	/**
	 * A null element throws NullPointerException at toLowerCase.
	 */
	public List<String> listToLowercase(List<String> list) {
		List<String> lowercaseList = new ArrayList<String>();
		for (String l : list) {
			lowercaseList.add(l.toLowerCase());
		}
		return lowercaseList;
	}


	/**
	 * Merges storage's default properties into eventData, overwriting equal keys. A null argument
	 * is replaced by a local map, so the merged values are not visible to the caller. On
	 * JSONException the trace is printed and eventData keeps its earlier contents.
	 */
	public void logEvent(String eventName, TreeMap<String,String> eventData){
		if(eventData == null) {
			eventData = new TreeMap<>();
		}
		try {
			eventData.putAll(storage.getDefaultMapProperties());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void startTimedEvent(String eventName){}
	/**
	 * Unlike the other overloads, eventData must be non-null here, since putAll is called on it
	 * directly.
	 */
	public void endTimedEvent(String eventName, @NotNull TreeMap<String, String> eventData){
		try {
			eventData.putAll(storage.getDefaultMapProperties());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void startTimedEvent(String eventName, TreeMap<String,String> eventData){
		if(eventData == null) {
			eventData = new TreeMap<>();
		}
		try {
			eventData.putAll(storage.getDefaultMapProperties());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void logVideoEndEvent(long timeStamp){}

	public void logVideoEvent(String event, TreeMap<String,String> eventData){}

	public void endTimedEvent(String eventName){}
	public void setScreenView(Activity activity, String screenName){}
	public void logRealTimeInteractionEvent(String eventName, Map<String, String> map) {}
	public void logRealTimeInteractionEvent(String eventName){}
	/**
	 * Does the same merge as logEvent; a null map is replaced by a local TreeMap.
	 */
	public void generalPlayerInfoEvent (Map<String, String> eventData){
		if(eventData == null){
			eventData = new TreeMap<>();
		}
		try {
			eventData.putAll(storage.getDefaultMapProperties());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Keeps, in key order, only the matching parameters whose keys are in relevantKeys, and null
	 * relevantKeys gives an empty map. For example, parameters {a=1, b=2} with relevantKeys {b, c}
	 * give {b=2}.
	 */
	public Map<String, String> getExtraParameters(Set<String> relevantKeys){
		Map<String,String> extras = new TreeMap<>();
		final Map<String,String> parametersForMatch = getParamsForMatch();
		Set<String> keys = parametersForMatch.keySet();
		for(String key : keys){
			if(relevantKeys != null && relevantKeys.contains(key)){
				extras.put(key, parametersForMatch.get(key));
			}
		}
		return extras;
	}

	private Map<String, String> getParamsForMatch(){
		Map<String,String> providedValues = new TreeMap<>();
		Map<String, String> parametersForMatching = RemotePropertiesUtil.getParametersForMatching();
		// Copying into a TreeMap gives getExtraParameters its key-ordered iteration.
		providedValues.putAll(parametersForMatching);
		return providedValues;
	}
	public void trackCampaignParamsFromUrl(String url) {
	}
	public void logSeekStartEvent(long timestamp){}
	public void logSeekEndEvent(int position){}
	public void logPlayerEnterBackground(){}
	public void logResumeButtonPressed(){}
	public void logStopEvent(long position){}
	public void logPlayEvent(long videoPosition){}
	public void logPauseEvent(long position){}
	public void logBufferingEndEvent(){}
	public void logBufferingStartEvent(){}
	public void createTracking(Context context){}
	public void logPauseButtonPressed(){}
	public void logFullscreenPressed(int i){}
	public void handlePlayerError(String s){}
	public void analyticsSwitch(boolean w){}

	/**
	 * Replaced by createDefaultMapper only when the config has rules; callers may also set it
	 * directly.
	 */
	public void setMapper(IMapper mapper) {
		this.mapper = mapper;
	}

	public IMapper getMapper() {
		return mapper;
	}
}
