/*
 * Gson adapter for Pattern: write emits the pattern's source text, and read hands the JSON string
 * to compilePattern.
 */
package com.calletro.analytics.mapper

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.util.regex.Pattern

/**
 * A compiled regular expression in JSON: its pattern text.
 */
class PatternJsonAdapter : TypeAdapter<Pattern>() {
    override fun write(out: JsonWriter, value: Pattern?) {
        // A null pattern is written as JSON null.
        out.value(value?.pattern())
    }

    override fun read(reader: JsonReader): Pattern = compilePattern(reader.nextString())
}
