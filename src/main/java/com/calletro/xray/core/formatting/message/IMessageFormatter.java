/*
 * Renders a message with an optional data map and positional arguments into non-null text.
 */
package com.calletro.xray.core.formatting.message;

import androidx.annotation.NonNull;

import java.util.Map;

public interface IMessageFormatter {
    @NonNull
    String format(@NonNull String message, Map<String, Object> data, Object... messageArgs);
}
