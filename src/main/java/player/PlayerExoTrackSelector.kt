package player

import app.player.tracks.PlayerTracksState
import app.player.tracks.TrackInfo
import X3.K_2
import android.content.Context
import android.os.SystemClock
import android.util.Pair
import com.calletro.quickbrickplayerplugin.playerexo.PlayerExo
import com.calletro.util.APLogger
import com.google.android.exoplayer2.B_2
import com.google.android.exoplayer2.T1_2
import com.google.android.exoplayer2.q1_2
import com.google.android.exoplayer2.ui.i_2
import com.google.common.collect.ImmutableList
import r4.E_2
import r4.J_2
import r4.m_2
import s4.q_2

internal class PlayerExoTrackSelector
constructor(private val player: PlayerExo, private val context: Context, private var bandwidthMeter: q_2) :
    q1_2.d_2, J_2.a_2 {
    private val trackSelector: m_2
    private var audioTracks = mutableListOf<TrackInfo>()
    private var videoTracks = mutableListOf<TrackInfo>()
    private var textTracks = mutableListOf<TrackInfo>()
    private var trackGroups: ImmutableList<T1_2.a_2>? = null
    private var preferDeviceLanguage = true

    private var lastTracks: T1_2? = null
    private var trackGroupCount = -1
    private var selectedAudioIndex = -1
    private var selectedVideoIndex = -1
    private var selectedTextIndex = -1
    private var lastUpdateTime = 0L
    private var textTrackEnabled: Boolean? = null

    init {
        trackSelector = m_2(context).also {
            it.d(this@PlayerExoTrackSelector, bandwidthMeter)

            val preferredLanguage = TrackLanguageHelper.getPreferredLocale()
            val preferredLanguages = TrackLanguageHelper.getPreferredAudioLanguages(preferDeviceLanguage);

            val forcedLanguages = TrackLanguageHelper.preferredTrackLanguage()
            // An explicit language from preferredTrackLanguage() wins, except "auto", which falls
            // back to the device locale.
            val language = if (forcedLanguages != null && forcedLanguages != "auto")
                forcedLanguages else preferredLanguage

            val builder = m_2.d_2
                .a_2(context)
                .P(forcedLanguages != null)
                .L(language)
                .K(*preferredLanguages.toTypedArray())

            val parameters = builder.B()
            it.m(parameters)
        }
    }

    fun setTextTrackEnabled(enabled: Boolean) {
        // We disable the text renderer
        val previous = textTrackEnabled == enabled
        textTrackEnabled = enabled
        val parametersBuilder = trackSelector.G()
        val mappedInfo = trackSelector.o()
        if (mappedInfo != null) {
            // 3: text renderers
            for (rendererIndex in TrackLanguageHelper.rendererIndices(mappedInfo, 3)) {
                parametersBuilder.L0(rendererIndex, !enabled)
            }
        }
        trackSelector.m(parametersBuilder.B())
        if (previous) {
            return
        }

        // And notify whoever is listening.
        player.onTracksChanged(
            getTrackInfo()
        )
    }

    fun getTrackSelector(): m_2 {
        return trackSelector
    }

    fun getTrackInfo(): PlayerTracksState {
        return PlayerTracksState(
            audioTracks, textTracks, videoTracks, selectedAudioIndex,
            if (textTrackEnabled == true) selectedTextIndex else -1, selectedVideoIndex
        )
    }

    fun canUpdateTracks(): Boolean {
        // Returns true only before the first mark, or within 1500 ms after it; once that window
        // has passed this stays false until markUpdateTime moves lastUpdateTime forward.
        return 0L == lastUpdateTime || lastUpdateTime + 1500 > SystemClock.elapsedRealtime()
    }

    fun markUpdateTime() {
        lastUpdateTime = SystemClock.elapsedRealtime()
    }

    fun selectAudioTrackAt(index: Int) {
        // Only the upper bound is checked; a negative index is not guarded here.
        if (index < audioTracks.size) {
            selectedAudioIndex = index
            // 1: audio
            applyTrackOverride(audioTracks[index].index, 1)
        }
    }

    fun selectAudioTrackById(trackId: String) {
        APLogger.info(TAG, "Selecting audio track with id '$trackId'")
        val index = audioTracks.indexOfFirst {
            it.id == trackId
        }
        if (index >= 0) {
            selectAudioTrackAt(index)
        } else {
            APLogger.error(TAG, "Could not find audio track with id '$trackId'")
        }
    }

    fun selectTextTrackAt(index: Int) {
        if (index < textTracks.size) {
            selectedTextIndex = index
            // 3: text
            applyTrackOverride(textTracks[index].index, 3)
        }
    }

    fun selectTextTrackById(trackId: String) {
        var index = -1

        APLogger.info(TAG, "Selecting text track with id '$trackId'")

        for (i in textTracks.indices) {
            if (textTracks[i].id == trackId) {
                index = i
                break
            }
        }

        if (index >= 0) {
            selectTextTrackAt(index)
        } else {
            APLogger.error(TAG, "Could not find text track with id '$trackId'")
        }
    }

    fun applyTrackOverride(index: Pair<Int, Int>, trackType: Int) {
        // trackGroups is replaced on every rebuild, so a pair saved from an older list may point
        // to a missing or different group.
        val trackGroup: T1_2.a_2? = trackGroups?.let { it.getOrNull(index.first) }
        if (trackGroup == null) {
            APLogger.error(TAG, "Could not find group with index $index")
            return
        }

        val trackSelectionOverrides = E_2.c
        val trackGroupArray = trackGroup.b()
        val override = E_2(trackGroupArray, index.second)
        // C(trackType) clears the existing overrides for that type before the new one is added, so
        // only one override per type stays active.
        trackSelector.m(
            trackSelector
                .b()
                .A()
                .C(trackType)
                .j0(override)
                .B()
        )
    }


    fun selectVideoTrackAt(index: Int) {
        if (index < videoTracks.size) {
            selectedVideoIndex = index
            // 2: video
            applyTrackOverride(videoTracks[index].index, 2)
        }
    }

    fun selectVideoTrackById(trackId: String?) {
        // A null id only clears the reported video index and applies no override.
        if (trackId == null) {
            selectedVideoIndex = -1
            return
        }
        var index = -1

        APLogger.info(TAG, "Selecting video track with id '$trackId'")

        for (i in videoTracks.indices) {
            if (videoTracks[i].id == trackId) {
                index = i
                break
            }
        }

        if (index >= 0) {
            selectVideoTrackAt(index)
        } else {
            APLogger.error(TAG, "Could not find text track with id '$trackId'")
        }
    }

    fun setPreferredAudioLanguage(language: String?) {
        language?.let {
            val trackSelectionParametersBuilder = trackSelector
                .G()
                .J(it)
            trackSelector.m(trackSelectionParametersBuilder.B())
        }
    }

    fun setPreferredTextLanguage(language: String?) {
        val trackSelectionParametersBuilder = trackSelector
            .G()
            .L(language)
        trackSelector.m(trackSelectionParametersBuilder.B())
    }

    fun buildTrackLists(tracks: T1_2) {
        // videoTracks is not cleared here, so video entries from earlier builds remain in the
        // list.
        textTracks.clear()
        audioTracks.clear()

        selectedTextIndex = -1
        selectedAudioIndex = -1
        selectedVideoIndex = -1

        val resources = context.resources
        val nameProvider = LocalizedTrackNameProvider(resources)

        this.trackGroups = tracks.b()

        // A group's position in tracks.b() is stored as the first element of each track's index
        // pair; applyTrackOverride uses it to look the group up again.
        for ((index, group) in tracks.b().withIndex()) {
            if (group.b().a > 0) {
                val trackType = group.d()
                var selectedIndex = -1
                when (trackType) {
                    // audio
                    1 -> {
                        selectedIndex = addTrackFormats(
                            group.b(),
                            AUDIO_TYPE,
                            index,
                            nameProvider,
                            group,
                            audioTracks,
                            TrackLanguageHelper.singleAudioSelection()
                        )

                        if (-1 != selectedIndex) {
                            selectedAudioIndex = selectedIndex
                        }
                    }
                    // video
                    2 -> {
                        selectedIndex = addTrackFormats(
                            group.b(),
                            VIDEO_TYPE,
                            index,
                            nameProvider,
                            group,
                            videoTracks
                        )
                        if (-1 != selectedIndex) {
                            selectedVideoIndex = selectedIndex
                        }
                    }
                    // text
                    3 -> {
                        selectedIndex = addTrackFormats(
                            group.b(),
                            TEXT_TYPE,
                            index,
                            nameProvider,
                            group,
                            textTracks
                        )
                        if (-1 != selectedIndex) {
                            selectedTextIndex = selectedIndex
                        }
                    }
                    else -> {
                        continue
                    }
                }
            }
        }
    }

    fun addTrackFormats(
        trackGroup: K_2,
        labelId: String,
        groupIndex: Int,
        nameProvider: i_2,
        groupInfo: T1_2.a_2,
        tracks: MutableList<TrackInfo>,
        stopAfterSelected: Boolean = false,
        filterSameLanguage: Boolean = false
    ): Int {
        var selectedIndex = -1

        for (i in 0 until trackGroup.a) {
            val trackFormat = trackGroup.c(i)

            if (!groupInfo.i(i)) {
                APLogger.debug(
                    TAG,
                    "Track $i $trackFormat is not supported"
                )
                continue
            }

            val language = trackFormat.c
            // One repeated language drops the rest of the group and returns -1, even if an earlier
            // track in the same group was already added and marked selected.
            if (filterSameLanguage && language != null && tracks.any { it.language == language }) {
                APLogger.debug(
                    TAG,
                    "Track group $groupIndex was filtered out because filterSameLanguage flag is enabled"
                )
                return -1
            }

            // Ids take the form label:group:track, plus the format id when present, e.g.
            // "audio:2:0:en-main", so they stay unique across groups.
            val trackId = if (trackFormat.a.isNullOrEmpty()) "$labelId:$groupIndex:$i"
            else "$labelId:$groupIndex:$i:${trackFormat.a}"

            val index = Pair.create(groupIndex, i)

            var name = trackFormat.b
            val trackName = nameProvider.a(trackFormat)
            // The provider's label is appended to a different non-empty name, e.g. "Main
            // (English)"; an empty name takes the provider's label unchanged.
            if (name != trackName) {
                name = if (name.isNullOrEmpty()) trackName
                else if (trackName.isNotEmpty()) "$name ($trackName)"
                else name
            }
            // Tracks whose final title matches one already listed are skipped, so the selected
            // index counts only visible entries.
            if (!tracks.any { it.title == name }) {
                if (groupInfo.h(i)) {
                    // The list size before adding becomes this track's position, so the index
                    // lines up with the list handed to listeners.
                    selectedIndex = tracks.size
                }
                tracks.add(TrackInfo(trackId, name, language, trackFormat.q, index))
                // For audio with single selection, scanning stops after the first added track once
                // the group reports true for e().
                if (stopAfterSelected && groupInfo.e()) {
                    break
                }
            }
        }
        return selectedIndex
    }

    fun setPreferDeviceLanguage(enabled: Boolean) {
        preferDeviceLanguage = enabled

        val preferredLanguages = TrackLanguageHelper.getPreferredAudioLanguages(enabled)

        val trackSelectionParametersBuilder = trackSelector
            .G()
            .K(*preferredLanguages.toTypedArray())

        trackSelector.m(trackSelectionParametersBuilder.B())
    }

    override fun onTracksChanged(tracks: T1_2) {
        APLogger.debug(TAG, "onTracksChanged")

        // Track changes during ad playback are ignored so ad tracks never replace the content
        // track lists.
        if (player.isPlayingAd()) {
            APLogger.debug(TAG, "Player is playing Ad, ignoring onTracksChanged event")
            return
        }

        trackGroupCount = tracks.b().size
        buildTrackLists(tracks)

        // The unsupported-track checks run only when the tracks object differs from the last one
        // seen, so each set is logged once.
        if (tracks != lastTracks) {
            val mappedTrackInfo = trackSelector.o()
            if (mappedTrackInfo != null) {
                // renderer 2 / 1 reporting support state 1 (unsupported tracks)
                if (mappedTrackInfo.i(2) == 1) {
                    APLogger.error(TAG, "Unsupported video track type")
                }
                if (mappedTrackInfo.i(1) == 1) {
                    APLogger.error(TAG, "Unsupported audio track type")
                }
            }
            lastTracks = tracks
        }

        player.onTracksChanged(getTrackInfo())

        // Only the first track event starts the canUpdateTracks window; later events do not move
        // it.
        if (0L == lastUpdateTime) {
            lastUpdateTime = SystemClock.elapsedRealtime()
        }
    }

    override fun u() {
        APLogger.debug(TAG, "onTrackSelectionsInvalidated")
    }

    fun attachToPlayer(exoplayer: B_2)
    {
        exoplayer.P(this)
    }

    companion object {
        const val TAG = "PlayerExo/TrackSelector"

        private const val VIDEO_TYPE = "video"
        private const val AUDIO_TYPE = "audio"
        private const val TEXT_TYPE = "text"
    }
}
