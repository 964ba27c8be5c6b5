package com.calletro.reactnative.utils

import com.calletro.util.APLogger
import com.facebook.react.ReactPackage

/**
 * Creates React packages by class name; a name that gives no package is logged and skipped.
 */
class PackagesExtractor {

    fun getReactPackagesForNames(names: List<String>): List<ReactPackage> = names.mapNotNull { name ->
        try {
            // Needs a public no-argument constructor. A class that is not a ReactPackage fails the
            // cast and is logged and skipped like any other failure.
            Class.forName(name).newInstance() as ReactPackage
        } catch (e: Exception) {
            APLogger.error(TAG, "Failed to create React package $name", e)
            null
        }
    }

    companion object {
        private const val TAG = "PackagesExtractor"
    }
}
