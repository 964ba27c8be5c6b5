/*
 * Gives the base event log two entry actions, CurlAction and ChangeDomainAction, each holding the
 * host activity through a WeakReference; requireActivity throws if the fragment is not attached.
 */
package com.calletro.plugin.xray.ui.fragments

import app.debug.network.ChangeDomainAction
import app.debug.network.CurlAction
import app.util.collections.ArrayListUtils
import com.calletro.xray.ui.fragments.EventLogFragment
import java.lang.ref.WeakReference

class EventLogFragmentEx : EventLogFragment() {
    override fun eventActions(): List<EventAction?> {
        return ArrayListUtils.toList(arrayOf(
            CurlAction(WeakReference(requireActivity())),
            ChangeDomainAction(WeakReference(requireActivity()))
        ))
    }
}
