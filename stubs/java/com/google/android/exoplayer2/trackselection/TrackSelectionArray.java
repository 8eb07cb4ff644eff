// Stand-in for ExoPlayer 2's TrackSelectionArray (type only; stubs/, not the real library).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
