/*
 * Adds a "Change domain" action for network-request log events while dynamic interceptors are
 * enabled. It reads the event's URL, opens a domain-change dialog with that URL's host, and
 * appends the value the dialog returns as a new line of the redirect-rules string kept in
 * DebugFeatures.
 */
package com.calletro.plugin.xray.network

import app.debug.network.RequestManipulator
import domain.DomainChangeDialog

import android.net.Uri

import androidx.fragment.app.FragmentActivity

import com.calletro.debugging.DebugFeatures
import com.calletro.debugging.network.DynamicInterceptors
import com.calletro.xray.core.Event
import com.calletro.xray.ui.fragments.EventLogFragment

import java.lang.ref.WeakReference

class EventActionAddDomainRule(val context : WeakReference<FragmentActivity>) : EventLogFragment.EventAction {
    override fun isApplicable(event: Event): Boolean {
        return DynamicInterceptors.isEnabled() && event.category.contains("NetworkRequestLogger")
    }

    override fun name(): String {
        return "Change domain"
    }

    override fun apply(event: Event) {
        // A missing url, or one that is not a String, becomes null here.
        val url = event.data?.get("url") as? String
        // A null or empty URL makes the action do nothing.
        if (!url.isNullOrEmpty()) {
            val uri = Uri.parse(url)

            // If the activity has already been collected, no dialog is shown.
            context.get()?.let {
                DomainChangeDialog.show(it, {
                    // Append the new rule on its own line
                    val rules = DebugFeatures.getStringValue(RequestManipulator.RedirectRulesKey) ?: ""
                    // A separator is added only when needed: "a b" plus "c d" gives "a b\nc d", "a
                    // b\n" plus "c d" gives "a b\nc d", and an empty string gives just "c d".
                    val newRules = rules + (if (rules.isNotEmpty() && !rules.endsWith('\n')) "\n" else "") + it
                    DebugFeatures.setStringValue(RequestManipulator.RedirectRulesKey, newRules)
                }, uri.host)
            }
        }
    }
}
