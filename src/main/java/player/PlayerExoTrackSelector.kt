/*
 * Wraps an ExoPlayer DefaultTrackSelector, mirrors the player's current tracks into per-type
 * TrackInfo lists and writes user choices back as selection overrides. Construction sets preferred
 * audio and text languages. attachToPlayer registers the instance as a Player.Listener, so each
 * onTracksChanged rebuilds audioTracks, videoTracks and textTracks and pushes a PlayerTracksState
 * to the PlayerExo. The select methods record a list position and call applyTrackOverride, which
 * finds the group in trackGroups stored by buildTrackLists, so an override can only be applied
 * once tracks have been built.
 */
package player

import app.player.tracks.PlayerTracksState
import app.player.tracks.TrackInfo
import android.content.Context
import android.os.SystemClock
import android.util.Pair
import com.calletro.quickbrickplayerplugin.playerexo.PlayerExo
import com.calletro.util.APLogger
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.common.collect.ImmutableList

internal class PlayerExoTrackSelector
constructor(private val player: PlayerExo, private val context: Context, private var bandwidthMeter: BandwidthMeter) :
    Player.Listener, TrackSelector.InvalidationListener {
    private val trackSelector: DefaultTrackSelector
    private var audioTracks = mutableListOf<TrackInfo>()
    private var videoTracks = mutableListOf<TrackInfo>()
    private var textTracks = mutableListOf<TrackInfo>()
    // Groups from the most recent buildTrackLists; applyTrackOverride indexes it with the first
    // element of a TrackInfo's index pair.
    private var trackGroups: ImmutableList<Tracks.Group>? = null
    private var preferDeviceLanguage = true

    // Compared in onTracksChanged so unsupported-renderer errors are logged once per distinct
    // Tracks value, not on every event.
    private var lastTracks: Tracks? = null
    private var trackGroupCount = -1
    // Positions in the matching TrackInfo list, or -1 when nothing is selected; buildTrackLists
    // resets all three to -1.
    private var selectedAudioIndex = -1
    private var selectedVideoIndex = -1
    private var selectedTextIndex = -1
    // Zero means "never marked"; set by markUpdateTime or by the first onTracksChanged.
    private var lastUpdateTime = 0L
    // Null until setTextTrackEnabled is first called; getTrackInfo treats null like false and
    // reports a text index of -1.
    private var textTrackEnabled: Boolean? = null

    init {
        trackSelector = DefaultTrackSelector(context).also {
            // Registers this object as the InvalidationListener, which is why
            // onTrackSelectionsInvalidated is called.
            it.init(this@PlayerExoTrackSelector, bandwidthMeter)

            val preferredLanguage = TrackLanguageHelper.getPreferredLocale()
            val preferredLanguages = TrackLanguageHelper.getPreferredAudioLanguages(preferDeviceLanguage);

            val forcedLanguages = TrackLanguageHelper.getStoredTextLanguage()
            // An explicit language from getStoredTextLanguage() wins, except "auto", which falls
            // back to the device locale.
            val language = if (forcedLanguages != null && forcedLanguages != "auto")
                forcedLanguages else preferredLanguage

            val builder = DefaultTrackSelector.Parameters
                .Builder(context)
                .setSelectUndeterminedTextLanguage(forcedLanguages != null)
                .setPreferredTextLanguage(language)
                .setPreferredAudioLanguages(*preferredLanguages.toTypedArray())

            val parameters = builder.build()
            it.setParameters(parameters)
        }
    }

    // Parameters are rewritten on every call, but listeners are notified only when the flag
    // changes; the first call always notifies because the previous value is null.
    fun setTextTrackEnabled(enabled: Boolean) {
        // We disable the text renderer
        val unchanged = textTrackEnabled == enabled
        textTrackEnabled = enabled
        val parametersBuilder = trackSelector.buildUponParameters()
        val mappedInfo = trackSelector.currentMappedTrackInfo
        // Before any mapped track info exists no renderer is disabled, yet the flag still changes
        // the text index that getTrackInfo reports.
        if (mappedInfo != null) {
            for (rendererIndex in TrackLanguageHelper.getTrackIndicesOfType(mappedInfo, C.TRACK_TYPE_TEXT)) {
                parametersBuilder.setRendererDisabled(rendererIndex, !enabled)
            }
        }
        trackSelector.setParameters(parametersBuilder.build())
        if (unchanged) {
            return
        }

        // And notify whoever is listening.
        player.onTracksChanged(
            getTrackInfo()
        )
    }

    fun getTrackSelector(): DefaultTrackSelector {
        return trackSelector
    }

    fun getTrackInfo(): PlayerTracksState {
        return PlayerTracksState(
            audioTracks, textTracks, videoTracks, selectedAudioIndex,
            if (textTrackEnabled == true) selectedTextIndex else -1, selectedVideoIndex
        )
    }

    // True if never marked or within 1500 ms of the last mark; marked at 10000 ms, it returns true
    // at 11000 and false at 11500.
    fun canUpdateTracks(): Boolean {
        return 0L == lastUpdateTime || lastUpdateTime + 1500 > SystemClock.elapsedRealtime()
    }

    fun markUpdateTime() {
        lastUpdateTime = SystemClock.elapsedRealtime()
    }

    // The index is a position in audioTracks; that entry's stored Pair supplies the group and
    // track used for the override.
    fun selectAudioTrackAt(index: Int) {
        if (index < audioTracks.size) {
            selectedAudioIndex = index
            applyTrackOverride(audioTracks[index].index, C.TRACK_TYPE_AUDIO)
        }
    }

    fun selectAudioTrackById(trackId: String) {
        APLogger.info(TAG, "Selecting audio track with id '$trackId'")
        // indexOfFirst yields -1 when no id matches, which takes the error branch.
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
            applyTrackOverride(textTracks[index].index, C.TRACK_TYPE_TEXT)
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

    // index.first is the group's position in trackGroups and index.second the track within that
    // group's media group.
    fun applyTrackOverride(index: Pair<Int, Int>, trackType: Int) {
        val trackGroup: Tracks.Group? = trackGroups?.let { it.getOrNull(index.first) }
        if (trackGroup == null) {
            APLogger.error(TAG, "Could not find group with index $index")
            return
        }

        val override = TrackSelectionOverride(trackGroup.mediaTrackGroup, index.second)
        // clearOverridesOfType(trackType) clears the existing overrides for that type before the new one is added, so
        // only one override per type stays active.
        trackSelector.setParameters(
            trackSelector
                .parameters
                .buildUpon()
                .clearOverridesOfType(trackType)
                .addOverride(override)
                .build()
        )
    }


    fun selectVideoTrackAt(index: Int) {
        if (index < videoTracks.size) {
            selectedVideoIndex = index
            applyTrackOverride(videoTracks[index].index, C.TRACK_TYPE_VIDEO)
        }
    }

    // A null id clears selectedVideoIndex only; any video override already in the parameters stays
    // in place.
    fun selectVideoTrackById(trackId: String?) {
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

    // A null language leaves the parameters as they are, while setPreferredTextLanguage below
    // passes null through to the builder.
    fun setPreferredAudioLanguage(language: String?) {
        language?.let {
            val trackSelectionParametersBuilder = trackSelector
                .buildUponParameters()
                .setPreferredAudioLanguage(it)
            trackSelector.setParameters(trackSelectionParametersBuilder.build())
        }
    }

    fun setPreferredTextLanguage(language: String?) {
        val trackSelectionParametersBuilder = trackSelector
            .buildUponParameters()
            .setPreferredTextLanguage(language)
        trackSelector.setParameters(trackSelectionParametersBuilder.build())
    }

    // Clears all lists and selected indices before scanning, so entries from earlier track sets do
    // not remain. When several groups of one type report a selected track, the group scanned last
    // sets the selected index. Empty groups and types other than audio, video and text are
    // skipped.
    fun buildTrackLists(tracks: Tracks) {
        textTracks.clear()
        audioTracks.clear()
        videoTracks.clear()

        selectedTextIndex = -1
        selectedAudioIndex = -1
        selectedVideoIndex = -1

        val resources = context.resources
        val nameProvider = LocalizedTrackNameProvider(resources)

        this.trackGroups = tracks.groups

        // A group's position in tracks.groups is stored as the first element of each track's index
        // pair; applyTrackOverride uses it to look the group up again.
        for ((index, group) in tracks.groups.withIndex()) {
            if (group.mediaTrackGroup.length > 0) {
                val trackType = group.type
                var selectedIndex = -1
                when (trackType) {
                    C.TRACK_TYPE_AUDIO -> {
                        selectedIndex = addTrackFormats(
                            group.mediaTrackGroup,
                            AUDIO_TYPE,
                            index,
                            nameProvider,
                            group,
                            audioTracks,
                            !TrackLanguageHelper.isAdaptiveAudioTrackSelectionEnabled()
                        )

                        if (-1 != selectedIndex) {
                            selectedAudioIndex = selectedIndex
                        }
                    }
                    C.TRACK_TYPE_VIDEO -> {
                        selectedIndex = addTrackFormats(
                            group.mediaTrackGroup,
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
                    C.TRACK_TYPE_TEXT -> {
                        selectedIndex = addTrackFormats(
                            group.mediaTrackGroup,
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

    // Appends the supported tracks of one group to tracks, which holds every group of that type
    // seen so far in this rebuild. It returns the position in tracks of the last selected track
    // added, or -1. With filterSameLanguage, the first track whose language is already listed ends
    // the scan and returns -1, even if a selected track was added earlier from this group.
    fun addTrackFormats(
        trackGroup: TrackGroup,
        labelId: String,
        groupIndex: Int,
        nameProvider: DefaultTrackNameProvider,
        groupInfo: Tracks.Group,
        tracks: MutableList<TrackInfo>,
        stopAfterSelected: Boolean = false,
        filterSameLanguage: Boolean = false
    ): Int {
        var selectedIndex = -1

        for (i in 0 until trackGroup.length) {
            val trackFormat = trackGroup.getFormat(i)

            if (!groupInfo.isTrackSupported(i)) {
                APLogger.debug(
                    TAG,
                    "Track $i $trackFormat is not supported"
                )
                continue
            }

            val language = trackFormat.language
            if (filterSameLanguage && language != null && tracks.any { it.language == language }) {
                APLogger.debug(
                    TAG,
                    "Track group $groupIndex was filtered out because filterSameLanguage flag is enabled"
                )
                return -1
            }

            // For example, track 0 of audio group 2 with format id "5" gets "audio:2:0:5", and
            // without a format id it gets "audio:2:0".
            val trackId = if (trackFormat.id.isNullOrEmpty()) "$labelId:$groupIndex:$i"
            else "$labelId:$groupIndex:$i:${trackFormat.id}"

            val index = Pair.create(groupIndex, i)

            // Label "Main" with provider name "English" gives "Main (English)"; a missing label
            // gives "English"; an empty provider name keeps "Main".
            var name = trackFormat.label
            val trackName = nameProvider.getTrackName(trackFormat)
            if (name != trackName) {
                name = if (name.isNullOrEmpty()) trackName
                else if (trackName.isNotEmpty()) "$name ($trackName)"
                else name
            }
            // A track whose final name already appears in the list is not added, so it cannot be
            // chosen or reported as selected.
            if (!tracks.any { it.title == name }) {
                if (groupInfo.isTrackSelected(i)) {
                    // Read before the add, so it is the position the new entry will take.
                    selectedIndex = tracks.size
                }
                tracks.add(TrackInfo(trackId, name, language, trackFormat.sampleMimeType, index))
                // For audio with single selection, scanning stops after the first added track once
                // the group reports true for isSelected.
                if (stopAfterSelected && groupInfo.isSelected) {
                    break
                }
            }
        }
        return selectedIndex
    }

    // Stores the flag and rebuilds the audio language preference list from it in one parameter
    // update.
    fun setPreferDeviceLanguage(enabled: Boolean) {
        preferDeviceLanguage = enabled

        val preferredLanguages = TrackLanguageHelper.getPreferredAudioLanguages(enabled)

        val trackSelectionParametersBuilder = trackSelector
            .buildUponParameters()
            .setPreferredAudioLanguages(*preferredLanguages.toTypedArray())

        trackSelector.setParameters(trackSelectionParametersBuilder.build())
    }

    // Ignored while an ad is playing, so the lists describe content tracks only. Otherwise the
    // lists are always rebuilt and the state pushed to the player. lastUpdateTime is set only on
    // the first event, which starts the canUpdateTracks window.
    override fun onTracksChanged(tracks: Tracks) {
        APLogger.debug(TAG, "onTracksChanged")

        if (player.isPlayingAd()) {
            APLogger.debug(TAG, "Player is playing Ad, ignoring onTracksChanged event")
            return
        }

        trackGroupCount = tracks.groups.size
        buildTrackLists(tracks)

        if (tracks != lastTracks) {
            val mappedTrackInfo = trackSelector.currentMappedTrackInfo
            if (mappedTrackInfo != null) {
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    APLogger.error(TAG, "Unsupported video track type")
                }
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    APLogger.error(TAG, "Unsupported audio track type")
                }
            }
            lastTracks = tracks
        }

        player.onTracksChanged(getTrackInfo())

        if (0L == lastUpdateTime) {
            lastUpdateTime = SystemClock.elapsedRealtime()
        }
    }

    // Only logs; a selection invalidation does not rebuild the track lists.
    override fun onTrackSelectionsInvalidated() {
        APLogger.debug(TAG, "onTrackSelectionsInvalidated")
    }

    // Without this registration onTracksChanged never runs and the track lists stay empty.
    fun attachToPlayer(exoplayer: ExoPlayer)
    {
        exoplayer.addListener(this)
    }

    companion object {
        const val TAG = "PlayerExo/TrackSelector"

        /**
         * Prefixes that begin every trackId built in addTrackFormats.
         */
        private const val VIDEO_TYPE = "video"
        private const val AUDIO_TYPE = "audio"
        private const val TEXT_TYPE = "text"
    }
}
