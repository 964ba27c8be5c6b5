package app.exoplayer

import b4.d_2
import com.calletro.util.APLogger

class DashRoleSchemeFixer : d_2() {
    /**
     * The role scheme value "descriptive" is handled as "description"; every other value goes
     * unchanged to the parent.
     */
    override fun Q(scheme: String?): Int {
        if (scheme == "descriptive") {
            APLogger.error(TAG, "Invalid value for Dash role scheme: $scheme, assuming \"description\"")
            return super.Q("description")
        }
        return super.Q(scheme)
    }

    companion object {
        private const val TAG = "PlayerExo"
    }
}
