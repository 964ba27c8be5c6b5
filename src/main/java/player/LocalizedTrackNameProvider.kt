package player

import android.content.res.Resources
import android.text.TextUtils
import com.google.android.exoplayer2.ui.i_2
import com.google.android.exoplayer2.ui.z_2
import com.google.android.exoplayer2.z0_2

internal class LocalizedTrackNameProvider(private var resources: Resources) :
    i_2(resources) {

    override fun a(format: z0_2): String {
        val superTrackName = super.a(format)

        // No known role flag set, but the flag 0x200 (describes video) is
        return if ((format.e and KNOWN_ROLES) == 0
            && (format.e and 0x200) != 0
        ) {
            val audioDescription =
                resources.getString(z_2.A)

            if (TextUtils.isEmpty(superTrackName)) {
                audioDescription
            } else {
                // A base name is combined with the description label; an empty base name gets the
                // label alone.
                resources.getString(z_2.t,
                    superTrackName, audioDescription)
            }
        } else superTrackName
    }

    companion object {
        const val KNOWN_ROLES = 1102
    }
}
