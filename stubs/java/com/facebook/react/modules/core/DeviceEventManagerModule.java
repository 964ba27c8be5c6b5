// Stand-in for React Native's DeviceEventManagerModule: its RCTDeviceEventEmitter records each event and prints it as "event <name> <data>".
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceEventManagerModule {
    private static final List<EmittedEvent> EMITTED = new ArrayList<>();
    private static final List<EmitListener> LISTENERS = new CopyOnWriteArrayList<>();

    private DeviceEventManagerModule() {
    }

    /** The JavaScript side's device event emitter; ReactContext.getJSModule hands out a RecordingEventEmitter. */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }

    /** One emitted event: its name, the data object as given, and the line printed for it. */
    public static final class EmittedEvent {
        private final String name;
        private final Object data;
        private final String line;

        EmittedEvent(String name, Object data, String line) {
            this.name = name;
            this.data = data;
            this.line = line;
        }

        public String getName() {
            return name;
        }

        public Object getData() {
            return data;
        }

        /** "event <name> <data>", with the data as JSON-like text taken when it was emitted. */
        @Override
        public String toString() {
            return line;
        }
    }

    public interface EmitListener {
        void onEmit(EmittedEvent event);
    }

    /** Keeps every event in the shared list, prints it on standard output, then tells the listeners. */
    public static final class RecordingEventEmitter implements RCTDeviceEventEmitter {
        @Override
        public void emit(String eventName, Object data) {
            EmittedEvent event = new EmittedEvent(eventName, data, "event " + eventName + " " + dataText(data));
            synchronized (EMITTED) {
                EMITTED.add(event);
                System.out.println(event.line);
            }
            for (EmitListener listener : LISTENERS) {
                listener.onEmit(event);
            }
        }
    }

    /** A copy of the events emitted so far, oldest first. */
    public static List<EmittedEvent> getEmittedEvents() {
        synchronized (EMITTED) {
            return new ArrayList<>(EMITTED);
        }
    }

    public static void clearEmittedEvents() {
        synchronized (EMITTED) {
            EMITTED.clear();
        }
    }

    public static void addEmitListener(EmitListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeEmitListener(EmitListener listener) {
        LISTENERS.remove(listener);
    }

    private static String dataText(Object data) {
        if (data == null || data instanceof Boolean || data instanceof ReadableMap || data instanceof ReadableArray) {
            return String.valueOf(data);
        }
        if (data instanceof String) {
            return JSONObject.quote((String) data);
        }
        if (data instanceof Double || data instanceof Float) {
            double d = ((Number) data).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
        }
        return String.valueOf(data);
    }
}
