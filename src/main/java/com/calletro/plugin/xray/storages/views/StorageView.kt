/*
 * Shows one named storage as a collapsible section listing its namespaces. It is also the root
 * that child views reach for the storage, its name and the export hook. attach must run first: it
 * stores those three values, binds the title and looks up the namespaces container before wiring
 * the actions menu and the toggle. Turning the toggle on builds one NamespaceView per namespace,
 * and turning it off empties the container. The actions menu offers export of the whole storage.
 */
package com.calletro.plugin.xray.storages.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.calletro.storage.api.IStorage

import storage.transfer.StorageExporter
import transfer.inflate
import transfer.showPopupMenu

import xray.R

internal class StorageView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * These fields are public so that NamespaceView, and StorageItemView through it, read them
     * instead of holding their own copies.
     */
    lateinit var storageName: String
    lateinit var storage: IStorage
    lateinit var api: IImportExport

    private lateinit var container: LinearLayout

    fun attach(
        name: String,
        storage: IStorage,
        api: IImportExport,
    ) {
        this.storageName = name
        this.storage = storage
        this.api = api

        findViewById<TextView>(R.id.lbl_title).text = name

        // Assigned before the toggle listener is set, because that listener writes into this
        // container.
        this.container = findViewById(R.id.cnt_namespaces)

        val actionsButton: ImageButton? = findViewById(R.id.btn_actions)
        actionsButton?.setOnClickListener {
            it.showPopupMenu(R.menu.xray_menu_storage_actions, this::onSelected)
        }

        val checkbox: CompoundButton? = findViewById<Switch>(R.id.cb_toggle)
        checkbox?.setOnCheckedChangeListener(::onToggleChanged)
    }

    private fun onToggleChanged(button: CompoundButton, active: Boolean) {
        container.visibility = if (active) VISIBLE else GONE
        if (active) {
            refreshNamespaces()
        } else {
            // Removing the children discards every nested namespace and item view, so the next
            // toggle rebuilds them from the storage.
            container.removeAllViews()
        }
    }

    fun refreshNamespaces() {
        container.removeAllViews()

        val inflater = LayoutInflater.from(context)
        // Iterates over a list copy of the namespace names, and each inflated view is attached
        // back to this view.
        for (key in storage.getNamespaces().toList()) {
            inflater.inflate<NamespaceView>(R.layout.xray_view_namespace_container, container) {
                it.attach(this, key)
            }
        }
    }

    private fun onSelected(item: MenuItem): Boolean {
        // Only export is handled. Other ids are consumed without any effect.
        if (item.itemId == R.id.action_export) exportStorage()
        return true
    }
    private fun exportStorage() {
        api.askExport { buildExportMap(this) }
    }

    companion object {
        fun buildExportMap(view: StorageView): Map<String, Any?> {
            // The export is requested by storage name alone. The IStorage instance held by the
            // view is not passed.
            return StorageExporter()
                .exportStorage(view.storageName)
                .toExportMap()
        }
    }
}
