// Stand-in for ExoPlayer 2's DefaultBandwidthMeter: both a BandwidthMeter and a TransferListener (stubs/, not the real library).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
