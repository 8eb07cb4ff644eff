// Stand-in for ExoPlayer 2's DefaultLoadControl (stubs/, not the real library).
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
