/*
 * Reads SDK extension versions without touching SdkExtensions on devices too old to have it. Each
 * public method checks SDK_INT first. Only then does it call a nested probe object marked with the
 * API level it needs, and it returns 0 otherwise.
 */
package app.sdk

import android.os.Build
import android.os.ext.SdkExtensions
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi

object SdkVersions {

    fun getSdkExtensionVersion(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above, this reports the AD_SERVICES extension level.
            Extension1000000Probe.getVersion()
        } else {
            0
        }
    }

    fun getExtensionVersion31(): Int {
        // Below API 31 this reports 0 rather than calling SdkExtensions.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Extension31Probe.getVersion()
        } else {
            0
        }
    }

    /**
     * The annotation and the separate object keep the SdkExtensions reference out of code that
     * runs below API 33.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private object Extension1000000Probe {
        @DoNotInline
        fun getVersion(): Int {
            return SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES)
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private object Extension31Probe {
        @DoNotInline
        fun getVersion(): Int {
            // This asks for the extension level tied to API 31 itself.
            return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S)
        }
    }
}
