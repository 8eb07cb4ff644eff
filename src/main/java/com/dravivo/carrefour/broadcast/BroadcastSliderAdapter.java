package com.dravivo.carrefour.broadcast;

import com.dravivo.carrefour.api.AppConfig;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.gallery.GalleryActivity;
import com.dravivo.carrefour.models.IdeaMedia;
import com.dravivo.carrefour.models.Media;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.GlideApp;
import com.dravivo.carrefour.util.GlideUtil;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoClient;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoService;
import com.dravivo.carrefour.vimeoAPI.VideoThumbBody;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds the slider pages for broadcast media. Each page inflates one layout and uses one of three
 * modes based on media type: type 1 loads an image from the admin media URL, type 2 shows a video
 * thumbnail with a play button, and type 5 shows a fixed animated image. A video thumbnail comes
 * from a value cached through AppData under the Vimeo id. If none is cached, it is requested from
 * the Vimeo service, then cached and shown. Tapping an image or the play button opens
 * GalleryActivity with every media item and the tapped position.
 */
public class BroadcastSliderAdapter extends PagerAdapter
{
    private static final String TAG = "SAADA";
    private List<Media> mediaList;
    private Context context;

    public BroadcastSliderAdapter(List<Media> mediaList, Context context) {
        this.mediaList = mediaList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Pages are matched by their root view, which is the object instantiateItem returns.
        return view.equals(o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        // A new view is inflated for each page; views are not reused between positions.
        View rootView = LayoutInflater.from(context).inflate(R.layout.news_slider_layout, container, false);

        ImageView slideImage = rootView.findViewById(R.id.slider_image);
        FrameLayout flVideo = rootView.findViewById(R.id.slider_video);
        ImageButton btnVideo = rootView.findViewById(R.id.btn_play);
        final ImageView imgVideoThumb = rootView.findViewById(R.id.video_thumbnail);

        final Media media = mediaList.get(position);

        if (media.getMediaType() == 1) {
            slideImage.setVisibility(View.VISIBLE);
            flVideo.setVisibility(View.GONE);
            if (media.getMediaPath() != null) {
                // The first character of the stored path is dropped before it is joined to the
                // base URL; for example "/a/b.jpg" becomes ADMIN_MEDIA_URL + "a/b.jpg".
                GlideApp.with(context)
                        .load(AppConfig.ADMIN_MEDIA_URL + media.getMediaPath().substring(1))
                        .into(slideImage);
            }
            slideImage.setOnClickListener(v -> {

                Intent intent = new Intent(context, GalleryActivity.class);
                // The gallery receives every item in mediaList, not just images, so this pager
                // position indexes the same entry there.
                intent.putParcelableArrayListExtra(GalleryActivity.EXTRA_MEDIA_URL_LIST, generateGalleryMediaList(1));
                intent.putExtra(GalleryActivity.EXTRA_CURRENT_ITEM, position);
                intent.putExtra(GalleryActivity.EXTRA_Broadcast, 1);
                context.startActivity(intent);

            });
        } else if (media.getMediaType() == 2) {
            flVideo.setVisibility(View.VISIBLE);
            slideImage.setVisibility(View.GONE);
            if (media.getMediaPath() != null) {
                // Looks for a thumbnail already cached under this video's id.
                String id = getVideoId(media.getMediaPath().substring(1));
                if (id != null && ! "".equals(id.trim())) {
                    String url = AppData.getVideoURL(context, id);
                    if (url != null && !"".equals(url)) {
                        media.setThumb_url(url);
                    }
                }
            }
            // No cached thumbnail, so one is requested from Vimeo. If the path yields no id, no
            // request is made and the thumbnail stays blank.
            if (media.getThumb_url() == null) {
                SaadaVimeoService service = SaadaVimeoClient.getClient(AppConfig.VIMEO_URL)
                        .create(SaadaVimeoService.class);
                if (media.getMediaPath() != null && getVideoId(media.getMediaPath().substring(1)) != null) {

                    service.getThumbnails(getVideoId(media.getMediaPath().substring(1))).enqueue(new Callback<List<VideoThumbBody>>() {
                        @Override
                        public void onResponse(Call<List<VideoThumbBody>> call, Response<List<VideoThumbBody>> response) {
                            // Only the first entry's large thumbnail is used. It is stored on the
                            // Media and cached under the video id, so later pages for this video
                            // skip the network call.
                            List<VideoThumbBody> body = response.body();
                            if (body != null && ! body.isEmpty()) {
                                VideoThumbBody thumbBody = body.get(0);
                                Log.d("vimeo", thumbBody.getThumbnail_large());
                                media.setThumb_url(thumbBody.getThumbnail_large());
                                AppData.save(context, getVideoId(media.getMediaPath().substring(1)), media.getThumb_url());
                                loadVideoThumb(media.getThumb_url(), imgVideoThumb);
                            } else {
                                Log.e(TAG, "No Thumbnail image found for video");
                            }
                        }

                        @Override
                        public void onFailure(Call<List<VideoThumbBody>> call, Throwable t) {
                            // On failure the thumbnail stays unset, so the next time this page is
                            // created the request is made again.
                            UIHandlers.shortToast(context, "Unable to Load video");
                        }
                    });
                }
            } else {
                // A cached thumbnail loads directly with no network call.
                loadVideoThumb(media.getThumb_url(), imgVideoThumb);
            }

            // Video pages pass EXTRA_Broadcast as 1 too, like image pages.
            btnVideo.setOnClickListener(v -> {

                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putParcelableArrayListExtra(GalleryActivity.EXTRA_MEDIA_URL_LIST, generateGalleryMediaList(2));
                intent.putExtra(GalleryActivity.EXTRA_CURRENT_ITEM, position);
                intent.putExtra(GalleryActivity.EXTRA_Broadcast, 1);
                context.startActivity(intent);

            });
        } else if (media.getMediaType() == 5) {
            slideImage.setVisibility(View.VISIBLE);
            flVideo.setVisibility(View.GONE);
            // Type 5 pages always show the same remote animated image, whatever the media path.
            // Other types leave both views at their layout defaults.
            Glide.with(context).load("https://media.giphy.com/media/VJHYCaFRSlE8G9wqyw/giphy.gif").into(slideImage);

        }
        // The returned view is the key that isViewFromObject compares and destroyItem removes.
        container.addView(rootView, 0);
        return rootView;

    }

    /**
     * Converts every Media into an IdeaMedia with the first character of its path dropped and 0 as
     * the last argument, keeping the list order.
     */
    private ArrayList<IdeaMedia> generateGalleryMediaList(int mediaType)
    {
        ArrayList<IdeaMedia> list = new ArrayList<>();

        for (Media m : mediaList) {
            list.add(new IdeaMedia(m.getMediaType(), m.getMediaPath().substring(1), m.getFileType(), 0));
        }

        return list;
    }


    @Override

    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Returns the trailing number only when the whole string is an http or https vimeo.com URL
     * followed by digits. Anything with extra path or query parts returns null. The loop body runs
     * at most once, because every branch returns.
     */
    public String getVideoId(String videoUrl) {
        Pattern compiledPattern = Pattern.compile("\\b(https?|http)://vimeo.com/[0-9]+");
        Matcher matcher = compiledPattern.matcher(videoUrl);

        String matchedPortion;

        while (matcher.matches()) {
            matchedPortion = matcher.group();
            String[] split = matchedPortion.split("/");
            if (split != null && split.length > 1) {
                return split[split.length - 1];
            } else {
                return null;
            }
        }

        return null;
    }

    private void loadVideoThumb(String url, ImageView target) {
        // Skips loading when GlideUtil reports the context as unusable, which covers thumbnail
        // callbacks that arrive after the screen has closed.
        if (GlideUtil.isValidContextForGlide(context))
            Glide.with(context).load(url).into(target);
    }
}
