/*
 * Rewrites OkHttp request URLs using regex rules stored as text under the "redirect" DebugFeatures
 * key, with one "pattern replacement" pair per line. The rules are compiled into a shared
 * companion list, which is built lazily on first use. The list is rebuilt in place when storage
 * events report a change to that key in the debug_tools namespace. Each request takes the first
 * rule whose pattern matches the whole URL. All reads and rebuilds of the list lock on the list
 * itself.
 */
package com.calletro.plugin.xray.network

import com.calletro.eventbus.subscribeObject

import validation.RuleErrorHandler

import com.calletro.debugging.DebugFeatures
import com.calletro.eventbus.EventBus
import com.calletro.eventbus.Subscribe
import com.calletro.storage.api.Storages
import com.calletro.storage.api.events.KeyChanged
import com.calletro.storage.api.events.KeyRemoved
import com.calletro.util.APLogger

import okhttp3.Interceptor
import okhttp3.Response
import java.util.regex.Matcher
import java.util.regex.Pattern

class RequestManipulator : Interceptor {

    /**
     * Compiles the pattern once. An invalid regex throws here, and loadRules then drops every
     * rule, not just that one.
     */
    class CompiledRule(rule: RewriteRule) {
        val pattern : Pattern = Pattern.compile(rule.matcher)
        val rewrite = rule.rewrite
    }

    data class RewriteRule(val matcher: String, var rewrite: String) {
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url().toString()
        // Requests that match no rule pass through unchanged.
        val rule = matchRule(url) ?: return chain.proceed(request)
        val rewritten = rule.second.replaceAll(rule.first.rewrite)
        APLogger.getLogger().debug(
            "RequestManipulator",
            "Rewrite rule ${rule.first.pattern.pattern()} triggered",
            mapOf(
                "url" to url,
                "rewritten" to rewritten
            )
        )
        return chain.proceed(request.newBuilder().url(rewritten).build())
    }

    companion object {

        /**
         * The same list object stays in use for the process lifetime, so it remains valid as the
         * lock object. reloadRules only mutates it.
         */
        private val matchers by lazy {
            loadRules()
        }

        @JvmStatic
        fun reloadRules() {
            // Parsing happens outside the lock. Only the swap holds it, which keeps matchRule from
            // waiting on the parsing.
            val rules = loadRules()
            synchronized(matchers) {
                matchers.clear()
                if (rules.isNotEmpty()) {
                    matchers.addAll(rules)
                } else {
                    APLogger.info("RequestManipulator", "No rules found")
                }
            }
        }

        private fun loadRules(): MutableList<CompiledRule> {
            val rules = DebugFeatures.getStringValue(RedirectRulesKey)
            return if (!rules.isNullOrBlank()) {
                try {
                    val lines = rules.lines()

                    // Blank lines and lines starting with # are ignored.
                    val rulesStr = lines.filterNot { it.isBlank() || it.startsWith('#') }

                    // The split is on every single whitespace character, so two spaces between the
                    // parts yield an empty third item, and the rule is rejected.
                    val splitRules = rulesStr.map { it.split(whitespace) }
                    val rewrites = splitRules.mapNotNull {
                        // Lines that do not have exactly two parts are logged and skipped. The
                        // other rules are still kept.
                        if (it.size == 2)
                            CompiledRule(RewriteRule(it[0], it[1]))
                        else {
                            APLogger.error("RequestManipulator", "Invalid rule '${it}'")
                            null
                        }
                    }

                    APLogger.getLogger().info("RequestManipulator", "New rules applied", mapOf("rules" to rules))
                    rewrites.toMutableList()
                } catch (e: Exception) {
                    APLogger.getLogger().error("RequestManipulator", "Failed to parse redirect rules", e, mapOf("rules" to rules))
                    mutableListOf()
                }
            } else {
                mutableListOf()
            }
        }

        private fun matchRule(url: String): Pair<CompiledRule, Matcher>? {
            synchronized(matchers) {
                matchers.forEach { rule ->
                    val matcher = rule.pattern.matcher(url)
                    // matches() needs the pattern to cover the entire URL, not just a substring.
                    // Rules are tried in file order.
                    if (matcher.matches()) {
                        return Pair(rule, matcher)
                    }
                }
            }

            return null
        }

        /**
         * Every line is checked, so all bad lines get reported, each with its zero-based line
         * index. The method returns true only if no line failed.
         */
        fun validateRules(rules: String, onError: RuleErrorHandler): Boolean {
            if (rules.isBlank()) {
                return true
            }

            try {
                val lines = rules.lines()
                val errors = mutableListOf<String>()
                lines.forEachIndexed { i, it ->
                    if (!validateRule(it, onError, i)) {
                        errors.add(it)
                    }
                }

                return errors.isEmpty()
            } catch (e: Exception) {
                APLogger.getLogger().error("RequestManipulator", "Failed to parse redirect rules", e, mapOf("rules" to rules))
            }

            return false
        }

        /**
         * Only the pattern is compiled here. The replacement text is not checked.
         */
        fun validateRule(rule: String, onError: RuleErrorHandler, i: Int): Boolean {
            if (rule.isBlank() || rule.startsWith('#')) {
                return true
            }

            val rules = rule.split(whitespace)

            if (rules.size != 2) {
                onError.report(i, rule, "Rule must have exactly two parts separated by space")
                return false
            }

            try {
                Pattern.compile(rules[0])

                return true
            } catch (e: Exception) {
                onError.report(i, rule, "Failed to parse regex '${rules[0]}': ${e.message}")
                return false
            }
        }

        private val whitespace = Regex("\\s")

        const val RedirectRulesKey = "redirect"

        /**
         * Changes to the rules key trigger an immediate reload, so the next request sees the new
         * rules.
         */
        @Subscribe
        fun onKeyChanged(key: KeyChanged) {
            if (key.namespace == "debug_tools" && key.key == RedirectRulesKey) {
                reloadRules()
            }
        }

        /**
         * Removing the key reloads to an empty rule set, which stops all rewriting.
         */
        @Subscribe
        fun onKeyRemoved(key: KeyRemoved) {
            if (key.namespace == "debug_tools" && key.key == RedirectRulesKey) {
                reloadRules()
            }
        }

        /**
         * The subscription starts when the companion object is first initialized, for example on
         * the first intercepted request.
         */
        init {
            EventBus.instance.subscribeObject(this, "StorageEvents/${Storages.StorageType.local.id}")
        }
    }
}
