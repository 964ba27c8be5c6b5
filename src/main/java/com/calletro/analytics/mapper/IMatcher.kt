package com.calletro.analytics.mapper

/**
 * The match of an [IPattern] against one input.
 */
interface IMatcher {
    fun matches(): Boolean

    /**
     * The input with the match replaced; $1 and the like refer to the groups of the match.
     */
    fun replaceAll(replacement: String): String
}
