/*
 * Shows the events from the xray memory sink in a list, refilled each time the sink's live data
 * changes while the view exists. Tapping an event opens a dialog built from the actions a subclass
 * supplies that accept the event. The dialog shows a pick list when some actions apply, or
 * otherwise the event as formatted JSON.
 */
package com.calletro.xray.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.format.formatJSON
import com.calletro.R
import com.calletro.plugin.xray.XRayPlugin
import com.calletro.xray.core.Event
import com.calletro.xray.core.LogLevel

/**
 * Lists the events that reached the xray memory sink. Tapping an event offers the actions that
 * apply to it, or shows the event when none does.
 */
open class EventLogFragment : Fragment() {

    interface EventAction {
        fun isApplicable(event: Event): Boolean
        fun name(): String
        fun apply(event: Event)
    }

    /**
     * The actions offered for the events of this log.
     */
    open fun eventActions(): List<EventAction?> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(requireContext())
        list.setTag(R.id.fragment_title_tag, "Log")
        val adapter = object : ArrayAdapter<Event>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val event = getItem(position)!!
                // Maps the stored int back to its LogLevel name when it is a valid enum index, so
                // 3 shows "warning". Out-of-range values show as the plain number.
                val level = LogLevel.values().getOrNull(event.level) ?: event.level
                view.findViewById<TextView>(android.R.id.text1).text = "$level ${event.category}"
                view.findViewById<TextView>(android.R.id.text2).text = event.message
                return view
            }
        }
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> showEvent(adapter.getItem(position)!!) }
        // With no plugin instance or sink the list stays empty. Observing through
        // viewLifecycleOwner stops updates when the view is destroyed.
        XRayPlugin.getInstance()?.eventSink?.getEvents()?.observe(viewLifecycleOwner) {
            // Each update replaces the whole list rather than appending to it.
            adapter.clear()
            adapter.addAll(it)
        }
        return list
    }

    private fun showEvent(event: Event) {
        // Null entries from eventActions are dropped before the applicability check.
        val actions = eventActions().filterNotNull().filter { it.isApplicable(event) }
        val dialog = AlertDialog.Builder(requireContext()).setTitle(event.message)
        if (actions.isEmpty()) {
            dialog.setMessage(event.formatJSON())
        } else {
            // which is an index into the filtered actions, in the same order as the names shown.
            dialog.setItems(actions.map { it.name() }.toTypedArray()) { _, which -> actions[which].apply(event) }
        }
        dialog.show()
    }
}
