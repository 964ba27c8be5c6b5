package com.calletro.analytics.mapper

/**
 * The sources a parameter rule can read from, named by the prefix before "/" in its source.
 */
enum class ValueSourceType(val prefix: String) {
    /**
     * Each prefix equals its constant's name. For example, a source "ctx/x" reads from ctx.
     */
    analyticsCustomProperties("analyticsCustomProperties"),
    ctx("ctx")
}
