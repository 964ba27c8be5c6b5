/*
 * Resolves a continuation's module name by calling Class.getModule, Module.getDescriptor and
 * ModuleDescriptor.name reflectively, so the code still runs where those types are absent. After
 * the first lookup, the three Method handles are kept in moduleInfoCache. If the lookup fails, the
 * UNKNOWN_MODULE_INFO sentinel is stored instead, and later calls return null without retrying.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines.debug

import java.lang.reflect.Method
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

// Resolves the module name of a continuation's class through reflection; null where modules are unavailable.
internal object ModuleNameResolver {

    @JvmField
    val UNKNOWN_MODULE_INFO =
        ModuleInfo(
            getModuleMethod = null,
            getDescriptorMethod = null,
            nameMethod = null
        )

    @JvmField
    var moduleInfoCache: ModuleInfo? = null

    fun loadModuleInfo(continuation: BaseContinuationImpl): ModuleInfo {
        return try {
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")
            // The module types are loaded through the continuation's class loader. Any missing
            // class or method throws here and falls back to the sentinel.
            val getDescriptorMethod =
                continuation.javaClass.classLoader.loadClass("java.lang.Module")
                    .getDeclaredMethod("getDescriptor")
            val nameMethod =
                continuation.javaClass.classLoader.loadClass("java.lang.module.ModuleDescriptor")
                    .getDeclaredMethod("name")

            ModuleInfo(
                getModuleMethod = getModuleMethod,
                getDescriptorMethod = getDescriptorMethod,
                nameMethod = nameMethod
            )
        } catch (e: Exception) {
            UNKNOWN_MODULE_INFO
        }.also {
            moduleInfoCache = it
        }
    }

    fun getModuleName(continuation: BaseContinuationImpl): String? {
        // Fast path
        val moduleInfo = moduleInfoCache ?: loadModuleInfo(continuation)
        // This is an identity check against the sentinel. A null descriptor, as for an unnamed
        // module, or a non-String result also ends in null.
        if (moduleInfo === UNKNOWN_MODULE_INFO) return null

        val name = moduleInfo.getModuleMethod?.invoke(continuation.javaClass)
            ?.let { moduleInfo.getDescriptorMethod?.invoke(it) }
            ?.let { moduleInfo.nameMethod?.invoke(it) }
        return name as? String
    }

    class ModuleInfo(
        @JvmField val getModuleMethod: Method?,
        @JvmField val getDescriptorMethod: Method?,
        @JvmField val nameMethod: Method?
    )
}
