/*
 * Turns an Event into a non-null String.
 */
package com.calletro.xray.core.formatting.event;

import androidx.annotation.NonNull;

import com.calletro.xray.core.Event;

public interface IEventFormatter {
    @NonNull
    String format(@NonNull Event event);
}
