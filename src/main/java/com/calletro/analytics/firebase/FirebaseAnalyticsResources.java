/*
 * Holds one static int identifier for a raw resource in a nested holder class, and neither class
 * can be instantiated.
 */
package com.calletro.analytics.firebase;

public final class FirebaseAnalyticsResources {
    private FirebaseAnalyticsResources() {
    }

    public static final class raw {
        public static int legend = 2131886084;

        private raw() {
        }
    }
}
