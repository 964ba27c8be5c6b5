package com.calletro.analytics.mapper

/**
 * Maps an analytics event before it is sent: gives the event to send, or null to drop it.
 */
interface IMapper {
    /**
     * Null drops the event for this agent only. Other agents still map their own copy.
     */
    fun map(event: AnalyticsEvent): AnalyticsEvent?
}
