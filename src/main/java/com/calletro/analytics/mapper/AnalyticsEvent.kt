/*
 * Named analytics event with optional string parameters, which Mapper reads and rebuilds.
 */
package com.calletro.analytics.mapper

data class AnalyticsEvent(var name: String, val params: Map<String, String>?)
