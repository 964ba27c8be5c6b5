/*
 * Offers a log action for network request events that opens a dialog seeded with the request's
 * host and appends the rule the dialog returns to the stored "redirect" text, which
 * RequestManipulator parses into rewrite rules.
 */
package app.debug.network

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.calletro.debugging.DebugFeatures
import com.calletro.debugging.network.DynamicInterceptors
import com.calletro.xray.core.Event
import com.calletro.xray.ui.fragments.EventLogFragment
import java.lang.ref.WeakReference
import domain.DomainChangeDialog

/**
 * Event action to change host of the request
 */
class ChangeDomainAction(private val context: WeakReference<FragmentActivity>) :
    EventLogFragment.EventAction {

    override fun apply(event: Event) {
        val data = event.data ?: return
        val url = data["url"] as? String ?: return
        if (url.isEmpty()) return
        val uri = Uri.parse(url)
        // The activity is held weakly; once it is gone, no dialog appears.
        context.get()?.let {
            DomainChangeDialog.show(it, ::appendRedirectRule, uri.host)
        }
    }

    override fun name() = "Change domain"

    override fun isApplicable(event: Event) =
        DynamicInterceptors.isEnabled() && event.category.contains("NetworkRequestLogger")

    /**
     * Adds one rule to the stored "redirect" text, on its own line.
     */
    private fun appendRedirectRule(rule: String) {
        var current = DebugFeatures.getStringValue(RequestManipulator.RedirectRulesKey) ?: ""
        // A newline goes in only between existing text and the rule: stored "a b" plus "c d" gives
        // "a b\nc d", and an absent value gives just the rule.
        if (current.isNotEmpty() && !current.endsWith("\n")) {
            current += "\n"
        }
        current += rule
        DebugFeatures.setStringValue(RequestManipulator.RedirectRulesKey, current)
    }
}
