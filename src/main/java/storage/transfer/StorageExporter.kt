/*
 * Copies chosen storages, namespaces or single items from the registered Storages into one nested
 * map of strings, then pairs it with app identity for export. Each export call returns this, so
 * calls chain and add to the same exportedStorages, and a later copy of a field overwrites the
 * earlier value. Missing storages, namespaces or items are logged and skipped, never thrown.
 */
package storage.transfer

import com.calletro.storage.api.IStorage
import com.calletro.storage.api.Storages
import com.calletro.util.APLogger
import com.calletro.util.AppContext
import com.calletro.util.OSUtil

@Suppress("UNCHECKED_CAST")
class StorageExporter {
    private val logTag = "Exporter"

    /**
     * Storage name => Namespace => Field => Value
     */
    private val exportedStorages = mutableMapOf<String, MutableMap<String, MutableMap<String, String>>>()

    private fun findStorage(storageName: String): IStorage? {
        return Storages.storages[storageName]
            ?: run { APLogger.error(logTag, "Storage $storageName does not exists"); null }
    }

    /**
     * Values are stringified with toString; the target namespace map is created before the source
     * is read, so a namespace returning null still leaves an empty entry.
     */
    private fun copyNamespace(source: IStorage, storageName: MutableMap<String, MutableMap<String, String>>, namespace: String) {
        val target = storageName.getOrCreateNamespaceMap(namespace)

        source.getNamespace(namespace)?.forEach {
            target[it.key] = it.value.toString()
        }
    }

    /**
     * An unknown storage changes nothing; a known storage with no namespaces still gets an empty
     * bucket.
     */
    fun exportStorage(storage: String): StorageExporter = apply {
        val source = findStorage(storage) ?: return@apply
        val target = storageBucket(storage)

        source.getNamespaces().forEach {
            copyNamespace(source, target, it)
        }
    }


    /**
     * The namespace is checked first, so unlike exportStorage a missing namespace adds no empty
     * map.
     */
    fun exportNamespace(namespace: String, storage: String): StorageExporter = apply {

        val source = findStorage(storage) ?: return@apply

        if (source.getNamespace(namespace) == null) {
            APLogger.error(logTag, "Namespace $namespace does not exist")
            return@apply
        }

        copyNamespace(source, storageBucket(storage), namespace)
    }

    fun exportItem(item: String, namespace: String, storage: String): StorageExporter = apply {
        val source = findStorage(storage) ?: return@apply

        val ns = source.getNamespace(namespace)

        if (ns == null) {
            APLogger.error(logTag, "Namespace $namespace does not exist")
            return@apply
        }

        val value = ns[item]
        if (value != null) {
            storageBucket(storage).getOrCreateNamespaceMap(namespace)[item] = value.toString()
        } else {
            APLogger.error(logTag, "Item $namespace.$item does not exist")
        }
    }

    fun exportAll(): StorageExporter = apply {
        Storages.storages.keys.forEach { exportStorage(it) }
    }

    private fun MutableMap<String, MutableMap<String, String>>.getOrCreateNamespaceMap(namespace: String) =
        getOrPut(namespace) { mutableMapOf() }

    private fun storageBucket(storageName: String) =
        exportedStorages.getOrPut(storageName) { mutableMapOf() }

    private fun collectAppInfo() = mapOf(
        "bundleIdentifier" to OSUtil.getPackageName(),
        "appVersion" to OSUtil.getAppVersion(AppContext.get()),
        "bundleName" to OSUtil.getApplicationName(),
        "appBuild" to OSUtil.getAppVersionCode(AppContext.get()).toString()
    )

    /**
     * exportedStorages goes in by reference, so export calls made after this change the returned
     * map too.
     */
    fun toExportMap() = mapOf(
        "source" to collectAppInfo(),
        "storages" to exportedStorages
    )
}
