/*
 * Decides from channel, category and level whether an event is accepted.
 */
package com.calletro.xray.core.routing;

import androidx.annotation.NonNull;

public interface ISinkFilter {
    boolean accept(@NonNull String channel, @NonNull String category, int level);
}
