/*
 * Parses DASH manifests, treating the role scheme value "descriptive" as "description" and passing
 * other values to the standard parser unchanged.
 */
package app.exoplayer

import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import com.calletro.util.APLogger

class DashRoleSchemeFixer : DashManifestParser() {
    override fun parseRoleFlagsFromDashRoleScheme(scheme: String?): Int {
        // The substitution is logged each time it happens.
        if (scheme == "descriptive") {
            APLogger.error(TAG, "Invalid value for Dash role scheme: $scheme, assuming \"description\"")
            return super.parseRoleFlagsFromDashRoleScheme("description")
        }
        return super.parseRoleFlagsFromDashRoleScheme(scheme)
    }

    companion object {
        private const val TAG = "PlayerExo"
    }
}
