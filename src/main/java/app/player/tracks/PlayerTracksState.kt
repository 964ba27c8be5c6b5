/*
 * Holds the audio, text and video track lists with a selection index for each.
 */
package app.player.tracks

data class PlayerTracksState(
    var listAudio: MutableList<TrackInfo>,
    var listText: MutableList<TrackInfo>,
    var listVideo: MutableList<TrackInfo>,


    var audioSelection: Int,
    var textSelection: Int,
    var videoSelection: Int
)
