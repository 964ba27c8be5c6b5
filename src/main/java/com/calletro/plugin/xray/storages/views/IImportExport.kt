/*
 * Lets views hand the host a lazily built map for export.
 */
package com.calletro.plugin.xray.storages.views

interface IImportExport {
    fun askExport(provider: () -> Map<String, Any?>)
}
