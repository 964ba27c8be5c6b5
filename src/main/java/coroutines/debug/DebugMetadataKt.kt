/*
 * Builds a StackTraceElement for a compiled continuation from its DebugMetadata annotation and
 * current label. Metadata versions above 1 are rejected, and the class name is prefixed with the
 * resolved module name when there is one.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines.debug

import kotlin.coroutines.jvm.internal.BaseContinuationImpl

internal fun checkDebugMetadataVersion(expectedVersion: Int, actualVersion: Int) {
    check(actualVersion <= expectedVersion) {
        "Debug metadata version mismatch. Expected: $expectedVersion, got $actualVersion." +
                " Please update the Kotlin standard library."
    }
}

internal fun BaseContinuationImpl.getDebugMetadataAnnotation(): DebugMetadata? =
    javaClass.getAnnotation(DebugMetadata::class.java)

/**
 * Reads the label field by reflection and subtracts one, so label 3 selects lineNumbers[2]. A
 * non-Int value counts as 0, and that value or any exception yields -1, which gives a frame with
 * no line number.
 */
internal fun BaseContinuationImpl.getLabel(): Int =
    try {
        (javaClass.getDeclaredField("label").apply { isAccessible = true }.get(this) as? Int ?: 0) - 1
    } catch (e: Exception) {
        -1
    }

// Builds a stack trace element from the continuation's debug metadata, or null when it has none.
internal fun BaseContinuationImpl.getStackTraceElement(): StackTraceElement? {
    val metadata = getDebugMetadataAnnotation() ?: return null

    checkDebugMetadataVersion(1, metadata.version)
    val label = getLabel()
    val lineNumber = if (label < 0) -1 else metadata.lineNumbers[label]

    val moduleName = ModuleNameResolver.getModuleName(this)
    val className = if (moduleName == null) metadata.className else "$moduleName/${metadata.className}"

    return StackTraceElement(className, metadata.methodName, metadata.fileName, lineNumber)
}
