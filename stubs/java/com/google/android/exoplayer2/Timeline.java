// Stand-in for ExoPlayer 2's Timeline (type only; stubs/, not the real library).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
