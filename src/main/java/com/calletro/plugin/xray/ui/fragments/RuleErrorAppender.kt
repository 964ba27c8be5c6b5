/*
 * Formats each rule error as one line, e.g. lineNo 3, line "x", error "bad" gives "L3: Error in
 * rule 'x': bad".
 */
package com.calletro.plugin.xray.ui.fragments

import callbacks.ErrorCallback

class RuleErrorAppender(private val builder: StringBuilder) : ErrorCallback {

    override fun reportError(lineNo: Int, line: String, error: String) {
        builder.append("L").append(lineNo).append(": Error in rule '").append(line)
            .append("': ").append(error).append("\n")
    }
}
