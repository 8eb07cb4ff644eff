/*
 * Shows news items with a title, like and comment counts, a like checkbox and a cover image. When
 * StringUtil.isVimeoURL accepts the cover path, the thumbnail url comes from one of three places,
 * in order: the item itself, the AppData cache keyed by video id, or a Retrofit request whose
 * callback stores the result in both. Any other non-blank path is loaded through Glide under
 * AppConfig.MEDIA_URL, and a missing or blank path shows the logowhite drawable at 200x130.
 * Network results and Glide loads arrive asynchronously, after onBindViewHolder has returned.
 */
package com.dravivo.carrefour.home;

import com.dravivo.carrefour.api.AppConfig;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.News;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.GlideApp;
import com.dravivo.carrefour.util.GlideUtil;
import com.dravivo.carrefour.util.StringUtil;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoClient;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoService;
import com.dravivo.carrefour.vimeoAPI.VideoThumbBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WhatsNewAdapter extends RecyclerView.Adapter<WhatsNewAdapter.ViewHolder> {

    public static final String TAG = "SAADA : WhatsNewAdapter";
    /**
     * This may be null, and getItemCount treats null as an empty list.
     */
    private List<News> newsList;
    private Context context;

    public WhatsNewAdapter(List<News> newsList, Context context) {
        this.newsList = newsList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.whats_new_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        News n = newsList.get(position);
        holder.title.setText(n.getTitle());
        // The counts go through String.valueOf because setText(int) would take a bare int as a
        // string resource id.
        holder.likes.setText(String.valueOf(n.getLikeCount()));
        holder.comments.setText(String.valueOf(n.getCommentCount()));

        // Only the value 1 checks the box, and any other value unchecks it. Both branches are
        // needed because a recycled checkbox keeps its previous state.
        if (n.getMeLiked() == 1) {
            holder.cbLike.setChecked(true);
        } else {
            holder.cbLike.setChecked(false);
        }

        if (n.getCoverImagePath() != null && StringUtil.isVimeoURL(n.getCoverImagePath())) {

            // first check whether a thumbnail url was stored earlier for this video id
            if (n.getThumb_url() == null) {
                String videoId = StringUtil.getVideoId(n.getCoverImagePath());
                // A blank or null video id skips the cache lookup, and an empty cached url is
                // ignored, so either case falls through to the network request.
                if (videoId != null && !"".equals(videoId.trim())) {
                    String url = AppData.getVideoURL(context, videoId);
                    if (url != null && !"".equals(url)) {
                        n.setThumb_url(url);
                    }
                }
            }
            // if the thumbnail url is still unknown, retrieve it from the API
            if (n.getThumb_url() == null) {
                // A new client and service are created on every bind that lacks a thumbnail, so
                // scrolling back to such an item sends another request.
                Retrofit retrofit = SaadaVimeoClient.getClient(AppConfig.VIMEO_URL);
                final SaadaVimeoService vimeoService = retrofit.create(SaadaVimeoService.class);

                String videoId = StringUtil.getVideoId(n.getCoverImagePath());
                // Unlike the cache lookup, only null is checked here, so a blank id is still sent
                // in the request.
                if (videoId != null) {
                    Call<List<VideoThumbBody>> thumb = vimeoService.getThumbnails(StringUtil.getVideoId(n.getCoverImagePath()));
                    thumb.enqueue(new Callback<List<VideoThumbBody>>() {
                        @Override
                        public void onResponse(Call<List<VideoThumbBody>> call, Response<List<VideoThumbBody>> response) {
                            List<VideoThumbBody> body = response.body();
                            if (body != null && !body.isEmpty()) {
                                // only the first entry is used, and its large thumbnail; saving it
                                // on the item and in AppData under the video id lets later binds
                                // take the cached branch; the image is set only while the holder
                                // still shows this item, not after it was recycled for another
                                VideoThumbBody thumbBody = body.get(0);
                                n.setThumb_url(thumbBody.getThumbnail_large());
                                AppData.save(context, StringUtil.getVideoId(n.getCoverImagePath()), n.getThumb_url());
                                int at = holder.getAdapterPosition();
                                // The item is compared with == (identity), so the check passes
                                // only if the holder is still bound and its position still holds
                                // this exact object.
                                if (at != RecyclerView.NO_POSITION && newsList.get(at) == n) {
                                    loadVideoThumb(n.getThumb_url(), holder.image);
                                }
                            } else {
                                // A null or empty body leaves thumb_url null, so the next bind of
                                // this item sends the request again.
                                Log.e(TAG, "No thumbnail found for video : " + n.getCoverImagePath());
                            }
                        }

                        @Override
                        public void onFailure(Call<List<VideoThumbBody>> call, Throwable t) {
                            // A failed call also leaves thumb_url unset, so the next bind retries.
                            Log.e(TAG, "Unable to load video thumbs @ InnovationList");
                        }
                    });
                }
            } else {
                loadVideoThumb(n.getThumb_url(), holder.image);
            }
        } else if (n.getCoverImagePath() != null && !"".equals(n.getCoverImagePath().trim())) {
            // The cover path is joined to MEDIA_URL by plain string concatenation, so it must be
            // relative to that base.
            GlideApp.with(context)
                    .load(AppConfig.MEDIA_URL + n.getCoverImagePath())
                    .centerCrop()
                    .into(holder.image);
        } else {
            // CENTER scaling keeps the 200x130 logo at its own size instead of stretching it to
            // fill the image view.
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            GlideApp.with(context)
                    .load(R.drawable.logowhite)
                    .override(200, 130)
                    .into(holder.image);
        }

    }

    /**
     * Both the cached branch and the network callback load thumbnails through here, and nothing is
     * loaded when GlideUtil.isValidContextForGlide(context) returns false.
     */
    private void loadVideoThumb(String url, final ImageView image) {
        if (GlideUtil.isValidContextForGlide(context)) {
            GlideApp.with(context)
                    .load(url)
                    .centerCrop()
                    .into(image);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView can be shown before any data
        // arrives.
        return newsList == null ? 0 : newsList.size();
    }

    /**
     * Looks up the checkbox, the three texts and the image once per inflated row, so binding does
     * not search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbLike;
        TextView likes, comments, title;
        ImageView image;

        public ViewHolder(View v) {
            super(v);
            cbLike = v.findViewById(R.id.whats_new_like);
            likes = v.findViewById(R.id.whats_new_likes_count);
            comments = v.findViewById(R.id.whats_new_comments_count);
            title = v.findViewById(R.id.whats_new_header);
            image = v.findViewById(R.id.whats_new_image);
        }
    }
}
