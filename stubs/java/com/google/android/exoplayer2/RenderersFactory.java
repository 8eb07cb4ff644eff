// Stand-in for ExoPlayer 2's RenderersFactory (type only; stubs/, not the real library).
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
