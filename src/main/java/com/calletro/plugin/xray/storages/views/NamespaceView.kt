/*
 * Shows one namespace of a storage as a collapsible section whose rows are that namespace's keys.
 * A parent StorageView calls attach once after inflation; attach stores the parent and the
 * namespace name, then binds the title, the toggle and the actions menu. Every other member relies
 * on those lateinit fields, so calling one before attach throws. The storage, its name and the
 * export hook are all read through the parent rather than kept here. Turning the toggle on
 * rebuilds the rows from the storage: each key gets a StorageItemView attached back to this view,
 * and an add button comes last.
 */
package com.calletro.plugin.xray.storages.views

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.calletro.storage.api.IStorage

import storage.transfer.StorageExporter
import transfer.inflate
import transfer.showPopupMenu

import xray.R

internal class NamespaceView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Set by attach, and read by child rows and the add-item handler to address keys in the
     * storage.
     */
    lateinit var namespace: String
    private lateinit var storageView: StorageView
    private lateinit var container: LinearLayout
    fun getStorageName(): String {
        return storageView.storageName
    }
    fun getStorage(): IStorage {
        return storageView.storage
    }
    fun getApi(): IImportExport {
        return storageView.api
    }

    fun attach(storageView: StorageView, namespace: String) {
        this.storageView = storageView
        this.namespace = namespace

        // Assigned before the toggle listener is registered, because onToggleChanged and refresh
        // both write into this container.
        container = findViewById(R.id.cnt_entries)

        findViewById<TextView>(R.id.lbl_title).text = namespace

        // The switch is optional. Without one, no toggle ever fills the entries container.
        findViewById<Switch>(R.id.cb_toggle)?.setOnCheckedChangeListener(::onToggleChanged)

        val actionsButton: ImageButton? = findViewById(R.id.btn_actions)
        actionsButton?.setOnClickListener {
            it.showPopupMenu(R.menu.xray_menu_namespace_actions, this::onSelected)
        }
    }

    private fun onToggleChanged(button: CompoundButton, active: Boolean) {
        // Hiding also drops the row views, so reopening the section rereads the storage instead of
        // showing old rows.
        container.visibility = if (active) VISIBLE else GONE
        if (active) {
            refresh()
        } else {
            container.removeAllViews()
        }
    }

    private fun onSelected(item: MenuItem): Boolean {
        // Any other menu id is ignored, but the click is still reported as handled.
        if (item.itemId == R.id.action_export) exportNamespace() else if (item.itemId == R.id.action_delete) deleteNamespace()
        return true
    }
    private fun deleteNamespace() {
        // The parent rebuilds its whole list, which discards this view along with its siblings.
        getStorage().removeNamespace(namespace)
        storageView.refreshNamespaces()
    }
    private fun exportNamespace() {
        // The map is built inside the lambda, so the export reads the storage only when the host
        // invokes the provider.
        getApi().askExport {
            StorageExporter().exportNamespace(namespace, getStorageName()).toExportMap()
        }
    }

    fun refresh() {
        val inflater = LayoutInflater.from(context)
        // Clearing first keeps repeated calls from duplicating rows, for example the call made
        // after an add, rename or delete.
        container.removeAllViews()

        // When this returns null there are no rows, but the add button is still appended.
        val items = getStorage().getNamespace(namespace)
        if (items != null) {
            // Iterates over a list copy of the keys and inflates one item row per key into the
            // container.
            items.keys.toList().forEach { key ->
                inflater.inflate<StorageItemView>(R.layout.xray_view_storage_item, container) {
                    it.attach(this, key)
                }
            }
        }

        // add "new item" button
        val addButton = Button(context)
        addButton.text = "Add new item"
        addButton.setOnClickListener { showAddItemDialog() }
        container.addView(addButton)
    }

    private fun showAddItemDialog() {
        val ctx = context

        val input = EditText(ctx)
        input.setSingleLine(true)

        // The OK button passes the input field and this view to the companion handler. Cancel only
        // dismisses the dialog.
        val dialog = AlertDialog.Builder(ctx)
            .setView(input)
            .setTitle("New item title")
            .setPositiveButton(android.R.string.ok) { di, i -> onAddItemConfirmed(input, this, di, i) }
            .setNegativeButton(android.R.string.cancel, null)

        dialog.show()
    }


    companion object {
        fun onAddItemConfirmed(
            input: EditText,
            view: NamespaceView,
            di: DialogInterface,
            i: Int,
        ) {
            // The text is used untrimmed, so surrounding spaces become part of the key.
            val key = input.text.toString()

            // Input that is empty or all whitespace, such as "  ", is refused with a toast and
            // nothing is written.
            if (key.isBlank()) {
                Toast.makeText(view.context, "Key name can not be empty", Toast.LENGTH_SHORT).show()
                return
            }

            // Any non-null value under that name counts as an existing key, so a duplicate is
            // refused rather than overwritten.
            val current = view.getStorage().get(key, view.namespace)
            if (current != null) {
                Toast.makeText(view.context, "Key with this name already exists", Toast.LENGTH_SHORT).show()
                return
            }
            // The new key starts with an empty string value. The refresh then rebuilds the rows so
            // the new key appears.
            view.getStorage().set(key, "", view.namespace)
            view.refresh()
        }
    }
}
