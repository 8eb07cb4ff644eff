// Stand-in for ExoPlayer 2's TrackSelector (type only; stubs/, not the real library).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
