/*
 * Rewrites analytics events from a configuration. map takes the first rule, in list order, that
 * matches the event name and applies it; events that no rule matches are passed on, dropped or
 * warned about according to the configuration's strategy. applyEventRule copies the parameters
 * into a StateHolder and removes excluded keys. It then pulls each listed parameter out of that
 * copy, deals with the leftovers by the rule's strategy and may rename the event. Until
 * setConfiguration is called, map returns events unchanged; both methods lock on the instance.
 */
package com.calletro.analytics.mapper

import com.calletro.analytics.AnalyticsAgentUtil
import com.calletro.util.APLogger
import com.calletro.plugin.remoteinfo.resolvers.ContextResolver
import mapping.Mapping
import org.json.JSONObject
import java.util.regex.Matcher

class Mapper : IMapper {

    /**
     * Each pop removes its key, so once the parameter rules have run, originalParams holds only
     * the unlisted parameters.
     */
    class StateHolder(private val event: AnalyticsEvent) {

        val originalParams: MutableMap<String, String> = event.params?.toMutableMap() ?: mutableMapOf()

        /**
         * The raw key is removed only on first access, so if no source uses this prefix it stays
         * behind as an ordinary leftover; malformed JSON makes the JSONObject constructor throw
         * out of map.
         */
        private val acp by lazy {
            val value = originalParams.remove("analyticsCustomProperties")
            value?.let { JSONObject(it) }
        }

        private val eventName get() = event.name

        private fun resolveACP(key: String, required: Boolean): String? {
            val value: String? = if (acp != null && acp!!.opt(key) != null) {
                acp!!.opt(key).toString()
            } else {
                null
            }
            // A missing value is logged only when required, but null is returned either way.
            if (value == null && required) {
                APLogger.error(AnalyticsAgentUtil.TAG, "Event $eventName failed to resolve analyticsCustomProperties key $key")
            }
            return value
        }

        private fun resolveValue(type: String, key: String, required: Boolean): String? {
            if (type == ValueSourceType.analyticsCustomProperties.prefix) {
                return resolveACP(key, required)
            }
            if (type == ValueSourceType.ctx.prefix) {
                // required doubles as the resolver's error-logging flag.
                return ContextResolver.resolveMapping(Mapping(key, ValueSourceType.ctx.prefix), logErrors = required)
            }

            APLogger.error(AnalyticsAgentUtil.TAG, "Event $eventName failed to resolve parameter $key, unsupported source type $type")
            return null
        }

        fun popValue(key: String, required: Boolean): String? {
            // Removal means a second rule naming the same key gets null, hence the "used twice"
            // wording.
            val result: String? = originalParams.remove(key)
            if (result == null && required) {
                APLogger.error(AnalyticsAgentUtil.TAG, "Event $eventName has missing parameter $key or it was used twice")
            }
            return result
        }

        fun resolveSource(source: String, required: Boolean): String? {
            // The split is at the first delimiter only: "a/b/c" gives type "a" and key "b/c"; a
            // source with no delimiter pops that event parameter directly.
            val idx = source.indexOf(CTX_DELIM)
            if (idx == -1) {
                return popValue(source, required)
            }
            val type = source.substring(0, idx)
            val key = source.substring(idx + 1)
            return resolveValue(type, key, required)
        }
    }


    private fun applyEventRule(rule: EventRule, event: AnalyticsEvent, matcher: Matcher? = null): AnalyticsEvent? {
        // A null ignore counts as not ignored.
        if (rule.ignore == true) return null


        val state = StateHolder(event)

        val params = mutableMapOf<String, String>()

        // This runs before the parameter rules, so a listed parameter that is also excluded
        // resolves to null.
        rule.excludeParams?.apply { state.originalParams.keys.removeAll(this) }

        // Output keys are the rule keys, so a source can rename a parameter; null values are left
        // out, not stored as empty strings.
        rule.params?.let{ruleParams->
            for(param in ruleParams) {
                val value = applyParamRule(param.key, param.value, state)
                value?.let {
                    params[param.key] = it
                }
            }
        }

        if (state.originalParams.isNotEmpty()) {
            when (rule.strategy) {
                Strategy.allowUnlisted -> {
                    params.putAll(state.originalParams)
                }
                Strategy.blockUnlisted -> {
                    // skip
                }
                Strategy.warnUnlisted -> {
                    APLogger.warn(AnalyticsAgentUtil.TAG, "Event ${event.name} has excess params ${state.originalParams}")
                    params.putAll(state.originalParams)
                }
            }
        }


        // With a regex rule, replaceAll resets the matcher and fills group references: regex
        // "screen_(.*)", rename "view_$1" and name "screen_home" give "view_home". An empty rename
        // keeps the old name.
        val eventName = rule.rename?.takeIf { it.isNotEmpty() }?.let {name->
            matcher?.let {
                matcher.replaceAll(name)
            } ?:name
        } ?: event.name

        return AnalyticsEvent(eventName, params)
    }

    private fun applyParamRule(key: String, rule: ParamRule, state: StateHolder): String? {
        return if (rule.source == null) {
            // A null optional makes required false, so absence is not logged.
            state.popValue(key, rule.optional == false)
        } else {
            state.resolveSource(rule.source!!, rule.optional == false)
        }
    }

    override fun map(event: AnalyticsEvent): AnalyticsEvent? {
        synchronized(this) {
            val cfg = this.configuration ?: return event
            // Returning inside forEach exits map with the first match; a rule with a regex ignores
            // its event field, and matches() needs the whole name to match.
            cfg.rules.forEach { rule->
                if (rule.regex != null) {
                    val match = rule.regex!!.matcher(event.name)
                    if (match.matches()) {
                        return applyEventRule(rule, event, match)
                    }
                }
                else if (rule.event == event.name){
                    return applyEventRule(rule, event)
                }
            }
            // Reached only when no rule matched.
            var finalEvent : AnalyticsEvent? = event
            when (cfg.strategy) {
                Strategy.allowUnlisted -> {
                    // as is, skip
                }
                Strategy.blockUnlisted -> {
                    // drop event
                    finalEvent = null
                }
                Strategy.warnUnlisted -> {
                    APLogger.warn(AnalyticsAgentUtil.TAG, "Unlisted event ${finalEvent!!.name}")
                }
            }
            return finalEvent
        }
    }

    private var configuration: MapperConfiguration? = null

    fun setConfiguration(config: MapperConfiguration) {
        synchronized(this) {
            configuration = config
        }
    }

    companion object {
        const val CTX_DELIM = "/"
    }
}
