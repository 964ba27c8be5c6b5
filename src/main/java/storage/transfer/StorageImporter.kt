/*
 * Writes data from a parsed export JSON, shaped storages, storage, namespace, field, string, into
 * the registered Storages, for all storages, one storage or one namespace. With merge true, fields
 * are written over existing data; with merge false, each imported namespace is removed before its
 * fields are set. An unregistered storage or a missing section is logged and that step skipped.
 * confirmAndImport guards an import, asking the user only when the file's bundleIdentifier differs
 * from this app's package.
 */
package storage.transfer

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.calletro.storage.api.Storages
import com.calletro.util.APLogger
import com.calletro.util.OSUtil
import org.json.JSONObject
import xray.R

@Suppress("UNCHECKED_CAST")
object StorageImporter {
    private fun getStorageData(importData: JSONObject, storageName: String): JSONObject? {
        val storages = importData.optJSONObject("storages") ?: run {
            APLogger.error(logTag, "Storages data is missing"); return null
        }
        return storages.optJSONObject(storageName)
            ?: run {
                APLogger.error(logTag, "Storage $storageName data is missing"); null
            }
    }

    fun importStorage(data: JSONObject, storage: String, merge: Boolean = true) {
        val target = Storages.storages[storage] ?: run {
            APLogger.error(logTag, "Storage $storage not registered"); return
        }

        getStorageData(data, storage)?.run {
            val keys = keys()

            while (keys.hasNext()) {
                keys.next().let {
                    // Only namespaces present in the file are cleared; others are kept even
                    // without merge.
                    if (!merge) {
                        target.removeNamespace(it)
                    }
                    // getJSONObject throws JSONException when a namespace entry isn't an object,
                    // leaving fields already written in place.
                    getJSONObject(it).run {
                        val fields = keys()

                        while (fields.hasNext()) {
                            fields.next().run {
                                target.set(this, getString(this), it)
                            }
                        }
                    }
                }
            }
        }
    }

    fun importNamespace(
        data: JSONObject,
        storage: String,
        namespace: String,
        merge: Boolean = true
    ) {
        val target = Storages.storages[storage] ?: run {
            APLogger.error(logTag, "Storage $storage not registered"); return
        }

        getStorageData(data, storage)?.run {
            // Without merge, removal happens only when the file actually contains this namespace.
            optJSONObject(namespace)?.run {

                if (!merge) {
                    target.removeNamespace(namespace)
                }

                val fields = keys()

                while (fields.hasNext()) {
                    fields.next().run {
                        target.set(this, getString(this), namespace)
                    }
                }
            } ?: APLogger.error(
                logTag,
                "Namespace $namespace is not present in imported file in storage $storage"
            )
        }
    }

    /**
     * Imports every storage named in the file; ones not registered here are logged and skipped by
     * importStorage.
     */
    fun importAll(data: JSONObject, merge: Boolean = true) {
        val storageKeys = data.optJSONObject("storages")?.keys() ?: run {
            APLogger.error(logTag, "Storages data is missing"); return
        }

        while (storageKeys.hasNext()) {
            storageKeys.next().run { importStorage(data, this, merge) }
        }
    }

    private const val logTag = "Importer"

    private fun runOnConfirm(function: () -> Unit, di: DialogInterface, i: Int) {
        function()
    }

    fun confirmAndImport(activity: Activity, json: JSONObject, function: () -> Unit) {
        // A file without a source object skips the check and imports at once; getString throws
        // when source lacks bundleIdentifier.
        val bundleIdentifier =
            json.optJSONObject("source")?.getString("bundleIdentifier") ?: run {
                function.invoke()
                return
            }

        // On mismatch the import runs only from the positive button; cancel dismisses without
        // importing.
        if (bundleIdentifier != OSUtil.getPackageName()) {
            AlertDialog.Builder(activity)
                .setTitle("Application mismatch")
                .setMessage("You are importing data for bundle ${bundleIdentifier} while app bundle id is ${OSUtil.getPackageName()}. Please make sure if its a correct file before proceeding")
                .setPositiveButton(R.string.xray_btn_share_target_file) { di: DialogInterface, i: Int ->
                    runOnConfirm(
                        function,
                        di,
                        i
                    )
                }
                .setNegativeButton(android.R.string.cancel, null).show()
            return
        }

        function.invoke()
    }
}
