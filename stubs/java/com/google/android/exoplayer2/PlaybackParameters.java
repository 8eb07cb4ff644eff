// Stand-in for ExoPlayer 2's PlaybackParameters (type only; stubs/, not the real library).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
