// Stand-in for ExoPlayer 2's MediaSource (type only; stubs/, not the real library).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
