package com.calletro.analytics.mapper

/**
 * How one output parameter is filled, and whether its absence is logged.
 */
data class ParamRule(var optional: Boolean? = false, var source: String? = null)
