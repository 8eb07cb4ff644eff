// Stand-in for ExoPlayer 2's SimpleExoPlayer: keeps player state (IDLE -> BUFFERING -> READY on prepare) and tells listeners on the main thread; plays nothing (stubs/, not the real library).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int windowIndex;
    private long position;
    private boolean released;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        if (resetPosition) {
            windowIndex = 0;
            position = 0;
        }
        setState(STATE_BUFFERING);
        // No media is read: READY follows one main-thread turn later, while the real player gets
        // there only after loading the source.
        mainHandler.post(() -> {
            if (!released && playbackState == STATE_BUFFERING) {
                setState(STATE_READY);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.position = Math.max(0, positionMs);
    }

    /**
     * Position changes only on seekTo and prepare, and unlike the real player it does not advance
     * during playback.
     */
    public long getCurrentPosition() {
        return position;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public void release() {
        released = true;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void setState(int state) {
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        boolean ready = playWhenReady;
        int state = playbackState;
        List<EventListener> targets = new ArrayList<>(listeners);
        mainHandler.post(() -> {
            for (EventListener listener : targets) {
                if (!released && listeners.contains(listener)) {
                    listener.onPlayerStateChanged(ready, state);
                }
            }
        });
    }
}
