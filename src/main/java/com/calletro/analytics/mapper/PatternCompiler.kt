package com.calletro.analytics.mapper

/**
 * Builds the regex that EventRule matches against the whole event name.
 */
fun compilePattern(pattern: String): IPattern = IPattern.compile(pattern)
