/*
 * Destination that receives each Event through log.
 */
package com.calletro.xray.core;

import androidx.annotation.NonNull;

public interface ISink {
    void log(@NonNull Event event);
}
