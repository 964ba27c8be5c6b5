/*
 * Formats log messages by filling printf-style placeholders from the varargs, ignoring the tags
 * map.
 */
package app.logging.format

import com.calletro.xray.core.formatting.message.IMessageFormatter

class PrintfMessageFormatter : IMessageFormatter {
    override fun format(template: String, tags: Map<String, Any>?, vararg args: Any?): String {
        // String.format without a locale uses the default format locale, so numbers follow device
        // settings.
        return String.format(template, *args)
    }
}
