package com.dravivo.carrefour.notification;

import com.dravivo.carrefour.api.AppConfig;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.Notification;
import com.dravivo.carrefour.util.GlideApp;
import com.dravivo.carrefour.util.GlideUtil;
import com.dravivo.carrefour.util.StringUtil;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoClient;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoService;
import com.dravivo.carrefour.vimeoAPI.VideoThumbBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Binds notifications to rows. Each item's context type is also its view type, and it picks the
 * fallback drawable when there is no image path.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder> {

    public static final String TAG = "SAADA : notify";
    ///////////////// V A R I A B L E S //////////////////////////
    private ArrayList<Notification> notifications;
    private Context context;
    /**
     * A single PrettyTime instance is reused for every bind to turn the parsed timestamp into
     * relative text.
     */
    private PrettyTime pTime;

    ///////////////// C O N S T R U C T O R S ////////////////////
    public NotificationListAdapter(Context context, ArrayList<Notification>notifications){
        this.context = context;
        this.notifications = notifications;
        this.pTime = new PrettyTime();
    }
    ///////////////// L I F E - C Y C L E ///////////////////////
    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_notification_list_item, parent, false);

        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NotificationViewHolder holder, int position) {

        final Notification notification = notifications.get(position);
        holder.imgIcon.setImageResource(notification.getIcon());

        final Intent intent = notification.getIntent(context);
        if (intent != null){
            // A click listener is attached only when the notification yields an intent.
            holder.parentView.setOnClickListener(v -> context.startActivity(intent));
        }

        holder.title.setText(notification.getSpannableTitle(context));
        // Without LinkMovementMethod, the links in the spannable title would render but ignore
        // taps.
        holder.title.setMovementMethod(LinkMovementMethod.getInstance());

        // Handle image display -- based on the image resource returned from notification
        // 1. If the resource is vimeo
        if (notification.getImagePath() != null && StringUtil.isVimeoURL(notification.getImagePath())){
            // 1. We need to show the cover
            holder.imgCover.setVisibility(View.VISIBLE);
            // The cover and card are shown before the thumbnail arrives. If the Vimeo call fails
            // or returns nothing, they stay visible without a new image.
            holder.imageCard.setVisibility(View.VISIBLE);
            // 2. Set up retrofit for vimeo call
            SaadaVimeoService vimeoService =
                    SaadaVimeoClient.getClient(AppConfig.VIMEO_URL)
                            .create(SaadaVimeoService.class);

            // 3. Check vimeo video ID is not null
            if ( StringUtil.getVideoId( notification.getImagePath() ) != null ){
                // 4. IF NOT NULL -> call vimeo to get thumbnail for videos
                vimeoService.getThumbnails(StringUtil.getVideoId(notification.getImagePath())).enqueue(new Callback<List<VideoThumbBody>>() {
                    @Override
                    public void onResponse(Call<List<VideoThumbBody>> call, Response<List<VideoThumbBody>> response) {
                        List<VideoThumbBody> body = response.body();
                        // A null or empty body ends the callback here. Otherwise only the first
                        // thumbnail entry is used.
                        if (body == null || body.isEmpty()) {
                            Log.e(TAG, "No thumbnail found for video : " + notification.getImagePath());
                            return;
                        }

                        VideoThumbBody thumbBody = body.get(0);
                        // The response arrives asynchronously, so the context is checked before
                        // Glide loads into the cover, and the row must still show this item. If
                        // either fails, the load is skipped.
                        if (GlideUtil.isValidContextForGlide(context) && holder.getAdapterPosition() == position){
                            GlideApp.with(context)
                                    .load(thumbBody.getThumbnail_large())
                                    .centerCrop()
                                    .into(holder.imgCover);
                        }
                    }
                    @Override
                    public void onFailure(Call<List<VideoThumbBody>> call, Throwable t) {
                        Log.e(TAG, "Unable to load video thumbs @ InnovationList");
                    }
                });
            }
        } // 2. Any other non-empty image path
        else if(notification.getImagePath() != null && !notification.getImagePath().isEmpty()){
            // if it's normal notification  - we need to show the cover

            holder.imgCover.setVisibility(View.VISIBLE);
            holder.imageCard.setVisibility(View.VISIBLE);

            // Non-Vimeo image paths are treated as relative and appended to this base URL.
            GlideApp.with(context).load(AppConfig.MEDIA_URL+notification.getImagePath()).into(holder.imgCover);

        } else { // 3. No image path
            // show a built-in drawable according to the content type, otherwise hide the cover
            switch (holder.getItemViewType()){
                // Case values are the context types returned by getItemViewType. The three idea
                // types share one drawable.
                case Notification.NEWS_ADDED: {
                    GlideApp.with(context).load(R.drawable.news_icon).into(holder.imgCover);
                } break;

                case Notification.LIKED_IDEA:
                case Notification.PENDING_IDEA_APPROVED:
                case Notification.PENDING_IDEA_REJECTED: {
                    GlideApp.with(context).load(R.drawable.idea_icon).into(holder.imgCover);
                } break;

                default: { // else set it to gone
                    holder.imgCover.setVisibility(View.GONE);
                    holder.imageCard.setVisibility(View.GONE);
                }
            }
        }

        // 1. First lets check if there is raw text
        if (notification.getRawText() != null && !notification.getRawText().equals("")){
            // regardless of HTML tags - they will have "~~" separator to separate caption from description
            String[] rawTextArr = notification.getRawText().split("~~");

            // set caption and description
            if (rawTextArr.length > 0) {
                // Example: "Title~~Body" gives caption "Title" and description "Body". "Title~~"
                // or "Title" splits into one part, because split drops trailing empty strings, so
                // the description is hidden. Text after a second "~~" is never shown.
                // FROM_HTML_MODE_LEGACY needs API level N; older releases use the one-argument
                // fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.caption.setText(Html.fromHtml(rawTextArr[0], Html.FROM_HTML_MODE_LEGACY));
                    if (rawTextArr.length > 1) {
                        holder.description.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            holder.description.setText(Html.fromHtml(rawTextArr[1], Html.FROM_HTML_MODE_LEGACY));

                        } else {
                            holder.description.setText(Html.fromHtml(rawTextArr[1]));
                        }
                    } else holder.description.setVisibility(View.GONE);
                } else {
                    holder.caption.setText(Html.fromHtml(rawTextArr[0]));
                    if (rawTextArr.length > 1) {
                        holder.description.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            holder.description.setText(Html.fromHtml(rawTextArr[1], Html.FROM_HTML_MODE_LEGACY));

                        } else {
                            holder.description.setText(Html.fromHtml(rawTextArr[1]));
                        }
                    } else holder.description.setVisibility(View.GONE);
                }
            }
        } else { // a recycled row must not keep the previous notification's texts
            holder.caption.setText("");
            holder.description.setVisibility(View.GONE);
        }


        // 2. date and time
        try {
            // Server timestamps must match this pattern. Any parse failure, including a missing
            // datetime, falls into the catch below.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(notification.getDatetime());
            holder.time.setText(pTime.format(date));
        } catch (Exception e) {e.printStackTrace();
            // The fallback shows the text before the first space, so "date time" shows only the
            // date. A null datetime leaves the time view unchanged.
            if (notification.getDatetime() != null && notification.getDatetime().split(" ").length > 0)
                holder.time.setText(notification.getDatetime().split(" ")[0]); // fall back to the date part only
        }

        // 3. View background
        if (notification.getIsRead() == Notification.NOTIFICATION_READ){
            // Both branches set a background, so a recycled row never keeps the previous item's
            // one.
            holder.parentView.setBackgroundResource(R.drawable.notification_item_background_read);
        } else {
            holder.parentView.setBackgroundResource(R.drawable.notification_item_background_unread);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return notifications != null ? notifications.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView keeps a separate recycle pool for each distinct context type returned here.
        return notifications.get(position).getContextType();
    }

    ///////////////// V I E W - H O L D E R /////////////////////
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        LinearLayout parentView;
        ImageView imgIcon;
        TextView title, time, caption, description;
        ImageView imgCover;
        CardView imageCard;
        View sideLineView;

        /**
         * All child views are looked up once per holder, so binding does no view lookups.
         */
        public NotificationViewHolder(View itemView) {
            super(itemView);

            parentView = itemView.findViewById(R.id.parent_view);
            title = itemView.findViewById(R.id.notif_title);
            caption = itemView.findViewById(R.id.notif_caption_title);
            description = itemView.findViewById(R.id.notif_caption_desc);
            time = itemView.findViewById(R.id.notif_time);
            imgCover = itemView.findViewById(R.id.img_cover);
            imageCard = itemView.findViewById(R.id.img_card);
            imgIcon = itemView.findViewById(R.id.notif_icon);
            sideLineView = itemView.findViewById(R.id.notif_side_line_view);
        }
    }
}
