// Stand-in for React Native's FpsView: a small overlay that shows, while attached, how many frames its window draws per second.
package com.facebook.react.devsupport;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;

import java.util.Locale;

public class FpsView extends FrameLayout {
    private static final long UPDATE_INTERVAL_MS = 500;

    private final TextView textView;
    private int framesDrawn;
    private long windowStartMillis;
    // Draws are counted rather than Choreographer frames, so an idle window does not keep the main looper busy.
    private final ViewTreeObserver.OnDrawListener drawListener = () -> framesDrawn++;
    private final Runnable updateText = this::updateText;

    public FpsView(ReactContext reactContext) {
        super(reactContext);
        textView = new TextView(reactContext);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0x90000000);
        textView.setText("-- FPS");
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        framesDrawn = 0;
        windowStartMillis = SystemClock.uptimeMillis();
        getViewTreeObserver().addOnDrawListener(drawListener);
        postDelayed(updateText, UPDATE_INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updateText);
        getViewTreeObserver().removeOnDrawListener(drawListener);
        super.onDetachedFromWindow();
    }

    /**
     * This shows one rate. React Native's overlay also shows dropped frames, stutters and a
     * JavaScript rate.
     */
    private void updateText() {
        long now = SystemClock.uptimeMillis();
        long elapsed = Math.max(1, now - windowStartMillis);
        textView.setText(String.format(Locale.US, "%.1f FPS", framesDrawn * 1000.0 / elapsed));
        framesDrawn = 0;
        windowStartMillis = now;
        postDelayed(updateText, UPDATE_INTERVAL_MS);
    }
}
