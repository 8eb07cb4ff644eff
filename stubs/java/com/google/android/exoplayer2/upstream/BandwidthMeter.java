// Stand-in for ExoPlayer 2's BandwidthMeter (type only; stubs/, not the real library).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
