/*
 * Plays a Vimeo video full screen in its own screen. The link from the intent is turned into an
 * API path, and the video's download files are fetched from the cache first and then from the
 * network. The chosen file's URL then feeds an ExoPlayer shown in a PlayerView. The URL is kept in
 * streamURL, which both the fetch callbacks and onResume read, so the player is built by whichever
 * of them runs while the screen is resumed. releasePlayer saves the window, position and play flag
 * before freeing the player, and initializePlayer seeks back to them, so playback continues after
 * a pause or stop.
 */
package com.dravivo.carrefour.util;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravivo.carrefour.R;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.vimeo.networking.VimeoClient;
import com.vimeo.networking.callbacks.ModelCallback;
import com.vimeo.networking.model.Video;
import com.vimeo.networking.model.VideoFile;
import com.vimeo.networking.model.error.VimeoError;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.CacheControl;

/**
 * @description Activity Class for Playing Normal video, from the given Vimeo video url
 */
public class VideoPlayerActivity extends AppCompatActivity {
    public static final String TAG = "vimeo";
    /**
     * The activity itself; the casts to Activity in the orientation methods depend on this.
     */
    private Context mContext = VideoPlayerActivity.this;
    /**
     * Key of the string extra holding the link; getVideoUriFromLink accepts only a whole string of
     * the form http(s)://vimeo.com/<digits>.
     */
    public final static String VIDEO_URL = "video_url";
    private PlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Together with currentWindow and playbackPosition, carries playback state across a release:
     * releasePlayer writes it and initializePlayer reads it, and true/0/0 starts a fresh video
     * from the beginning.
     */
    private boolean playWhenReady = true;
    /**
     * Stays null until a fetch yields a usable link; onResume uses it to decide whether a player
     * can be built.
     */
    private String streamURL = null;
    private int currentWindow = 0;
    private long playbackPosition = 0;
    private ProgressBar loading;
    /**
     * Orientation from the resource configuration at creation time.
     */
    private int initialOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        String videoUrl = intent.getStringExtra(VIDEO_URL);
        initialOrientation = mContext.getResources().getConfiguration().orientation;
        playerView = findViewById(R.id.video_view);

        // The toolbar is part of the player view's layout, so it is looked up inside that view.
        Toolbar toolbar = playerView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        toolbar.inflateMenu(R.menu.player_menu);
        toolbar.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.rotate) {
                changeOrientation();
            }
            // Returning false leaves the click unconsumed, so other handlers still see it.
            return false;
        });
        loading = findViewById(R.id.loading);
        // The fetch is asynchronous: onCreate returns before any URL is known, and the player is
        // built later by the callback or by onResume.
        loadVideoData(videoUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a player exists, it is just resumed. If it was released, or the fetch came back while
        // the screen was away, a new one is built from the known URL and picks up from the saved
        // position. If the URL is still null, the fetch is pending and its callback will build the
        // player.
        if (streamURL != null && player != null) {
            startPlayer();
        } else if (streamURL != null) {
            initializePlayer(streamURL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Up to API 23 the player is freed on pause. From API 24 a paused activity can still be
        // visible in multi-window mode, so release waits for onStop.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * Each call creates a new player and assigns it to player. Track selection adapts to measured
     * bandwidth, and the media is read as one progressive file from streamingUrl.
     */
    private void initializePlayer(String streamingUrl) {

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(mContext), trackSelector, new DefaultLoadControl());
        playerView.setPlayer(player);

        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory defaultDataSourceFactory = new DefaultDataSourceFactory(mContext,
                Util.getUserAgent(mContext, "Exo2"), defaultBandwidthMeter);
        Uri videoUri = Uri.parse(streamingUrl);
        // An extractor source reads a single container file, such as the downloaded MP4 link,
        // rather than an adaptive streaming manifest.
        MediaSource videoSource = new ExtractorMediaSource.Factory(
                defaultDataSourceFactory).createMediaSource(videoUri);

        player.prepare(videoSource);
        // Restores the saved play flag; on the first build it is true, so the video starts by
        // itself.
        player.setPlayWhenReady(playWhenReady);

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner is shown while buffering and hidden once ready; ENDED and IDLE leave
                // it as it was.
                switch (playbackState) {
                    case Player.STATE_READY: {
                        loading.setVisibility(View.GONE);
                        break;
                    }
                    case Player.STATE_BUFFERING: {
                        loading.setVisibility(View.VISIBLE);
                        break;
                    }
                    case Player.STATE_ENDED: {

                        break;
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        // Jumps back to the state saved by releasePlayer. For example, a release at 42000 ms in
        // window 0 makes the new player seek to window 0 at 42000 ms.
        player.seekTo(currentWindow, playbackPosition);
        Log.d(TAG, "CurrentWindow: " + currentWindow + " PlayPosition: " + playbackPosition);
        // With resetPosition and resetState both false, preparing keeps the seek just requested
        // instead of going back to the start.
        player.prepare(videoSource, false, false);
    }

    private void releasePlayer() {
        if (player != null) {
            // The state is read before release because the player can no longer be queried
            // afterwards; setting player to null then tells onResume to build a new one.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    private void startPlayer() {
        // Sets playback to true regardless of the saved playWhenReady.
        player.setPlayWhenReady(true);
    }

    private void changeOrientation() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        // Requests the opposite of the current configuration: portrait becomes landscape, and
        // anything else (landscape or undefined) becomes portrait; the request stays fixed until
        // changed again.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void resetOrientation() {
        ((Activity) mContext).setRequestedOrientation(initialOrientation);
    }

    /**
     * Loads Video Data for the video with the given link.
     *
     * @param videoLink
     */
    private void loadVideoData(String videoLink) {
        // The cached response is tried first; any failure there falls back to a network request.
        // Only the listed fields are requested. getDownloadLink reads download.link and
        // download.quality, so they must stay in the list.
        String uriPath = getVideoUriFromLink(videoLink);
        // uriPath is null when the link did not match the expected Vimeo form.
        if (uriPath != null) {
            VimeoClient.getInstance().fetchContent(uriPath, CacheControl.FORCE_CACHE, new ModelCallback<Video>(Video.class) {
                @Override
                public void success(Video video) {
                    // Null here means the response has no hd or sd download file.
                    streamURL = getDownloadLink(video);
                    if (streamURL != null) {
                        // Away from the front, the player is left for onResume to build.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                            initializePlayer(streamURL);
                    } else {
                        Toast.makeText(mContext, "This video is being uploaded, please try again after sometime", Toast.LENGTH_LONG).show();
                        Log.d(TAG, "VideoPlayer: This video is being uploaded, no Streaming link yet");
                        finish();
                    }
                }

                @Override
                public void failure(VimeoError error) {
                    Log.e(TAG, "Network Error! unable to load the video data");
                    // Retries the same path and field list, bypassing the cache.
                    VimeoClient.getInstance().fetchContent(uriPath, CacheControl.FORCE_NETWORK, new ModelCallback<Video>(Video.class) {
                        @Override
                        public void success(Video video) {
                            streamURL = getDownloadLink(video);
                            if (streamURL != null) {
                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                                    initializePlayer(streamURL);
                            } else {
                                Toast.makeText(mContext, "This video is being uploaded, please try again after sometime", Toast.LENGTH_LONG).show();
                                Log.d(TAG, "VideoPlayer: This video is being uploaded, no Streaming link yet");

                            }
                        }

                        @Override
                        public void failure(VimeoError error) {
                            Log.e(TAG, "Network Error! unable to load the video data");
                            Toast.makeText(mContext, "Network error", Toast.LENGTH_LONG).show();
                        }
                    }, "uri,link,download.link,download.quality");

                }
            }, "uri,link,download.link,download.quality");
        } else {
            Log.e(TAG, "Invalid Video URI. Check the url passed");
            Log.e(TAG, "Video URI Err: unable to generate uri URL: " + videoLink);
            finish();
        }
    }

    private String getVideoUriFromLink(String videoLink) {
        // matches() requires the whole string to fit, so a trailing slash, a query or extra path
        // segments make the link fail.
        Pattern pattern = Pattern.compile("\\b(https?|http)://vimeo.com/[0-9]+");
        Matcher matcher = pattern.matcher(videoLink);
        if (matcher.matches()) {
            String[] linkArray = videoLink.split("/");
            if (linkArray.length > 1) {
                return "/videos/" + linkArray[linkArray.length - 1];
            }
        } else {
            Log.e(TAG, "Unable to find Vimeo Video URI in the given link");
        }
        return null;
    }

    /**
     * Picks the playback file from the download list: the first hd file wins at once, otherwise
     * the last sd file seen is used, and a null or empty list, or one with neither quality, yields
     * null.
     */
    private String getDownloadLink(Video video) {
        ArrayList<VideoFile> fileList = video.download;
        if (fileList != null && !fileList.isEmpty()) {
            VideoFile sdFile = null;
            for (VideoFile videoFile : fileList) {
                // For [sd A, mobile B, hd C] the result is C's link; for [sd A, sd B] it is B's,
                // because a later sd replaces an earlier one.
                if (videoFile.getQuality().toString().equals("hd")) {
                    return videoFile.getLink();
                } else if (videoFile.getQuality().toString().equals("sd")) {
                    sdFile = videoFile;
                } else {
                    Log.d(TAG, "Nope: " + videoFile.getQuality());
                }

            }
            if (sdFile != null) {
                return sdFile.getLink();
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the screen explicitly after the default back handling.
        finish();
    }
}
