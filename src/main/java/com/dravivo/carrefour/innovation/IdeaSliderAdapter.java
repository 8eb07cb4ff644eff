/*
 * Builds the pages of a ViewPager that shows an idea's photos and videos, one IdeaMedia per page
 * from the list it is given. Photo pages load the image from the media server with Glide. Video
 * pages show a thumbnail, which is fetched from a Vimeo service when the item has none and then
 * kept on the IdeaMedia itself. Tapping a photo, or a video's play button, opens GalleryActivity
 * with the whole list and the tapped position.
 */
package com.dravivo.carrefour.innovation;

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

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.gallery.GalleryActivity;
import com.dravivo.carrefour.models.IdeaMedia;
import com.dravivo.carrefour.util.GlideApp;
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

public class IdeaSliderAdapter extends PagerAdapter {

    public static final String TAG = "vimeo";
    private ArrayList<IdeaMedia> ideaMediaList;
    private Context context;

    public IdeaSliderAdapter(ArrayList<IdeaMedia> ideaMediaList, Context context) {
        this.ideaMediaList = ideaMediaList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages.
        return ideaMediaList == null ? 0 : ideaMediaList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        // Each page's key object is the inflated view itself, as returned by instantiateItem.
        return view.equals(obj);
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        // Photo and video pages share one layout; the media type decides which half is visible.
        View sliderView = LayoutInflater.from(context).inflate(R.layout.news_slider_layout, container, false);

        ImageView imgSlider = sliderView.findViewById(R.id.slider_image);
        FrameLayout videoSliderContainer = sliderView.findViewById(R.id.slider_video);

        ImageButton btnVideoPlay = sliderView.findViewById(R.id.btn_play);
        ImageView imgVideoThumb = sliderView.findViewById(R.id.video_thumbnail);

        final IdeaMedia ideaMedia = ideaMediaList.get(position);
        // Any media type other than MEDIA_PHOTO is treated as a video.
        if (ideaMedia.getMediaTypeId() == IdeaMedia.MEDIA_PHOTO) {
            imgSlider.setVisibility(View.VISIBLE);
            videoSliderContainer.setVisibility(View.GONE);
            // The stored path is relative and is joined to AppConfig.MEDIA_URL.
            GlideApp.with(context).load(AppConfig.MEDIA_URL + ideaMedia.getMediaPath()).into(imgSlider);

            imgSlider.setOnClickListener(view -> {
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putParcelableArrayListExtra(GalleryActivity.EXTRA_MEDIA_URL_LIST, ideaMediaList);
                intent.putExtra(GalleryActivity.EXTRA_CURRENT_ITEM, position);
                context.startActivity(intent);
            });


        } else {
            videoSliderContainer.setVisibility(View.VISIBLE);
            imgSlider.setVisibility(View.GONE);

            // The thumbnail url is fetched only when the item lacks one. Once it is stored on the
            // IdeaMedia, a page built later for the same item loads it directly, without a network
            // call.
            if (ideaMedia.getThumb_url() == null) {

                //Loading video thumbnail
                SaadaVimeoService requestService = SaadaVimeoClient.getClient(AppConfig.VIMEO_URL).create(SaadaVimeoService.class);

                // Paths that are not plain Vimeo video links give no id, and for those videos no
                // thumbnail is requested.
                if (getVideoId(ideaMedia.getMediaPath()) != null)
                    requestService.getThumbnails(getVideoId(ideaMedia.getMediaPath())).enqueue(new Callback<List<VideoThumbBody>>() {
                        @Override
                        public void onResponse(Call<List<VideoThumbBody>> call, Response<List<VideoThumbBody>> response) {
                            List<VideoThumbBody> videoThumbs = response.body();
                            if (videoThumbs != null && !videoThumbs.isEmpty()) {
                                // Only the large image of the first thumbnail entry is used.
                                VideoThumbBody thumbObj = videoThumbs.get(0);
                                Log.d(TAG, thumbObj.getThumbnail_large());


                                ideaMedia.setThumb_url(thumbObj.getThumbnail_large());
                                IdeaSliderAdapter.this.loadVideoThumb(ideaMedia.getThumb_url(), imgVideoThumb);

                            } else {
                                Log.e(TAG, "No thumbnail found for video : " + ideaMedia.getMediaPath());
                            }
                        }

                        @Override
                        public void onFailure(Call<List<VideoThumbBody>> call, Throwable t) {
                            Log.e(TAG, "Unable to load video thumbs @ IdeaSliderAdapter");
                        }
                    });
            }
            else{
                loadVideoThumb(ideaMedia.getThumb_url(), imgVideoThumb);
            }

            btnVideoPlay.setOnClickListener(view -> {
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putParcelableArrayListExtra(GalleryActivity.EXTRA_MEDIA_URL_LIST, ideaMediaList);
                intent.putExtra(GalleryActivity.EXTRA_CURRENT_ITEM, position);
                context.startActivity(intent);
            });
        }

        // The page is added at index 0 of the container, and the pager matches it back through
        // isViewFromObject.
        container.addView(sliderView, 0);
        return sliderView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    public String getVideoId(String path) {
        String videoId = null;
        if (path == null) return null;

        Pattern vimeoIdPattern = Pattern.compile("\\b(https?|http)://vimeo.com/[0-9]+");

        Matcher matcher = vimeoIdPattern.matcher(path);

        if (matcher.matches()) {
            String[] pathArray = path.split("/");
            if (pathArray.length > 1)
                videoId = pathArray[pathArray.length - 1];
        }

        return videoId;
    }

    private void loadVideoThumb(String url, ImageView imageView) {
        // Exceptions thrown while starting the load are printed and otherwise ignored, which
        // leaves the thumbnail view empty.
        try {
            GlideApp.with(context)
                    .load(url)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
