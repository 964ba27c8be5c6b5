/*
 * Configures one event, picked by exact name or by a full-name regex: it can be dropped, renamed,
 * stripped of parameters and have its parameters rebuilt.
 */
package com.calletro.analytics.mapper

import com.google.gson.annotations.JsonAdapter
import java.util.regex.Pattern

data class EventRule(var event: String? = null, var ignore: Boolean? = false, var params: MutableMap<String, ParamRule>? = null, var rename: String? = null, var excludeParams: MutableSet<String>? = null, @field:JsonAdapter(PatternJsonAdapter::class) var regex: Pattern? = null, var strategy: Strategy = Strategy.allowUnlisted)
