/*
 * Plays a Vimeo video in a full-screen dialog over the hosting activity. onCreate reads the link
 * from the arguments and starts the fetch: the cache first, then the network. The chosen download
 * URL is stored in streamURL, and the player is built by the fetch callback when the fragment is
 * resumed, or by onResume otherwise. releasePlayer saves the position and play flag, and
 * initializePlayer seeks back to them. The toolbar closes the dialog or toggles the host
 * activity's orientation, and onDestroyView puts back the orientation the host had requested when
 * the dialog was created.
 */
package com.dravivo.carrefour.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * @description Dialog Fragment for Playing Normal video, from the given Vimeo video url
 */
public class VideoPlayerDialogFragment extends DialogFragment {
    public static final String TAG = "vimeo";
    /**
     * Argument key for the link; only a whole http(s)://vimeo.com/<digits> string passes
     * getVideoUriFromLink.
     */
    public final static String VIDEO_URL = "video_url";
    /**
     * The hosting activity, set in onCreate; it is cast to Activity for the orientation requests
     * and used for toasts and the player.
     */
    private Context mContext;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * With currentWindow and playbackPosition, holds the playback state written by releasePlayer
     * and read by initializePlayer; true/0/0 starts fresh from the beginning.
     */
    private boolean playWhenReady = true;
    /**
     * Null until a fetch returns a usable link; onResume checks it before building a player.
     */
    private String streamURL = null;
    private int currentWindow = 0;
    private long playbackPosition = 0;
    private ProgressBar loading;
    /**
     * The host's requested orientation, restored in onDestroyView.
     */
    private int initialOrientation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.VideoPlayerDialogStyle);
        // getString with a null default yields null when the key is absent.
        String videoUrl = getArguments().getString(VIDEO_URL, null);
        mContext = getActivity();
        // The host's requested orientation, taken before any rotate request and restored in
        // onDestroyView.
        initialOrientation = ((Activity) mContext).getRequestedOrientation();

        // Starts before any view exists; the callbacks wait for isResumed, and by that point
        // onCreateView has set playerView and loading.
        loadVideoData(videoUrl);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "OnCreateView");
        View view = getActivity().getLayoutInflater().inflate(R.layout.video_player_dialog_layout, container, false);
        playerView = view.findViewById(R.id.video_view);
        // The toolbar lives inside the player view's layout, so it is found there.
        Toolbar toolbar = playerView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(v -> {
            dismiss();
        });
        toolbar.inflateMenu(R.menu.player_menu);
        toolbar.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.rotate) {
                changeOrientation();
            }
            // Returning false leaves the click unconsumed.
            return false;
        });
        loading = view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Makes the dialog window fill the screen; this is done in onStart because the dialog
            // window exists by then.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Stops the screen from turning off while the dialog is showing.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes an existing player, builds one from the saved position when it was released or
        // the fetch came back while the dialog was away, or waits for the pending fetch when the
        // URL is still null.
        if (streamURL != null && player != null) {
            startPlayer();
        } else if (streamURL != null) {
            initializePlayer(streamURL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Up to API 23 the player is freed on pause. From API 24 a paused screen can remain
        // visible in multi-window mode, so release is deferred to onStop.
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

    @Override
    public void onDestroyView() {
        // Restores the orientation before the view goes away, undoing any rotate request made from
        // the toolbar.
        resetOrientation();
        super.onDestroyView();
    }

    /**
     * Creates a new player on each call and stores it in player, using bandwidth-adaptive track
     * selection. The URL is read as one progressive file through an extractor source.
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
        MediaSource videoSource = new ExtractorMediaSource.Factory(
                defaultDataSourceFactory).createMediaSource(videoUri);

        player.prepare(videoSource);
        // Uses the saved play flag, which is true on the first build.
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
                // Buffering shows the spinner and ready hides it; ENDED and IDLE change nothing.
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
        // Resumes at the point saved by releasePlayer. For example, window 0 at 42000 ms before a
        // stop gives a seek to window 0 at 42000 ms.
        player.seekTo(currentWindow, playbackPosition);
        Log.d(TAG, "CurrentWindow: " + currentWindow + " PlayPosition: " + playbackPosition);
        // Preparing with resetPosition and resetState false keeps the seek above rather than
        // restarting at zero.
        player.prepare(videoSource, false, false);
    }

    private void releasePlayer() {
        if (player != null) {
            // The state is captured before release because a released player cannot be asked; the
            // null then makes onResume rebuild.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    private void startPlayer() {
        // Plays regardless of the saved play flag.
        player.setPlayWhenReady(true);
    }

    private void changeOrientation() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        // Flips between orientations: portrait goes to landscape, and any other value goes to
        // portrait.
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
        // Cache only first, then network on any failure. download.link and download.quality must
        // stay in the field list because getDownloadLink reads them.
        String uriPath = getVideoUriFromLink(videoLink);
        // A null path means the link failed the pattern, so the dialog is dismissed.
        if (uriPath != null) {
            VimeoClient.getInstance().fetchContent(uriPath, CacheControl.FORCE_CACHE, new ModelCallback<Video>(Video.class) {
                @Override
                public void success(Video video) {
                    // Null when the response lists no hd or sd download.
                    streamURL = getDownloadLink(video);
                    if (streamURL != null) {
                        // Away from the front, the player is left for onResume to build.
                        if (isResumed())
                            initializePlayer(streamURL);
                    } else {
                        Toast.makeText(mContext, "This video is being uploaded, please try again after sometime", Toast.LENGTH_LONG).show();
                        Log.d(TAG, "VideoPlayer: This video is being uploaded, no Streaming link yet");
                        // With no playable file yet, the dialog closes after the toast.
                        dismiss();
                    }
                }

                @Override
                public void failure(VimeoError error) {
                    // Same path and field list, this time skipping the cache.
                    VimeoClient.getInstance().fetchContent(uriPath, CacheControl.FORCE_NETWORK, new ModelCallback<Video>(Video.class) {
                        @Override
                        public void success(Video video) {
                            streamURL = getDownloadLink(video);
                            if (streamURL != null) {
                                if (isResumed())
                                    initializePlayer(streamURL);
                            } else {
                                Toast.makeText(mContext, "This video is being uploaded, please try again after sometime", Toast.LENGTH_LONG).show();
                                Log.d(TAG, "VideoPlayer: This video is being uploaded, no Streaming link yet");
                                dismiss();
                            }
                        }

                        @Override
                        public void failure(VimeoError error) {
                            Log.e(TAG, "Network Error! unable to load the video data");
                            Toast.makeText(mContext, "Network error", Toast.LENGTH_LONG).show();
                            // Both fetches failed, so the dialog closes after the toast.
                            dismiss();
                        }
                    }, "uri,link,download.link,download.quality");

                }
            }, "uri,link,download.link,download.quality");
        } else {
            Log.e(TAG, "Invalid Video URI. Check the url passed");
            Log.e(TAG, "Video URI Err: unable to generate uri URL: " + videoLink);
            dismiss();
        }
    }

    private String getVideoUriFromLink(String videoLink) {
        // The whole link must match, so trailing slashes, queries or extra path segments are
        // rejected.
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
     * Returns the first hd file's link at once, or else the last sd file seen; a null or empty
     * list, or one without either quality, gives null.
     */
    private String getDownloadLink(Video video) {
        ArrayList<VideoFile> fileList = video.download;
        if (fileList != null && !fileList.isEmpty()) {
            VideoFile sdFile = null;
            for (VideoFile videoFile : fileList) {
                // [sd A, hd B] yields B; [sd A, sd C] yields C, since each sd replaces the one
                // before.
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
}
