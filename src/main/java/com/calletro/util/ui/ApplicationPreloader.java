/*
 * Shows a full-screen preload screen whose content preloadType selects: a web page, an animated
 * image or a streamed video. It can also play an intro video through a MediaPlayer drawn on the
 * video view's surface. A caller sets the type, URL, exposure time and listener, then calls
 * loadView or showIntro. The listener hears onPreloaderStart once content is showing and
 * onPreloaderFinish when closePreloader hides the view; the intro path reports
 * onIntroVideoFinished instead. One shared Timer enforces the web page's exposure time, and the
 * close button, load errors, video completion and the timer all converge on closePreloader.
 */
package com.calletro.util.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.model.APPreloadURLType;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ApplicationPreloader extends LinearLayout implements LifecycleObserver {

    /**
     * java.util.Timer runs this task on its own background thread, so closing is posted to the UI
     * thread. This requires the view's context to be an Activity, or the cast throws.
     */
    public class ExposureTimeoutTask extends TimerTask {
        @Override
        public void run() {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closePreloader();
                }
            });
        }
    }

    /**
     * Subviews
     */
    WebView webView;

    ImageView imageView;

    VideoView videoView;

    View closeButton;
    View loadingIndicator;

    /**
     * UI. we have 3 vars, webView, imageView and videoView.
     */
    APPreloadURLType preloadType;
    /**
     * The web page address or the video URI, depending on preloadType.
     */
    String preloadUrl;
    String preloadFallback;
    private WeakReference<LifecycleOwner> lifecycleOwnerWeakReference;

    /**
     * Measured in seconds; the web path schedules the timeout at exposureTime * 1000 ms.
     */
    int exposureTime;

    ExposureTimeoutTask closePreloader;

    /**
     * One Timer serves the whole view. closePreloader cancels it, and a cancelled Timer rejects
     * any later schedule call, so the timeout can be armed only while it is still live.
     */
    Timer timer = new Timer();

    /**
     * Delegate Relationship
     */
    PreloaderListener listener;

    public APPreloadURLType getPreloadType() {
        return preloadType;
    }

    public void setPreloadType(APPreloadURLType preloadType) {
        this.preloadType = preloadType;
    }

    public void setPreloadUrl(String preloadUrl) {
        this.preloadUrl = preloadUrl;
    }

    public void setPreloadFallback(String preloadFallback) {
        this.preloadFallback = preloadFallback;
    }

    public void setExposureTime(String exposureTimeString) {
        this.exposureTime = parseExposureTimeString(exposureTimeString);
    }

    /**
     * The listener is called without null checks on every path, so it must be set before loadView
     * or showIntro.
     */
    public void setListener(PreloaderListener listener) {
        this.listener = listener;
    }

    /****************
     *
     * analytics
     */
    HashMap<String,String> analyticsData = new HashMap<>();

    /*******************
     *
     * used for intro video
     * */
    private MediaPlayer player;

    public ApplicationPreloader(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater li = LayoutInflater.from(context);
        // Inflates the layout straight into this view, so the findViewById lookups below search
        // its children.
        li.inflate(OSUtil.getLayoutResourceIdentifier("app_preloader"),this,true);

        String locale =  CustomApplication.getApplicationLocaleString();

        String resourceIdentifier = "btn_close_right";

        // For the "he" and "ar" locales, the button on the left side is used instead of the right
        // one.
        if (locale != null && (locale.equals("he") || locale.equals("ar"))) {
            resourceIdentifier = "btn_close_left";
        }

        /**
         * Close button init
         */
        closeButton = findViewById(OSUtil.getResourceId(resourceIdentifier));
        closeButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // closePreloader cancels the timer as well; a second cancel on a Timer has no
                // effect.
                if (timer != null) {
                    timer.cancel();
                }
                closePreloader();
            }
        });

        /**
         * Loading indicator
         */
        loadingIndicator = findViewById(OSUtil.getResourceId("preloading_indicator"));
    }

    /**
     * A null or empty string yields the default of 6 seconds. Otherwise Integer.parseInt applies,
     * so "10" gives 10 (a 10000 ms timeout), while a non-numeric string such as "abc" throws
     * NumberFormatException.
     */
    private int parseExposureTimeString(String string) {
        if (string == null || string.length() == 0) {
            return 6;
        } else {
            int exposureTime = Integer.parseInt(string);
            return exposureTime;
        }
    }

    /**
     * Checks webView, then imageView, then videoView, and handles only the first one that is
     * non-null. The WebView is also destroyed, because showWeb always creates a fresh one.
     */
    private void prepareSubviewsForReuse() {
        if (webView != null) {
            webView.setVisibility(GONE);
            webView.destroy();
        }
        else if (imageView != null) {
            imageView.setVisibility(GONE);
        }
        else if (videoView != null) {
            videoView.setVisibility(GONE);
        }
    }

    /*************************
     *************************
     * Entry point *
     ***********************
     */
    public void loadView() {
        // A null or unrecognised preloadType does nothing. None sends onPreloaderStart and then
        // onPreloaderFinish at once, with no content shown.
        if (APPreloadURLType.Web.equals(preloadType)) {
            showWeb();
        } else if (APPreloadURLType.Image.equals(preloadType)) {
            showImage();
        } else if (APPreloadURLType.Video.equals(preloadType)) {
            showVideo();
        } else if (APPreloadURLType.None.equals(preloadType)) {
            listener.onPreloaderStart();
            setVisibility(GONE);
            closePreloader();
        }
    }


    /**
     * WEBVIEW - 1
     */
    public void showWeb() {
        prepareSubviewsForReuse();
        FrameLayout webContainer = findViewById(OSUtil.getResourceId("preloader_web"));
        // A new WebView is built on the application context from AppContext and added to the
        // preloader_web container on each call.
        webView = new WebView(AppContext.get());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(webView);

        this.setVisibility(View.VISIBLE);
        webContainer.setVisibility(View.VISIBLE);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);

        // When the zoomOutPreloaderWebview property is true, the page is fitted to the view width
        // and starts at 50% scale.
        if (AppData.getBooleanProperty("zoomOutPreloaderWebview")) {
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);
            webView.setInitialScale(50);
        }

        webView.setWebViewClient(new WebViewClient() {

            // These flags belong to this client instance, so they reset with each showWeb call.
            boolean pageLoaded = false;
            boolean loadFailed = false;

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error cancels the timer before closing, so no timeout is left pending.
                loadFailed = true;
                timer.cancel();
                closePreloader();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can still arrive after an error. Returning early keeps start,
                // analytics and the timer from firing for a preloader that is already closed.
                if (loadFailed) {
                    return;
                }
                AnalyticsAgentUtil.logEvent("Application Preload Viewed", analyticsData);
                listener.onPreloaderStart();
                // With the default exposure of 6 seconds, the preloader closes itself 6000 ms
                // after the page finishes loading, unless the close button or an error closes it
                // first.
                timer.schedule(new ExposureTimeoutTask(),exposureTime * 1000);
                closeButton.setVisibility(View.VISIBLE);
                pageLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Once the first page has loaded, returning true blocks the WebView from following
                // links. Before that, redirects during the initial load go through.
                if (pageLoaded){
                    return true;
                }
                return false;
            }
        });

        webView.loadUrl(preloadUrl);
    }

    /**
     * image -2
     */
    public void showImage() {
        prepareSubviewsForReuse();

        // Unlike the web and video paths, this path changes no visibility and never notifies the
        // listener.
        imageView = findViewById(OSUtil.getResourceId("preloader_image"));
        imageView.setImageResource(OSUtil.getDrawableResourceIdentifier("image_loading"));

        // The cast requires the image_loading drawable to be an animation list, or it throws
        // ClassCastException.
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
        frameAnimation.start();
    }

    /*******
     * video - 3
     */
    public void showVideo() {
        prepareSubviewsForReuse();

        // No exposure timer applies here; the preloader closes when playback completes, or through
        // the close button.
        videoView = findViewById(OSUtil.getResourceId("preloader_video"));
        this.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        Uri videoUri = Uri.parse(preloadUrl);
        videoView.setVideoURI(videoUri);

        // The indicator stays visible until the video is prepared, which is also when
        // onPreloaderStart and the analytics event fire.
        loadingIndicator.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                loadingIndicator.setVisibility(View.GONE);
                listener.onPreloaderStart();
                AnalyticsAgentUtil.logEvent("Application Preload Viewed", analyticsData);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                closePreloader();
            }
        });

        videoView.start();
    }

    public void showIntro(Uri videoUri, @NonNull LifecycleOwner lifecycleOwner) {
        // Registering as an observer makes ON_PAUSE call releasePlayer. The weak reference does
        // not keep the owner reachable; it is used only to unregister later.
        this.lifecycleOwnerWeakReference = new WeakReference<>(lifecycleOwner);
        lifecycleOwner.getLifecycle().addObserver(this);

        prepareSubviewsForReuse();

        videoView = findViewById(OSUtil.getResourceId("preloader_video"));

        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // MediaPlayer.create returns null when the video cannot be prepared. In that case
                // the callback unregisters itself and reports the intro as finished at once.
                player = MediaPlayer.create(videoView.getContext(), videoUri);
                if (player == null) {
                    videoView.getHolder().removeCallback(this);
                    listener.onIntroVideoFinished();
                    Log.d(this.getClass().getSimpleName(), "couldn't play intro video");
                }
                else {
                    player.setDisplay(holder);
                    player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    // Completion hides the view, but the error path does not; both paths go
                    // through finishIntro.
                    player.setOnCompletionListener(mp -> onIntroCompleted(mp));
                    player.setOnErrorListener((mp, what, extra) -> onIntroError(mp, what, extra));
                    player.start();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }

            private void onIntroCompleted(MediaPlayer mp) {
                videoView.getHolder().removeCallback(this);

                setVisibility(View.GONE);
                finishIntro();
            }

            private boolean onIntroError(MediaPlayer mp, int what, int extra) {
                videoView.getHolder().removeCallback(this);

                finishIntro();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }

            private void finishIntro() {
                // The owner may already have been collected, so it is only unregistered if still
                // reachable.
                if (lifecycleOwnerWeakReference != null && lifecycleOwnerWeakReference.get() != null) {
                    lifecycleOwnerWeakReference.get().getLifecycle().removeObserver(ApplicationPreloader.this);
                }

                releasePlayer();

                listener.onIntroVideoFinished();
            }
        });

        // Making the video view visible lets its surface be created, which triggers surfaceCreated
        // and starts playback.
        this.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void releasePlayer() {
        if (videoView != null) {
            videoView.stopPlayback();
        }

        if (player != null) {
            player.release();
            player = null;
        }
    }

    /*******************
     ******************
     *
     * close preloader *
     *
     ******************
     */
    public void closePreloader() {
        // Every close path ends here: the timer is cancelled, the view is hidden and
        // onPreloaderFinish is sent. The timer cannot be rearmed afterwards.
        timer.cancel();
        this.setVisibility(GONE);
        listener.onPreloaderFinish();
    }
}
