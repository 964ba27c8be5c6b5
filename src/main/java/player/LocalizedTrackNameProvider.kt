/*
 * Extends ExoPlayer's default track naming so that a track whose role flags include the
 * describes-video flag and none of the KNOWN_ROLES bits is labelled as audio description. The
 * label is used alone when the default name is empty and is otherwise joined to it through the
 * exo_item_list string; all other tracks keep the default name unchanged.
 */
package player

import android.content.res.Resources
import android.text.TextUtils
import com.calletro.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider

internal class LocalizedTrackNameProvider(private var resources: Resources) :
    DefaultTrackNameProvider(resources) {

    override fun getTrackName(format: Format): String {
        val superTrackName = super.getTrackName(format)

        // No known role flag set, but the flag that describes video is
        return if ((format.roleFlags and KNOWN_ROLES) == 0
            && (format.roleFlags and C.ROLE_FLAG_DESCRIBES_VIDEO) != 0
        ) {
            val audioDescription =
                resources.getString(R.string.track_role_audio_description)

            // An empty default name gives just the audio description text instead of a joined pair
            // with a blank first item.
            if (TextUtils.isEmpty(superTrackName)) {
                audioDescription
            } else {
                resources.getString(R.string.exo_item_list,
                    superTrackName, audioDescription)
            }
        } else superTrackName
    }

    companion object {
        /**
         * Bit mask ANDed with format.roleFlags; any overlap makes getTrackName return the
         * superclass name untouched.
         */
        const val KNOWN_ROLES = 1102
    }
}
