// Stand-in for the Google IMA ads integration (the ExoPlayer IMA extension is not served): the forwarder of ad events to the player. No ads play here, so nothing is ever forwarded.
package ads;

import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerSenderPlugin;
import com.calletro.quickbrickplayerplugin.api.VideoPlayerEvent;

import java.util.Map;

public abstract class AdEventForwarderBase {
    /** The player whose ads these are. */
    public AdEventForwarderBase(PlayerSenderPlugin player) {
    }

    /** One ad event, with what the ad tells of itself. */
    public abstract void onAdEvent(VideoPlayerEvent event, Map<String, Object> adInfo);
}
