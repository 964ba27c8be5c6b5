package com.calletro.analytics.mapper

import java.util.regex.Pattern

/**
 * Compiles a regex string; invalid syntax throws PatternSyntaxException.
 */
fun compilePattern(pattern: String): Pattern = Pattern.compile(pattern)
