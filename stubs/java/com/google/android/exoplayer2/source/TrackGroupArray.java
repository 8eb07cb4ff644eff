// Stand-in for ExoPlayer 2's TrackGroupArray (type only; stubs/, not the real library).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
