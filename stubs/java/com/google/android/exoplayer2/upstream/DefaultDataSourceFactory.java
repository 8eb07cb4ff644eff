// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (stubs/, not the real library).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * It has no createDataSource, unlike the library's factory, so its arguments are only stored.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener<? super DataSource> listener) {
        this.context = context;
        this.userAgent = userAgent;
        this.listener = listener;
    }
}
