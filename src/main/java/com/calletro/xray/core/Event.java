/*
 * Holds one immutable log entry with optional data and context maps and an optional throwable. The
 * throwable field is transient, so reflective serializers such as Gson skip it. The maps are
 * stored as given, not copied, so later changes the caller makes to them show through.
 */
package com.calletro.xray.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * One logged entry: who logged it (category, subsystem), how severe it is, its message and its
 * data. The exception is not serialized.
 */
public class Event {
    private final String category;
    private final String subsystem;
    /**
     * Numeric severity. LogLevel values 0 to 4 map onto it, but any int is accepted.
     */
    private final int level;
    private final String message;
    private final Map<String, Object> data;
    private final Map<String, Object> context;
    private final transient Throwable exception;

    /**
     * The NonNull annotations are not checked at run time, so null arguments are stored as given.
     */
    public Event(@NonNull String category, @NonNull String subsystem, int level, @NonNull String message,
                 @Nullable Map<String, Object> data, @Nullable Map<String, Object> context,
                 @Nullable Throwable exception) {
        this.category = category;
        this.subsystem = subsystem;
        this.level = level;
        this.message = message;
        this.data = data;
        this.context = context;
        this.exception = exception;
    }

    @NonNull
    public String getCategory() {
        return category;
    }

    @NonNull
    public String getSubsystem() {
        return subsystem;
    }

    public int getLevel() {
        return level;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Map<String, Object> getData() {
        return data;
    }

    @Nullable
    public Map<String, Object> getContext() {
        return context;
    }

    @Nullable
    public Throwable getException() {
        return exception;
    }
}
