// Stand-in for ExoPlayer 2's TrackSelection (type only; stubs/, not the real library).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
