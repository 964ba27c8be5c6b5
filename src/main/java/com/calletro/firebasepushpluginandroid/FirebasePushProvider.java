/*
 * Registers push tags as Firebase topics and remembers them locally. addTagToProvider and
 * removeTagToProvider both go through updateTags, which starts one topic task per tag and waits
 * for all of them. On success it rewrites the stored tag list, and then it reports to the
 * listener; getTagList answers from that stored list. The only state shared between calls is the
 * comma-joined preference under TAGS_KEY.
 */
package com.calletro.firebasepushpluginandroid;

import android.content.Context;
import android.text.TextUtils;

import com.calletro.eventbus.Event;
import com.calletro.eventbus.EventBus;
import com.calletro.plugin_manager.push_plugin.PushContract;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;
import com.calletro.util.PreferenceUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The Firebase push provider: the plugin list creates it to register tags as Firebase topics, and
 * Firebase messaging starts it for each received message, which it publishes on the event bus
 * (source {@link #EVENT_SOURCE}, type {@link #EVENT_MESSAGE}) for JavaScript.
 */
public class FirebasePushProvider extends FirebaseMessagingService implements PushContract {
    public static final String EVENT_SOURCE = "FirebasePush";
    public static final String EVENT_MESSAGE = "message";
    // Firebase does not list the topics of a device, so the registered ones are kept here.
    private static final String TAGS_KEY = "firebase_push_tags";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The message's data map is published as the event payload on the default broker.
        EventBus.getInstance().publish(new Event<>(message.getData(), EVENT_SOURCE, EVENT_MESSAGE), EventBus.brokerDefault);
    }

    @Override
    public void getTagList(Context context, Function2<? super PushPluginsType, ? super List<String>, Unit> callback) {
        // Reports the locally stored tags, not a list fetched from Firebase.
        callback.invoke(PushPluginsType.FIREBASE, getTags());
    }

    @Override
    public void addTagToProvider(Context context, List<String> tags, PushTagRegistrationI listener) {
        updateTags(tags, true, listener);
    }

    @Override
    public void removeTagToProvider(Context context, List<String> tags, PushTagRegistrationI listener) {
        updateTags(tags, false, listener);
    }

    private static void updateTags(List<String> tags, boolean register, PushTagRegistrationI listener) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        List<Task<Void>> tasks = new ArrayList<>();
        for (String tag : tags) tasks.add(register ? messaging.subscribeToTopic(tag) : messaging.unsubscribeFromTopic(tag));
        Tasks.whenAll(tasks).addOnCompleteListener(task -> {
            // True only if every topic task succeeded; otherwise the stored list is left as it
            // was.
            boolean result = task.isSuccessful();
            if (result) {
                // Example: stored "news,sports" plus registering [sports, music] gives
                // "news,sports,music"; the set keeps order and drops the repeat.
                Set<String> registered = new LinkedHashSet<>(getTags());
                if (register) registered.addAll(tags);
                else registered.removeAll(tags);
                PreferenceUtil.getInstance().setStringPref(TAGS_KEY, TextUtils.join(",", registered));
            }
            // The listener is answered on both outcomes, with the result flag.
            if (register) listener.pushRegistrationTagComplete(PushPluginsType.FIREBASE, result);
            else listener.pushUnregistrationTagComplete(PushPluginsType.FIREBASE, result);
        });
    }

    private static List<String> getTags() {
        String tags = PreferenceUtil.getInstance().getStringPref(TAGS_KEY, "");
        // An empty preference gives an empty list. Arrays.asList gives a fixed-size list, so
        // changes go through a copy, as updateTags does with its set.
        return TextUtils.isEmpty(tags) ? new ArrayList<>() : Arrays.asList(tags.split(","));
    }
}
