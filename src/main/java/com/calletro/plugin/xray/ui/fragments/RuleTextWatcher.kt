/*
 * Revalidates the whole rule text after every edit, collecting errors in a StringBuilder through
 * RuleErrorAppender. The apply button is enabled only when validateRules returns true, and the
 * error label is shown only otherwise.
 */
package com.calletro.plugin.xray.ui.fragments

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.debug.network.RequestManipulator

class RuleTextWatcher(
    private val text: EditText,
    private val btnApply: ImageButton,
    private val lblErrors: TextView
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A fresh builder per edit keeps errors from earlier text out of the label.
        val errors = StringBuilder()
        val appender = RuleErrorAppender(errors)
        // The rules are reported by zero-based index; the label counts lines from 1.
        val valid = RequestManipulator.validateRules(text.text.toString()) { index, line, error ->
            appender.reportError(index + 1, line, error)
        }
        btnApply.isEnabled = valid
        lblErrors.visibility = if (valid) View.GONE else View.VISIBLE
        // On valid text the builder stays empty, so the hidden label is cleared too.
        lblErrors.text = errors.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
}
