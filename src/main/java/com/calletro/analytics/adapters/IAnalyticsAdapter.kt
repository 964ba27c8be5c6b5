package com.calletro.analytics.adapters

import java.util.TreeMap

/**
 * Routes analytics events to handlers of its own; each method tells whether it handled the event.
 */
interface IAnalyticsAdapter {
    /**
     * Returns true when this adapter handled the event. The name and params may be null.
     */
    fun routeEvent(event: String?, params: TreeMap<String, String>?): Boolean

    fun routeTimedEventStart(event: String?, params: TreeMap<String, String>?): Boolean

    fun routeTimedEventEnd(event: String?, params: TreeMap<String, String>?): Boolean
}
