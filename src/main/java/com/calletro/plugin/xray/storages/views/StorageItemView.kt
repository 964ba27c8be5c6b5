/*
 * Shows one storage key as a row holding its value. A long-click copies the value, and an actions
 * menu offers export, delete, rename and edit. NamespaceView calls attach with itself and the key
 * name, and from then on the storage, the namespace and the export hook are all read through that
 * parent. Edits write to the storage and update the value label in place. Rename and delete write
 * to the storage and ask the parent to rebuild its rows. A key named ".namespace" is refused for
 * delete, rename and edit.
 */
package com.calletro.plugin.xray.storages.views

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.calletro.storage.api.IStorage

import storage.transfer.JsonShare
import storage.transfer.StorageExporter
import transfer.showPopupMenu

import xray.R

internal class StorageItemView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Holds the current key name. rename replaces it, so later actions on this row address the new
     * key.
     */
    private lateinit var name: String
    private lateinit var namespaceView: NamespaceView

    fun getStorage(): IStorage {
        return namespaceView.getStorage()
    }

    fun getStorageName(): String {
        return namespaceView.getStorageName()
    }

    fun getNamespace(): String {
        return namespaceView.namespace
    }

    fun getApi(): IImportExport {
        return namespaceView.getApi()
    }

    fun attach(namespaceView: NamespaceView, name: String) {
        this.namespaceView = namespaceView
        this.name = name

        findViewById<TextView>(R.id.lbl_title).text = name

        // The long-click copies the value that the label shows, which an edit updates.
        val value = getStorage().get(name, getNamespace())
        val text = findViewById<TextView>(R.id.lbl_value)
        text.setOnLongClickListener { view -> onValueLongClick(text, text.text?.toString(), view) }
        text.text = value

        val actionsButton: ImageButton? = findViewById(R.id.btn_actions)
        actionsButton?.setOnClickListener {
            it.showPopupMenu(R.menu.xray_menu_item_actions, this::onSelected)
        }
    }

    fun onSelected(item: MenuItem): Boolean {
        // Unknown ids fall through and still return true, which consumes the click.
        if (item.itemId == R.id.action_export) exportItem()
        else if (item.itemId == R.id.action_delete) deleteItem()
        else if (item.itemId == R.id.action_rename) showRenameDialog()
        else if (item.itemId == R.id.action_change) showEditDialog()
        return true
    }
    private fun exportItem() {
        getApi().askExport { buildExportMap(this) }
    }
    private fun deleteItem() {
        // isProtected shows its own toast, so this method returns without adding one.
        if (isProtected()) return

        getStorage().remove(name, getNamespace())
        namespaceView.refresh()
    }
    private fun showRenameDialog() {
        if (isProtected()) {
            Toast.makeText(context, "This key can not be renamed", Toast.LENGTH_SHORT).show()
            return
        }

        val context = this.context

        val input = EditText(context)
        // Prefills the current name, so pressing OK without changes hits rename's equal-name check
        // and does nothing.
        input.setText(name)
        input.setSingleLine(true)

        val dialog = AlertDialog.Builder(context).setView(input)
            .setPositiveButton(android.R.string.ok) { di, i -> applyRename(input, this, di, i) }
            .setNegativeButton(android.R.string.cancel, null)

        dialog.show()
    }
    /**
     * Returns true only when the key was moved. Every rejected case leaves both the storage and
     * name untouched, so the caller can skip the refresh.
     */
    fun rename(newName: String): Boolean {
        val oldName = name
        // Submitting the same name is a silent no-op, for example the prefilled dialog confirmed
        // unchanged.
        if (oldName == newName) return false

        if (newName.isBlank()) {
            Toast.makeText(context, "Key name can not be empty", Toast.LENGTH_SHORT).show()
            return false
        }

        // The target name must be free. Checking this before removing anything means a name clash
        // never loses the old entry.
        val current = getStorage().get(newName, getNamespace())
        if (current != null) {
            Toast.makeText(context, "Key with this name already exists", Toast.LENGTH_SHORT).show()
            return false
        }
        // The value is read before removal and then written under the new name in the same
        // namespace.
        val oldValue = getStorage().get(oldName, getNamespace())
        getStorage().remove(oldName, getNamespace())
        getStorage().set(newName, oldValue, getNamespace())

        // Updated last so that the storage calls above still address the old key.
        this.name = newName
        return true
    }
    private fun showEditDialog() {
        if (isProtected()) {
            Toast.makeText(context, "This key can not be changed", Toast.LENGTH_SHORT).show()
            return
        }

        val ctx = context

        val input = EditText(ctx)
        // Prefilled from the storage rather than from the label, so the field shows the stored
        // value at the moment the dialog opens.
        input.setText(getStorage().get(name, getNamespace()))

        // The title shows the key name, and OK routes to applyValueEdit.
        val dialog = AlertDialog.Builder(ctx).setView(input).setTitle(name)
            .setPositiveButton(android.R.string.ok) { di, i -> applyValueEdit(input, this, di, i) }
            .setNegativeButton(android.R.string.cancel, null)

        dialog.show()
    }
    private fun isProtected(): Boolean {
        // The comparison is exact, so only this one name is blocked. The toast is shown here for
        // every caller.
        if (name == ".namespace") {
            Toast.makeText(context, "This key can not be changed", Toast.LENGTH_SHORT).show()
            return true
        }
        return false
    }

    companion object {
        fun onValueLongClick(
            text: TextView,
            value: String?,
            view: View,
        ): Boolean {
            // A null value is copied as an empty string.
            JsonShare.copyToClipboard(text.context, value ?: "")
            return true
        }

        /**
         * Built on each call from the row's current name, so an export after a rename uses the new
         * key.
         */
        fun buildExportMap(view: StorageItemView): Map<String, Any?> {
            return StorageExporter()
                .exportItem(
                    view.name,
                    view.getNamespace(),
                    view.getStorageName()
                ).toExportMap()
        }

        fun applyValueEdit(
            input: EditText,
            view: StorageItemView,
            di: DialogInterface,
            i: Int,
        ) {
            // Writes the raw field text, then rereads the storage for the label so the label shows
            // what was stored.
            view.getStorage().set(view.name, input.text.toString(), view.getNamespace())
            view.findViewById<TextView>(R.id.lbl_value).text = view.getStorage().get(view.name, view.getNamespace())
        }

        fun applyRename(
            input: EditText,
            view: StorageItemView,
            di: DialogInterface,
            i: Int,
        ) {
            // Refreshes the whole namespace only on success, which recreates this row under the
            // new name. Failures have already shown a toast.
            if (view.rename(input.text.toString())) {
                view.namespaceView.refresh()
            }
        }
    }
}
