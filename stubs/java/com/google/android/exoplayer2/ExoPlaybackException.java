// Stand-in for ExoPlayer 2's ExoPlaybackException (stubs/, not the real library).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
