/*
 * Shows one conversation as a list of message bubbles, one chat_row per Chat in the list it is
 * given. Each bind first picks the visible views and content for the message type in
 * setVisibility, then styles the row: sent messages sit on the right on the sent background with
 * white text, and received ones sit on the left with black text. Taps lead to a zoom dialog for
 * images, a player activity for videos, or a download through the hosting ChatDetailActivity for
 * documents. A video thumbnail URL is fetched from the Vimeo API when first needed and stored on
 * the Chat, so later binds load it straight away.
 */
package com.dravivo.carrefour.chat;

import com.dravivo.carrefour.api.AppConfig;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Chat;
import com.dravivo.carrefour.util.GlideUtil;
import com.dravivo.carrefour.util.VideoPlayerActivity;
import com.dravivo.carrefour.util.ZoomImageDialogFragment;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoClient;
import com.dravivo.carrefour.vimeoAPI.SaadaVimeoService;
import com.dravivo.carrefour.vimeoAPI.VideoThumbBody;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> implements ChatConstants {

  /**
   * The caller's list is kept by reference, so changes the caller makes show up after a notify
   * call.
   */
  private List<Chat> chatList;
  /**
   * Cast to ChatDetailActivity for document taps and to FragmentActivity for image zoom, so it
   * must be such an activity.
   */
  private Context context;

  public ChatAdapter(Context context, List<Chat> chatList) {
    this.chatList = chatList;
    this.context = context;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.chat_row, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
    // The Chat is read once and captured by the click listeners below, so a tap acts on the
    // message this row was bound to.
    final Chat chat = chatList.get(holder.getAdapterPosition());

    holder.time.setText(chat.getFormattedTime());
    boolean isSent = chat.isSent();

    // Type-specific visibility and content are set before the sent or received styling, which
    // applies to every type.
    setVisibility(holder, chat, isSent);

    if (isSent) {
      // Set margins
      holder.params.setMargins(150, 25, 25, 25);
      // The holder keeps one params object and reuses it, so both branches set all four margins on
      // every bind.
      holder.itemView.setLayoutParams(holder.params);

      holder.itemView.setBackgroundResource(R.drawable.chat_sent);
      holder.message.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
      holder.message.setLinkTextColor(ContextCompat.getColor(context, R.color.colorPrimaryOrangeLight));
      holder.time.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

    } else {
      // Set margins
      holder.params.setMargins(25, 25, 150, 25);
      holder.itemView.setLayoutParams(holder.params);

      holder.itemView.setBackgroundResource(R.drawable.chat_recieved);
      holder.message.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
      holder.message.setLinkTextColor(ContextCompat.getColor(context, R.color.colorPrimaryOrangeDark));
      holder.time.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
    }

    if (chat.getType() == MT_TEXT) {
      // Only text messages get their web URLs turned into link spans, and the movement method
      // makes those spans react to taps.
      Linkify.addLinks(holder.message, Linkify.WEB_URLS);
      holder.message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    if (chat.getType() == MT_IMAGE) {
      holder.image.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Builds the URL the same way as setVisibility does, so the dialog shows the same image
          // as the row.
          zoomImage(AppConfig.MEDIA_URL + chat.getMediaUrl());
        }
      });
    }

    if (chat.getType() == MT_VIDEO) {
      holder.btnPlayVideo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Unlike images, the stored media URL is passed as it is, without the MEDIA_URL prefix.
          openVideoPlayer(chat.getMediaUrl());
        }
      });
    }

    if (chat.getType() == MT_DOC) {
      holder.message.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((ChatDetailActivity) context).downloadFile(chat);
        }
      });
    } else {
      // Holders are recycled, so a row that earlier showed a document must lose its download
      // action.
      holder.message.setOnClickListener(null);
    }
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty rather than throwing.
    return chatList == null ? 0 : chatList.size();
  }

  /**
   * Each of the four message types sets the visibility of the text, image and play button. A type
   * outside the four constants changes none of them.
   */
  private void setVisibility(ViewHolder holder, Chat chat, boolean isSent) {

    switch (chat.getType()) {
      case MT_TEXT:
        holder.image.setVisibility(View.GONE);
        holder.btnPlayVideo.setVisibility(View.GONE);
        holder.message.setVisibility(View.VISIBLE);
        holder.message.setText(chat.getMessage());
        // Clears the file icon that a document bind may have left on this recycled TextView.
        holder.message.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        break;
      case MT_IMAGE:
        holder.message.setVisibility(View.GONE);
        holder.btnPlayVideo.setVisibility(View.GONE);
        holder.image.setVisibility(View.VISIBLE);
        GlideUtil.loadImage(context, AppConfig.MEDIA_URL + chat.getMediaUrl(), holder.image);
        break;
      case MT_VIDEO:
        holder.message.setVisibility(View.GONE);
        holder.btnPlayVideo.setVisibility(View.VISIBLE);
        // A video row uses the image view for its thumbnail and also shows the play button.
        holder.image.setVisibility(View.VISIBLE);
        setVideoThumbnail(holder, chat);
        break;
      case MT_DOC:
        holder.message.setVisibility(View.VISIBLE);
        holder.message.setCompoundDrawablesWithIntrinsicBounds(getIcon(isSent), null, null, null);
        holder.btnPlayVideo.setVisibility(View.GONE);
        holder.image.setVisibility(View.GONE);
        holder.message.setText(chat.getMessage());
        break;
    }
  }

  /**
   * Returns the white file icon for sent rows and the black one for received rows, matching the
   * text colours chosen in onBindViewHolder.
   */
  private Drawable getIcon(boolean isSent) {
    Drawable drawable;

    if (isSent)
      drawable = context.getResources().getDrawable(R.drawable.ic_file_white);
    else
      drawable = context.getResources().getDrawable(R.drawable.ic_file_black);

    return drawable;
  }

  private void zoomImage(String imgUrl) {
    ZoomImageDialogFragment zoomImageDialog = new ZoomImageDialogFragment();
    // The URL travels to the dialog as a Bundle argument instead of through a setter.
    zoomImageDialog.setStyle(ZoomImageDialogFragment.STYLE_NO_FRAME, R.style.ZoomImageDialogStyle);
    Bundle bundle = new Bundle();
    bundle.putString(ZoomImageDialogFragment.ARGS_IMAGE_URL, imgUrl);
    zoomImageDialog.setArguments(bundle);
    // This uses the framework FragmentManager from getFragmentManager, not the support one, to
    // match the dialog class imported here.
    FragmentManager fragmentManager = ((FragmentActivity) context).getFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    zoomImageDialog.show(ft, "SAADA");
  }

  private void openVideoPlayer(String url) {
    context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra(VideoPlayerActivity.VIDEO_URL, url));
  }

  private void setVideoThumbnail(final ViewHolder holder, final Chat chat) {

    // A null thumbnail URL means none has been fetched for this Chat yet. Once one is stored,
    // later binds take the else branch and make no network call.
    if (chat.getVideoThumbnailUrl() == null) {
      SaadaVimeoService service = SaadaVimeoClient.getClient(AppConfig.VIMEO_URL).create(SaadaVimeoService.class);

      String id = getVideoId(chat.getMediaUrl());

      if (id != null) {

        // The request is asynchronous, and its callback loads the image into the holder captured
        // here.
        Call<List<VideoThumbBody>> call = service.getThumbnails(id);
        call.enqueue(new Callback<List<VideoThumbBody>>() {
          @Override
          public void onResponse(@NonNull Call<List<VideoThumbBody>> call, @NonNull Response<List<VideoThumbBody>> response) {
            List<VideoThumbBody> list = response.body();
            if (list != null && !list.isEmpty()) {
              // Only the first entry of the response is used, and its large thumbnail becomes the
              // cached URL.
              VideoThumbBody body = list.get(0);
              chat.setVideoThumbnailUrl(body.getThumbnail_large());
              GlideUtil.loadImage(context, chat.getVideoThumbnailUrl(), holder.image);
            } else {
              UIHandlers.shortToast(context, "No thumbnail image found for video");
            }
          }

          @Override
          public void onFailure(@NonNull Call<List<VideoThumbBody>> call, @NonNull Throwable t) {
            UIHandlers.shortToast(context, "Unable to load video thumbnail");
          }
        });

      } else {
        // The media URL did not match the expected form, so no request is made.
        UIHandlers.shortToast(context, "Video ID is NULL");
      }

    } else {
      GlideUtil.loadImage(context, chat.getVideoThumbnailUrl(), holder.image);
    }

  }

  // The video ID is the last path segment of a vimeo URL
  private String getVideoId(String url) {
    String id = null;
    Pattern regex = Pattern.compile("\\b(https?|http)://vimeo.com/[0-9]+");
    Matcher matcher = regex.matcher(url);
    if (matcher.matches()) {
      String[] parts = url.split("/");
      if (parts.length > 1) id = parts[parts.length - 1];
    }
    return id;
  }

  /**
   * Looks up the row's views once when the holder is created, so binds reuse them without
   * searching again.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {

    TextView message;
    ImageView image;
    ImageButton btnPlayVideo;
    TextView time;

    /**
     * A MATCH_PARENT by WRAP_CONTENT ConstraintLayout params object, created once per holder,
     * whose margins each bind rewrites.
     */
    ConstraintLayout.LayoutParams params;

    public ViewHolder(View view) {
      super(view);
      message = view.findViewById(R.id.tv_cr_message);
      image = view.findViewById(R.id.img_cr_image);
      btnPlayVideo = view.findViewById(R.id.btn_play);
      time = view.findViewById(R.id.tv_cr_time);

      params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
          ConstraintLayout.LayoutParams.WRAP_CONTENT);
    }
  }
}
