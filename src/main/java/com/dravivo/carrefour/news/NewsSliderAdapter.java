/*
 * Pages through a news item's media list with one inflated page per entry, showing type 1 as an
 * image and type 2 as a video thumbnail with a play button. For a video with no thumbnail, it
 * first tries the value saved under that Vimeo id. If none is saved, it asks the Vimeo service
 * asynchronously, stores the first large thumbnail on the Media object and in AppData, then loads
 * it. Tapping an image or the play button opens GalleryActivity with the whole list converted to
 * IdeaMedia and the tapped position as the start item.
 */
package com.dravivo.carrefour.news;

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

public class NewsSliderAdapter extends PagerAdapter {

    private static final String TAG = "SAADA";
    private List<Media> newsMedia;
    private Context context;

    public NewsSliderAdapter(List<Media> newsMedia, Context context) {
        this.newsMedia = newsMedia;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the adapter can be built before any media is known.
        return newsMedia == null ? 0 : newsMedia.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so a page matches only its own
        // view.
        return view.equals(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.news_slider_layout, container, false);

        ImageView slideImage = view.findViewById(R.id.slider_image);
        FrameLayout flVideo = view.findViewById(R.id.slider_video);
        ImageButton btnPlay = view.findViewById(R.id.btn_play);
        ImageView imgVideoThumb = view.findViewById(R.id.video_thumbnail);

        Media m = newsMedia.get(position);

        // Any type other than 1 or 2 keeps both views as inflated and gets no click listener.
        if (m.getMediaType() == 1) {
            slideImage.setVisibility(View.VISIBLE);
            flVideo.setVisibility(View.GONE);

            if (m.getMediaPath() != null) {
                GlideApp.with(context)
                        .load(AppConfig.MEDIA_URL + m.getMediaPath())
                        .into(slideImage);
            }

            slideImage.setOnClickListener(v -> {
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putParcelableArrayListExtra(GalleryActivity.EXTRA_MEDIA_URL_LIST, generateGalleryMediaList());
                // The position indexes the full list, which lines up with the gallery list because
                // that list copies every entry in the same order.
                intent.putExtra(GalleryActivity.EXTRA_CURRENT_ITEM, position);
                context.startActivity(intent);
            });

        } else if (m.getMediaType() == 2) {
            flVideo.setVisibility(View.VISIBLE);
            slideImage.setVisibility(View.GONE);

            // A thumbnail already set on the Media object is reused as is. Otherwise the value
            // saved under the video id by an earlier fetch is tried, and an empty saved string
            // counts as none.
            if (m.getThumb_url() == null) {
                String vidId = getVideoId(m.getMediaPath());
                if (vidId != null && !"".equals(vidId.trim())) {
                    String vidUrl = AppData.getVideoURL(context, vidId);
                    if (vidUrl != null && !"".equals(vidUrl)) {
                        m.setThumb_url(vidUrl);
                    }
                }
            }

            // Still none here. A link that is not a plain Vimeo address gives a null id, so no
            // request is made and the thumbnail view stays empty.
            if (m.getThumb_url() == null) {

                SaadaVimeoService service = SaadaVimeoClient.getClient(AppConfig.VIMEO_URL).create(SaadaVimeoService.class);
                if (getVideoId(m.getMediaPath()) != null) {
                    Call<List<VideoThumbBody>> call = service.getThumbnails(getVideoId(m.getMediaPath()));

                    call.enqueue(new Callback<List<VideoThumbBody>>() {
                        @Override
                        public void onResponse(Call<List<VideoThumbBody>> call, Response<List<VideoThumbBody>> response) {
                            List<VideoThumbBody> data = response.body();
                            if (data != null && !data.isEmpty()) {
                                VideoThumbBody item = data.get(0);
                                Log.d("vimeo", item.getThumbnail_large());
                                // Setting it on the Media object lets a later instantiateItem for
                                // the same entry load it directly, without a request.
                                m.setThumb_url(item.getThumbnail_large());
                                // Saved under the video id, the same key AppData.getVideoURL reads
                                // above.
                                AppData.save(context, getVideoId(m.getMediaPath()), m.getThumb_url());
                                loadVideoThumb(m.getThumb_url(), imgVideoThumb);
                            } else {
                                Log.e(TAG, "No Thumbnail image found for video");
                            }
                        }

                        @Override
                        public void onFailure(Call<List<VideoThumbBody>> call, Throwable t) {
                            // Only failed calls land here. A response with a missing or empty body
                            // is just logged above.
                            UIHandlers.shortToast(context, "Unable to Load video");
                        }
                    });
                }
            } else {
                loadVideoThumb(m.getThumb_url(), imgVideoThumb);
            }

            btnPlay.setOnClickListener(v -> {
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putParcelableArrayListExtra(GalleryActivity.EXTRA_MEDIA_URL_LIST, generateGalleryMediaList());
                intent.putExtra(GalleryActivity.EXTRA_CURRENT_ITEM, position);
                context.startActivity(intent);
            });
        }

        container.addView(view, 0);
        return view;
    }


    /**
     * Built fresh on each tap from the current list, copying the type, path, file type and size of
     * every entry.
     */
    private ArrayList<IdeaMedia> generateGalleryMediaList() {
        ArrayList<IdeaMedia> list = new ArrayList<>();
        for (Media m : newsMedia) {
            list.add(new IdeaMedia(m.getMediaType(), m.getMediaPath(), m.getFileType(), m.getFileSize()));
        }
        return list;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }


    public String getVideoId(String link) {
        if (link == null) return null;
        String pattern = "\\b(https?|http)://vimeo.com/[0-9]+";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(link);
        if (matcher.matches()) {
            String[] parts = link.split("/");
            if (parts.length > 1) {
                return parts[parts.length - 1];
            }
        }
        return null;
    }

    private void loadVideoThumb(String imgUrl, ImageView imgVideoThumb) {
        // For a fetched thumbnail this runs inside the network callback, well after the page was
        // built. If the context check fails, nothing is loaded and the view keeps its current
        // image.
        if (GlideUtil.isValidContextForGlide(context)) {
            Glide.with(context).load(imgUrl)
                    .into(imgVideoThumb);
        }
    }
}
