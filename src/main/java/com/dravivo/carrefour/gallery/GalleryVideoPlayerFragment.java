/*
 * Creating the view starts loadVideoData, which ends by storing a playable URL in streamURL and
 * calling initializePlayer. Vimeo lookups answer asynchronously, trying the cache first and then
 * the network. The lifecycle callbacks release the player, keeping its window, position and play
 * flag, and onResume rebuilds it from streamURL. Playback runs only while the pager reports the
 * page as visible through setUserVisibleHint. When the view is destroyed, the host's orientation
 * request is reset to follow the sensor.
 */
package com.dravivo.carrefour.gallery;

import com.dravivo.carrefour.api.AppConfig;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.regex.Pattern;

import okhttp3.CacheControl;

/**
 * Plays one video page. A vimeo.com/<digits> link is resolved through the Vimeo API to a download
 * link; any other value is played as a path under the app media folder, or the admin folder when
 * the admin flag is 1.
 */
public class GalleryVideoPlayerFragment extends Fragment{
    private static final String ARG_VIDEO_URL = "video_url";
    private static final String ARG_ADMIN = "admin";
    public static final String VIDEO_URL = "video_url";
    public static final String TAG = "vimeo";

    private PlayerView playerView;
    private ProgressBar loading;

    private String videoUrl;
    private SimpleExoPlayer player;
    private boolean playWhenReady = true;
    /**
     * streamURL stays null until a link is known, and startPlayer, pausePlayer and onResume all do
     * nothing while it is null.
     */
    private String streamURL = null;
    private int currentWindow = 0;
    /**
     * releasePlayer writes this value and currentWindow, and the next initializePlayer seeks back
     * to them, so a rebuilt player resumes where it stopped.
     */
    private long playbackPosition = 0;
    private int initialOrientation;
    private Context mContext;
    /**
     * The default is false and only setUserVisibleHint changes it, so a page the pager builds
     * off-screen prepares its player but does not start it.
     */
    private boolean isVisibleToUser = false;
    int broadCast_admin = 0;

    public static GalleryVideoPlayerFragment newInstance(String videoUrl, int admin) {
        GalleryVideoPlayerFragment fragment = new GalleryVideoPlayerFragment();
        Bundle args = new Bundle();
        // The URL and the admin flag go into the arguments, so they survive re-creation of the
        // fragment.
        args.putString(ARG_VIDEO_URL, videoUrl);
        args.putInt(ARG_ADMIN, admin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null) {
            videoUrl = getArguments().getString(ARG_VIDEO_URL);
            broadCast_admin = getArguments().getInt(ARG_ADMIN, 0);
            // The host activity is kept here for building the player, for the toasts and for the
            // cast in resetOrientation.
            mContext = getActivity();
            initialOrientation = mContext.getResources().getConfiguration().orientation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_video_player, container, false);

        playerView = view.findViewById(R.id.video_view);
        loading = view.findViewById(R.id.loading);

        // Loading starts with the view; for a Vimeo link the player is built only when the
        // lookup answers.
        loadVideoData(videoUrl);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A player that survived the pause is simply restarted. If the player was released but the
        // link is known, a new one is built. While a Vimeo lookup is still pending, nothing
        // happens here and its callback builds the player.
        if(streamURL != null && player != null)
            startPlayer();
        else if(streamURL != null)
            initializePlayer(streamURL);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // This can arrive before the player exists. The guards in pausePlayer and startPlayer
        // absorb that, and the stored flag lets initializePlayer start playback later.
        if(!visible) {
            isVisibleToUser = false;
            pausePlayer();
        } else {
            isVisibleToUser = true;
            startPlayer();
        }
    }

    private void startPlayer() {
        if(!isVisibleToUser || streamURL == null || player==null) return;

        // Asking to play when ready starts playback once the source has buffered, or resumes it at
        // once if it already has.
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

    public void pausePlayer() {
        if(streamURL == null || player==null) return;
        player.setPlayWhenReady(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // On API 23 and below the player is released on pause. From API 24 a paused activity can
        // still be visible in multi-window mode, so release waits for onStop there.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroyView() {
        // The orientation is reset before the view goes away, so a landscape lock set from the
        // gallery toolbar does not outlive the video page.
        resetOrientation();
        super.onDestroyView();
    }

    private void initializePlayer(String link) {
        // A player built on resume while a new lookup was in flight is released, not overwritten.
        releasePlayer();
        // Adaptive track selection uses this bandwidth meter's estimate to choose among the
        // available tracks.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(mContext), trackSelector, new DefaultLoadControl());
        playerView.setPlayer(player);

        DefaultBandwidthMeter dataBandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mContext,Util.getUserAgent(mContext, "Exo2"), dataBandwidthMeter);
        Uri videoUri = Uri.parse(link);
        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

        // The first prepare is followed by startPlayer, which only sets the play flag when the
        // page is visible.
        player.prepare(videoSource);
         startPlayer();
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }
            @Override
            public void onLoadingChanged(boolean isLoading) {}
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner is shown while buffering and hidden once ready; the idle and ended
                // states leave it as it is.
                switch (playbackState){
                    case Player.STATE_BUFFERING:
                        loading.setVisibility(View.VISIBLE);
                        break;

                    case Player.STATE_READY:
                        loading.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
            }
            @Override
            public void onRepeatModeChanged(int repeatMode) {}
            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
            @Override
            public void onPlayerError(ExoPlaybackException error) {}
            @Override
            public void onPositionDiscontinuity(int i) {}
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
            @Override
            public void onSeekProcessed() {}
        });

        // The saved window and position are 0 and 0 on the first build and restored values after a
        // release.
        player.seekTo(currentWindow, playbackPosition);
        Log.d(TAG,"CurrentWindow: "+currentWindow+ " PlayPosition: "+playbackPosition);
        // Preparing again with resetPosition and resetState both false keeps the seek just made
        // rather than jumping back to the start.
        player.prepare(videoSource, false, false);
    }

    private void releasePlayer() {
        if (player != null) {
            // The position, window and play flag are read before release, since the player cannot
            // be asked afterwards. Setting the field to null then makes every guard treat the
            // player as gone.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    /**
     * This casts the context captured in onCreate to Activity and asks for sensor-driven
     * orientation.
     */
    private void resetOrientation(){
        ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void loadVideoData(String url) {
        String video_uri = getVideoUriFromLink(url); // Parse the Uri from the given link
        // Only an exact vimeo.com/<digits> link yields a non-null path. The first request uses
        // FORCE_CACHE, and its failure repeats the request with FORCE_NETWORK. The trailing field
        // list limits the response to the uri and link fields and the download links with their
        // qualities, which getDownloadLink reads.
        if (video_uri != null)
        VimeoClient.getInstance().fetchContent(video_uri, CacheControl.FORCE_CACHE, new ModelCallback<Video>(Video.class) {
            @Override
            public void success(Video video) { // Success callback
                // The link is stored before the player is built, so a later onResume can rebuild
                // from it.
                streamURL = getDownloadLink(video);
                if (streamURL != null) {
                    initializePlayer(streamURL);
                } else {
                    // A null link means the response had no HD or SD download entry, so no player
                    // is created.
                    Toast.makeText(mContext, "This video is being uploaded, please try again after sometime", Toast.LENGTH_LONG).show();
                    Log.d(TAG,"VideoPlayer: This video is being uploaded, no Streaming link yet");
                }
            }

            @Override
            public void failure(VimeoError error) {
                // The same request is retried against the network, and its success path matches
                // the cached one.
                VimeoClient.getInstance().fetchContent(video_uri, CacheControl.FORCE_NETWORK, new ModelCallback<Video>(Video.class) {
                    @Override
                    public void success(Video video) { // Success callback
                        streamURL = getDownloadLink(video);
                        if (streamURL != null) {
                            initializePlayer(streamURL);
                        } else {
                            Toast.makeText(mContext, "This video is being uploaded, please try again after sometime", Toast.LENGTH_LONG).show();
                            Log.d(TAG,"VideoPlayer: This video is being uploaded, no Streaming link yet");
                        }
                    }

                    @Override
                    public void failure(VimeoError error) {
                        // When both requests fail, streamURL stays null, so onResume will not
                        // build a player either.
                        Log.e(TAG,"Network Error! unable to load the video data");
                        Toast.makeText(mContext, "Network error", Toast.LENGTH_LONG).show();
                    }
                }, "uri,link,download.link,download.quality");
            }

        }, "uri,link,download.link,download.quality");
        else{
            // Non-Vimeo values are treated as relative paths under the app media folder (the admin
            // folder for admin media) and played directly; onResume rebuilds from streamURL.
            streamURL = (broadCast_admin == 1 ? AppConfig.ADMIN_MEDIA_URL : AppConfig.MEDIA_URL) + url;
            initializePlayer(streamURL);
            Log.e("SimpleExoPlayer",url);
            Log.e(TAG,"Invalid Video URI. Check the url passed");
            Log.e(TAG,"Video URI Err: unable to generate uri URL: "+url);
        }

    }

    private String getVideoUriFromLink(String link) {
        if(Pattern.compile("\\b(https?|http)://vimeo.com/[0-9]+").matcher(link).matches()){
            String[] parts = link.split("/");
            int l = parts.length;
            if(parts.length>1) {
                return "/videos/"+parts[l-1];
            }
        } else {
            Log.e(TAG,"Unable to find Vimeo Video URI in the given link");
        }
        return null;
    }

    // Returns the first HD download link, otherwise the last SD one
    private String getDownloadLink(Video video) {
        // This logs the video's uri, one of the fields requested in the lookup.
        Log.d("SAADA: "+TAG, video.uri);

        String sdURL = null;
        ArrayList<VideoFile> videoFiles = video.download;
        // A null or empty list gives null. For the qualities sd A, mobile B and sd C the loop
        // returns C, and for sd A followed by hd B it returns B as soon as it reaches it.
        if (videoFiles != null && !videoFiles.isEmpty()){
            for (VideoFile videoFile: videoFiles) {
                if(videoFile.getQuality().toString().equals("hd"))
                    return videoFile.getLink();
                else if(videoFile.getQuality().toString().equals("sd"))
                    sdURL = videoFile.getLink();
                else
                    Log.d(TAG,"Nope: "+videoFile.getQuality());
            }
            if(sdURL != null) {
                return sdURL;
            }
        }
        return null;
    }
}
