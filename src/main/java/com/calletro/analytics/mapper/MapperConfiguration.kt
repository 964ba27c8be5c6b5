/*
 * Event rules tried first to last, plus the strategy for unmatched events.
 */
package com.calletro.analytics.mapper

data class MapperConfiguration(var rules: MutableList<EventRule> = mutableListOf(), var strategy: Strategy = Strategy.allowUnlisted)
