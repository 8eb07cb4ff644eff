package com.dravivo.carrefour.home;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Copy of a frame animation that reports its start and, once all frames have played, its end.
 */
public abstract class HomeIconAnimation extends AnimationDrawable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int totalDuration = 0;

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            onAnimationFinish();
        }
    };

    /**
     * Copies the frames, their durations and the one-shot flag of source.
     */
    public HomeIconAnimation(AnimationDrawable source) {
        for (int i = 0; i < source.getNumberOfFrames(); i++) {
            addFrame(source.getFrame(i), source.getDuration(i));
            totalDuration += source.getDuration(i);
        }
        setOneShot(source.isOneShot());
    }

    /**
     * Starts the frames, calls onAnimationStart() and schedules onAnimationFinish() after one
     * pass through all frames. Starting a running animation does nothing.
     */
    @Override
    public void start() {
        if (isRunning()) {
            return;
        }
        super.start();
        onAnimationStart();
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable, totalDuration);
    }

    /**
     * Stops the frames; a finish that has not been reported yet is dropped.
     */
    @Override
    public void stop() {
        handler.removeCallbacks(finishRunnable);
        super.stop();
    }

    public abstract void onAnimationStart();

    public abstract void onAnimationFinish();
}
