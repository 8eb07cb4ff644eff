// Stand-in for ExoPlayer 2's DataSource (type only; stubs/, not the real library).
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
