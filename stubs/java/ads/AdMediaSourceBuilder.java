// Stand-in for the Google IMA ads integration (the ExoPlayer IMA extension is not served): it would wrap the content in an ads media source for the entry's ads; with no ad server, the content plays as it is.
package ads;

import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.Map;

public final class AdMediaSourceBuilder {
    private AdMediaSourceBuilder() {
    }

    public static MediaSource build(MediaSource source, Map<String, Object> entry, ExoPlayer player, ViewGroup adContainer,
                                    AdEventForwarderBase forwarder, boolean reuse) {
        return source;
    }
}
