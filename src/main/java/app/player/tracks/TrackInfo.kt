package app.player.tracks

import android.util.Pair
import com.google.gson.annotations.SerializedName

/**
 * Serialized with Gson under the given keys.
 */
data class TrackInfo(
        @SerializedName("id")
        var id: String,
        @SerializedName("title")
        var title: String?, // Readable name
        @SerializedName("language")
        val language: String?, // Language code
        @SerializedName("type")
        val type: String?, // Media type

        @Transient
        var index: Pair<Int, Int> // Used internally, not serialized
)
