/*
 * Binds a list of news items to RecyclerView rows and narrows that list with a case-insensitive
 * title search. The adapter keeps the full list and a filtered view of it. Rows are always drawn
 * from the filtered view, which starts as the same list object and is replaced each time the
 * filter publishes results. Each row shows the title, like and comment counts, a relative date, a
 * read-only like checkbox and a cover image. A Vimeo cover gets its thumbnail URL from the item,
 * from AppData, or from a Retrofit request whose result is then saved; any other non-blank path
 * loads from the media base URL through Glide.
 */
package com.dravivo.carrefour.news;

import com.dravivo.carrefour.api.AppConfig;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.News;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.DateUtil;
import com.dravivo.carrefour.util.GlideApp;
import com.dravivo.carrefour.util.GlideUtil;
import com.dravivo.carrefour.util.StringUtil;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoClient;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoService;
import com.dravivo.carrefour.vimeoAPI.VideoThumbBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> implements Filterable {

    public static final String TAG = "SAADA : NewsAdapter";
    /**
     * Full source list; the filter reads it on every pass and never changes it.
     */
    private List<News> newsList;
    /**
     * Rows currently shown; getItemCount and onBindViewHolder index into this list, so a position
     * refers to the filtered results, not to newsList.
     */
    private List<News> newsFiltered;
    private Context context;
    /**
     * Created once, so getFilter returns the same filter instance every time.
     */
    private NewsFilter newsFilter;

    public NewsAdapter(List<News> newsList, Context context) {
        newsFilter = new NewsFilter();
        this.newsList = newsList;
        this.newsFiltered = newsList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent supplies the row's layout params, while attachToRoot false leaves attaching
        // the row to the RecyclerView.
        View view = inflater.inflate(R.layout.news_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Final so the asynchronous thumbnail callback below can write the fetched URL back into
        // this same item.
        final News nl = newsFiltered.get(position);
        viewHolder.title.setText(nl.getTitle());
        viewHolder.likes.setText(String.valueOf(nl.getLikeCount()));
        viewHolder.comments.setText(String.valueOf(nl.getCommentCount()));
        viewHolder.dateTime.setText(DateUtil.getRelativeTimeSpanDays(nl.getPublishedDate()));


        // The box ends up disabled, so the row only displays meLiked and cannot be toggled from
        // the list; 1 means checked and any other value means unchecked.
        viewHolder.cbLikeCount.setEnabled(true);

        if(nl.getMeLiked() == 1) {
            viewHolder.cbLikeCount.setChecked(true);
        } else {
            viewHolder.cbLikeCount.setChecked(false);
        }
        viewHolder.cbLikeCount.setEnabled(false);

        // Checked before the plain-image branch so a Vimeo URL is never prefixed with MEDIA_URL.
        if(nl.getCoverImagePath() != null && StringUtil.isVimeoURL(nl.getCoverImagePath())){
            // A recycled row may have had its image hidden
            viewHolder.image.setVisibility(View.VISIBLE);
            // Use a cached thumbnail URL for the video when one is stored
            if(nl.getThumb_url() == null) {
                String videoID = StringUtil.getVideoId(nl.getCoverImagePath());
                if (videoID != null && !"".equals(videoID.trim())) {
                    // A null or empty stored value counts as absent, which leaves thumb_url null
                    // so the network lookup below runs.
                    String thumbURL = AppData.getVideoURL(context, videoID);
                    if(thumbURL != null && !"".equals(thumbURL)) {
                        nl.setThumb_url(thumbURL);
                    }
                }
            }

            if(nl.getThumb_url() == null) {
                // The row shows no earlier row's image while the thumbnail is asked for.
                GlideApp.with(context).clear(viewHolder.image);
                SaadaVimeoService saadaVimeoService = SaadaVimeoClient.getClient(AppConfig.VIMEO_URL).create(SaadaVimeoService.class);
                if (StringUtil.getVideoId(nl.getCoverImagePath()) != null) {
                    saadaVimeoService.getThumbnails(StringUtil.getVideoId(nl.getCoverImagePath())).enqueue(new Callback<List<VideoThumbBody>>() {
                        @Override
                        public void onResponse(Call<List<VideoThumbBody>> call, Response<List<VideoThumbBody>> response) {
                            List<VideoThumbBody> vilist = response.body();
                            // Only the first entry's large thumbnail is used. It is stored on the
                            // item and saved under the video id, so later binds find it through
                            // AppData.getVideoURL without another request.
                            if (vilist != null && !vilist.isEmpty()) {
                                VideoThumbBody vimeoVideo = vilist.get(0);
                                nl.setThumb_url(vimeoVideo.getThumbnail_large());
                                AppData.save(context, StringUtil.getVideoId(nl.getCoverImagePath()), nl.getThumb_url());
                                // Drawn only while the row still shows this item.
                                if (viewHolder.getAdapterPosition() == newsFiltered.indexOf(nl))
                                    loadVideoThumb(nl.getThumb_url(), viewHolder.image);
                            } else {
                                Log.e(TAG, "No thumbnail found for video : " + nl.getCoverImagePath());
                            }
                        }

                        @Override
                        public void onFailure(Call<List<VideoThumbBody>> call, Throwable t) {
                            // A failure is only logged. The row stays cleared, and thumb_url is
                            // still null, so the next bind of this item sends the request again.
                            Log.e(TAG, "Unable to load video thumbs @ InnovationList");
                        }
                    });
                }
            } else {
                loadVideoThumb(nl.getThumb_url(), viewHolder.image);
            }
        } else if (nl.getCoverImagePath() != null && !"".equals(nl.getCoverImagePath().trim())) {
            viewHolder.image.setVisibility(View.VISIBLE);
            GlideApp.with(context).load(AppConfig.MEDIA_URL + nl.getCoverImagePath()).into(viewHolder.image);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }
    }


    /**
     * Loads through Glide only when GlideUtil.isValidContextForGlide accepts the adapter's
     * context; otherwise the thumbnail is not drawn.
     */
    private void loadVideoThumb(String thumb, ImageView iv){
        if(GlideUtil.isValidContextForGlide(context)){
            GlideApp.with(context).load(thumb).into(iv);
        }
    }

    @Override
    public int getItemCount() {
        // Guards against null because publishResults replaces newsFiltered with whatever the
        // filter produced.
        return newsFiltered == null ? 0 : newsFiltered.size();
    }


    @Override
    public Filter getFilter() {
        return newsFilter;
    }

    /**
     * Per the Filter contract, performFiltering runs off the UI thread and publishResults runs on
     * it, so newsFiltered is swapped and the list refreshed only on the UI thread.
     */
    private class NewsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // An empty constraint copies the whole list. Otherwise an item is kept when its
            // lowercased title contains the lowercased text; for example, "sale" matches "Summer
            // SALE". Matches keep their order from newsList.
            String charString = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            final List<News> list = newsList;
            int count = list.size();

            final ArrayList<News> nlist = new ArrayList<>(count);
            String filterableString;
            if (TextUtils.isEmpty(charString)) {
                nlist.addAll(list);
            } else {
                for (int i = 0; i < count; i++) {

                    News news = list.get(i);
                    filterableString = news.getTitle();
                    if (filterableString.toLowerCase().contains(charString)) {
                        nlist.add(news);
                    }
                }
            }
            filterResults.values = nlist;
            filterResults.count = nlist.size();
            return filterResults;
        }


        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Always a new ArrayList, so after the first pass newsFiltered no longer shares the
            // object passed to the constructor.
            newsFiltered = (ArrayList<News>) results.values;
            notifyDataSetChanged();
        }
    }


    /**
     * Looks up the row's views once when the row is created, so binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView likes;
        TextView comments;
        ImageView image;
        TextView dateTime;
        CheckBox cbLikeCount;

        public ViewHolder(View view) {
            super(view);
            likes = view.findViewById(R.id.news_row_likes_count);
            comments = view.findViewById(R.id.news_row_comments_count);
            title = view.findViewById(R.id.news_row_header);
            image = view.findViewById(R.id.news_row_image);
            dateTime = view.findViewById(R.id.tv_nd_time);
            cbLikeCount = view.findViewById(R.id.cb_news_row_like);
        }
    }




}
