/*
 * Rewrites outgoing OkHttp request URLs with regex rules kept in the "redirect" debug setting, one
 * "pattern replacement" pair per line. The companion keeps one shared list of compiled rules,
 * which is parsed on first use and guarded by synchronizing on that list. intercept takes the
 * first rule whose pattern matches the whole URL and rebuilds the request from Matcher.replaceAll.
 * The companion subscribes to local storage events and reparses the list when the redirect key in
 * the debug tools namespace changes or is removed. validateRules checks rule text on its own and
 * reports each bad line through a callback.
 */
package app.debug.network

import com.calletro.debugging.DebugFeatures
import com.calletro.eventbus.EventBus
import com.calletro.eventbus.Subscribe
import com.calletro.eventbus.subscribeObject
import com.calletro.storage.api.Storages
import com.calletro.storage.api.events.KeyChanged
import com.calletro.storage.api.events.KeyRemoved
import com.calletro.util.APLogger
import okhttp3.Interceptor
import okhttp3.Response
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Interceptor which intercepts and possibly, modifies URLs in http requests.
 * Rewrite rules are set in developer settings in the following format:
 * Matcher_pattern Rewritten_url_pattern
 * #comment
 */
internal class RequestManipulator : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        with(chain.request()) {
            val url = url.toString()
            findMatchingRule(url)?.let {
                val transformed = it.second.replaceAll(it.first.rewrite)
                APLogger.getLogger()
                    .debug(
                        TAG,
                        "Rewrite rule ${it.first.pattern.pattern()} triggered",
                        mapOf("url" to url, "rewritten" to transformed)
                    )
                newBuilder().url(transformed).build()
            } ?: this
        }.let {
            chain.proceed(it)
        }

    companion object {
        /**
         * Blank and '#' lines pass. The split is on single whitespace characters, so "a  b" yields
         * three parts and fails. Only the first part is compiled, and the replacement is never
         * checked.
         */
        fun validateRule(rule: String, onError: (Int, String, String) -> Unit, index: Int): Boolean {
            if (rule.isBlank() || rule.startsWith("#")) {
                return true
            }
            val parts = rule.split(whitespace)
            if (parts.size != 2) {
                onError(index, rule, "Rule must have exactly two parts separated by space")
                return false
            }

            try {
                Pattern.compile(parts[0])
            } catch (e: Exception) {
                onError(index, rule, "Failed to parse regex '${parts[0]}': ${e.message}")
                return false
            }

            return true;
        }

        @JvmStatic
        fun reloadRules() {
            refreshRules()
        }

        fun validateRules(rules: String, onError: (Int, String, String) -> Unit): Boolean {
            if (rules.isBlank()) {
                return true
            }
            try {
                // filterIndexed visits every line, so onError fires once for each bad line. The
                // result is true only when no line failed.
                return rules.lines().filterIndexed { index, rule -> !validateRule(rule, onError, index) }
                    .isEmpty()
            } catch (exception: Exception) {
                APLogger.getLogger()
                    .error(
                        TAG,
                        "Failed to parse redirect rules",
                        exception,
                        mapOf("rules" to rules)
                    )
                return false
            }
        }

        /**
         * Rules are tried in list order. matches() needs the entire URL to match, and the returned
         * matcher is already in that matched state for replaceAll.
         */
        private fun findMatchingRule(input: String): Pair<CompiledRule, Matcher>? {
            synchronized(rules) {
                for (rule in rules) {
                    val matcher = rule.pattern.matcher(input)
                    if (!matcher.matches()) {
                        continue
                    }
                    return rule to matcher
                }
            }
            return null
        }

        private data class RewriteRule(val matcher: String, var rewrite: String)

        private class CompiledRule(rule: RewriteRule) {
            val pattern: Pattern
            val rewrite: String

            init {
                // An invalid regex throws here.
                pattern = Pattern.compile(rule.matcher)
                rewrite = rule.rewrite
            }
        }

        private fun refreshRules() {
            val parsed = parseRules()
            // Parsing runs outside the lock. The contents are then swapped under the lock, so
            // intercept never sees a half-filled list.
            synchronized(rules) {
                rules.clear()
                if (parsed.isNotEmpty()) {
                    rules.addAll(parsed)
                } else {
                    APLogger.info(TAG, "No rules found")
                }
            }
        }

        private fun parseRules(): MutableList<CompiledRule> {
            val loaded = DebugFeatures.getStringValue(RedirectRulesKey)
            // A null or blank stored value gives no rules.
            return if (loaded.isNullOrBlank()) {
                mutableListOf()
            } else {
                try {
                    // Lines that do not split into exactly two parts are logged and dropped, while
                    // the other lines are kept.
                    loaded.lines()
                        .filterNot { it.isBlank() || it.startsWith("#") }
                        .map { it.split(whitespace) }
                        .mapNotNull { rule ->
                            if (rule.size == 2) {
                                CompiledRule(RewriteRule(rule[0], rule[1]))
                            } else {
                                APLogger.error(TAG, "Invalid rule '$rule'")
                                null
                            }
                        }
                        .toMutableList()
                        .also {
                            APLogger.getLogger()
                                .info(
                                    TAG,
                                    "New rules applied",
                                    mapOf("rules" to loaded)
                                )
                        }
                } catch (exception: Exception) {
                    // Any exception, such as one bad pattern in CompiledRule, discards every rule
                    // from this load.
                    APLogger.getLogger()
                        .error(
                            TAG,
                            "Failed to parse redirect rules",
                            exception,
                            mapOf("rules" to loaded)
                        )
                    mutableListOf()
                }
            }
        }

        /**
         * The list object is created once, and refreshRules refills it in place, so it serves as a
         * stable lock.
         */
        private val rules by lazy {
            loadRules()
        }

        private const val TAG = "RequestManipulator"
        private val whitespace = Regex("\\s")

        private fun loadRules(): MutableList<CompiledRule> =
            parseRules()

        const val RedirectRulesKey = "redirect"

        init {
            // Runs when the companion is first initialized, and registers it for local storage
            // events.
            EventBus.instance.subscribeObject(this, "StorageEvents/${Storages.StorageType.local.id}")
        }

        @Subscribe
        fun onKeyChanged(key: KeyChanged) {
            // Only the redirect key in the debug tools namespace triggers a reparse.
            if (key.namespace == DebugFeatures.DebugToolsNamespace && key.key == RedirectRulesKey) {
                refreshRules()
            }
        }

        @Subscribe
        fun onKeyRemoved(key: KeyRemoved) {
            if (key.namespace == DebugFeatures.DebugToolsNamespace && key.key == RedirectRulesKey) {
                refreshRules()
            }
        }
    }
}
