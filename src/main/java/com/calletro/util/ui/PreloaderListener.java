package com.calletro.util.ui;

/**
 * Told when the preloader starts showing, when it closes and when its intro video ends.
 */
public interface PreloaderListener {
    void onPreloaderStart();

    void onPreloaderFinish();

    void onIntroVideoFinished();
}
