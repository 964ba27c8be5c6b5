/*
 * Fluent builder for an Event: the level, exception, call stack and data methods return the
 * builder for chaining, and build() produces the Event.
 */
package com.calletro.xray.core;

import androidx.annotation.NonNull;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface IEventBuilder {
    @NotNull
    IEventBuilder setLevel(int level);
    @NotNull
    IEventBuilder exception(@NotNull Throwable exception);
    @NotNull
    IEventBuilder withCallStack();
    @NotNull
    IEventBuilder putData(@NotNull Map<String, ?> data);
    @NonNull
    IEventBuilder expandData();

    /**
     * Returns nothing, so it ends a chain.
     */
    void message(@NonNull String message);
    void message(@NonNull String message, Object... messageArgs);

    Event build();
}
