package com.calletro.analytics.mapper

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * A compiled regular expression; in JSON it is its pattern text.
 */
@JsonAdapter(IPattern.JsonText::class)
interface IPattern {
    fun matcher(input: CharSequence): IMatcher

    fun pattern(): String

    companion object {
        @JvmStatic
        fun compile(regex: String): IPattern = RegexPattern(Pattern.compile(regex))
    }

    private class RegexPattern(private val pattern: Pattern) : IPattern {
        override fun matcher(input: CharSequence): IMatcher = RegexMatcher(pattern.matcher(input))

        override fun pattern(): String = pattern.pattern()
    }

    private class RegexMatcher(private val matcher: Matcher) : IMatcher {
        override fun matches(): Boolean = matcher.matches()

        override fun replaceAll(replacement: String): String = matcher.replaceAll(replacement)
    }

    class JsonText : TypeAdapter<IPattern>() {
        override fun write(out: JsonWriter, value: IPattern?) {
            out.value(value?.pattern())
        }

        override fun read(reader: JsonReader): IPattern = compile(reader.nextString())
    }
}
