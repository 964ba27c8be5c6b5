/*
 * Defines what the player view, the player module and the background notification expect of a
 * player. A view attaches itself together with a listener that receives ExoPlayer's events plus
 * extra state, progress, track, ad and seek callbacks, and it detaches when done. Because the
 * interface extends the entry provider, any player can be passed straight to the notification
 * helper, which builds its title and summary from the entry.
 */
package com.calletro.quickbrickplayerplugin.api;

import androidx.annotation.Nullable;

import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerSenderPlugin;
import com.calletro.quickbrickplayerplugin.playerexo.utility.NotificationMediaControlsHelper;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Map;

import app.player.tracks.PlayerTracksState;

/**
 * The player that the player view shows and the player module commands. Times are in
 * milliseconds. Its entry comes from {@link NotificationMediaControlsHelper.IEntryProvider}.
 */
public interface IPlayer extends NotificationMediaControlsHelper.IEntryProvider {

    /**
     * Four states named after ExoPlayer's idle, buffering, ready and ended states, reported to
     * listeners together with play-when-ready.
     */
    enum PlayerState {
        IDLE,
        BUFFERING,
        READY,
        ENDED
    }

    /**
     * What the attached view hears from the player, besides ExoPlayer's own events.
     */
    interface CombinedEventListener extends Player.Listener {
        void onPlayerStateChanged(boolean playWhenReady, PlayerState state);

        void onTracksChanged(PlayerTracksState tracksState);

        /**
         * One progress tick carries the position, buffered amount, seekable amount and duration in
         * milliseconds, plus whether the window is live.
         */
        void onProgressUpdate(long position, long buffered, long seekable, long duration, boolean isLive);

        void sendAdEvent(VideoPlayerEvent event, Map<String, Object> adInfo, long position);

        void sendSeekProcessed(long position, long duration, long seekable, boolean isLive);

        /**
         * Reports both the starting and the target position, so a listener can tell which way and
         * how far the seek goes.
         */
        void onSeekStarted(long from, long to, long duration, long seekable, boolean isLive);
    }

    /**
     * A listener given here receives both ExoPlayer's Player.Listener events and the extra
     * callbacks above.
     */
    void attach(PlayerView view, CombinedEventListener listener);

    void detach(PlayerView view);

    void open(Map<String, Object> entry);

    void play();

    void pause();

    void stop();

    void release();

    void seekTo(long timeMs);

    void ff(long countTimeMillis);

    void rw(long countTimeMillis);

    long getContentDuration();

    long getCurrentPosition();

    long getContentPosition();

    long getContentSeekableDuration();

    long getDuration();

    long getBufferedPosition();

    long getSeekableDuration();

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    boolean isCurrentWindowLive();

    boolean isPlaying();

    /** True while the player has no media prepared (ExoPlayer's STATE_IDLE): before an open, or after an error. */
    boolean isIdle();

    boolean isPlayingAd();

    boolean isSeeking();

    /**
     * Returns this player as the PlayerSenderPlugin that the player-dependent plugins receive.
     */
    PlayerSenderPlugin getSenderPluginAdapter();

    PlayerTracksState getTracksState();

    /**
     * May return null, so callers must check before reading the format.
     */
    @Nullable
    Format getVideoFormat();

    double getSleepTimerEnd();

    void startSleepTimer(double time);

    void cancelSleepTimer();

    void selectAudioTrackById(String trackId);

    void selectTextTrackById(@Nullable String trackId);

    void selectVideoTrackById(@Nullable String trackId);

    void setAudioLanguage(@Nullable String language);

    void setTextLanguage(@Nullable String language);

    void setAutoplay(boolean autoplay);

    void setMuted(boolean muted);

    void setUserAgent(String userAgent);

    void setVideoRate(float rate);

    void enableAutoAudioTrackSelection(boolean enabled);

    void enableLiveCatchUp(boolean enabled);

    void enableLiveSeeking(boolean enabled);

    void enableNowPlaying(boolean enabled);

    void enableSubtitles(boolean enabled);

    boolean canPlayInBackground();
}
