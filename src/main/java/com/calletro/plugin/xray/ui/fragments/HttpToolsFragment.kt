/*
 * Builds the HTTP rule editor. It loads the stored redirect rules into a text box, checks them on
 * every edit through RuleTextWatcher, and writes them to DebugFeatures under
 * RequestManipulator.RedirectRulesKey when apply is pressed. The add button opens
 * DomainChangeDialog and appends the string it returns as a new line. A notice is visible only
 * while DynamicInterceptors reports interception disabled.
 */
package com.calletro.plugin.xray.ui.fragments

import com.calletro.R
import domain.DomainChangeDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.debug.network.RequestManipulator
import com.calletro.debugging.DebugFeatures
import com.calletro.debugging.network.DynamicInterceptors

class HttpToolsFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() : HttpToolsFragment {
            return HttpToolsFragment()
        }

        private fun saveRedirect(text: EditText, view: View) {
            DebugFeatures.setStringValue(
                RequestManipulator.RedirectRulesKey,
                text.text.toString()
            )
            Toast.makeText(text.context, "Saved", Toast.LENGTH_SHORT).show()
        }

        private fun addRule(text: EditText, view: View) {
            DomainChangeDialog.show(text.context, { s ->
                appendToText(text, s)
            }, null)
        }

        /**
         * For text "a" and s "b" the result is "a\nb"; empty text, or text already ending in a
         * newline, gets s appended directly.
         */
        private fun appendToText(text: EditText, s: String) {
            // Start the new rule on its own line
            if(text.text.length > 0 && !text.text.endsWith("\n"))
                text.text.append("\n")
            text.text.append(s)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.xray_fragment_http_tools, container, false)
        view.setTag(R.id.fragment_title_tag, "HTTP Manipulator")
        val lblErrors = view.findViewById<TextView>(R.id.lbl_errors)
        val btnApply = view.findViewById<ImageButton>(R.id.btn_apply)
        val text = view.findViewById<EditText>(R.id.ed_redirects)
        text.setHorizontalScrollBarEnabled(true);
        text.setVerticalScrollBarEnabled(true);
        text.setHorizontallyScrolling(true);
        // The watcher is attached before setText, so the loaded rules are validated at once and
        // the apply button and error label start in the matching state.
        text.addTextChangedListener(RuleTextWatcher(text, btnApply, lblErrors))
        view.findViewById<View>(R.id.lbl_not_intercepted).setVisibility(if (DynamicInterceptors.isEnabled()) View.GONE else View.VISIBLE)
        // A missing stored value shows an empty editor.
        text.setText(DebugFeatures.getStringValue(RequestManipulator.RedirectRulesKey) ?: "")
        btnApply.setOnClickListener { view -> saveRedirect(text, view) }
        view.findViewById<ImageButton>(R.id.btn_add_rule).setOnClickListener { view -> addRule(text, view) }
        return view
    }
}
