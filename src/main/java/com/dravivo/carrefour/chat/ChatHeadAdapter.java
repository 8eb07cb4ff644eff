/*
 * Binds the conversation list rows: name, time, a one-line preview, an unread badge and a profile
 * picture for each ChatHead. The preview is the message text for text messages and a fixed label
 * for image, video and document messages. The list is the one ChatFragment fills and sorts, so
 * rows follow its order after each notifyDataSetChanged.
 */
package com.dravivo.carrefour.chat;

import com.dravivo.carrefour.api.AppConfig;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.ChatHead;
import com.dravivo.carrefour.util.GlideUtil;

import java.util.List;

public class ChatHeadAdapter extends RecyclerView.Adapter<ChatHeadAdapter.ViewHolder> implements ChatConstants {

  private List<ChatHead> chatList;
  private Context context;

  public ChatHeadAdapter(Context context, List<ChatHead> chatList) {
    this.context = context;
    this.chatList = chatList;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.chat_head_row, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    final ChatHead chat = chatList.get(holder.getAdapterPosition());
    boolean isSent = chat.isSent();

    holder.name.setText(chat.getReceiverName());
    holder.time.setText(chat.getFormattedTime());

    holder.message.setVisibility(View.VISIBLE);
    // An empty default means a type outside the four constants shows a blank preview.
    String msg = "";

    int msgType = chat.getMessageType();
    switch (msgType) {
      case MT_TEXT:
        msg = chat.getMessage();
        break;
      case MT_IMAGE:
        msg = "Shared Photo";
        break;
      case MT_VIDEO:
        msg = "Shared Video";
        break;
      case MT_DOC:
        msg = "Shared Document";
        break;
    }

    holder.message.setText(msg);

    // The badge appears only when the count is positive and isSent() is false. A count of 3 shows
    // "3", but the same count with isSent() true hides the badge.
    if (chat.getMessageCount() > 0 && !isSent) {
      holder.count.setVisibility(View.VISIBLE);
      holder.count.setText(String.valueOf(chat.getMessageCount()));
    } else {
      holder.count.setVisibility(View.GONE);
    }

    // The profile picture path is relative and gets the MEDIA_URL prefix, the same way ChatAdapter
    // builds media URLs.
    String url = AppConfig.MEDIA_URL + chat.getProfilePicPath();
    GlideUtil.loadProfilePic(context, url, holder.image);
  }

  @Override
  public int getItemCount() {
    return chatList == null ? 0 : chatList.size();
  }

  /**
   * Looks up the row's five views once when the holder is created, so binds reuse them.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {

    TextView name;
    TextView message;
    TextView time;
    TextView count;
    ImageView image;

    public ViewHolder(View view) {
      super(view);

      name = view.findViewById(R.id.tv_chat_row_name);
      message = view.findViewById(R.id.tv_chat_row_msg);
      time = view.findViewById(R.id.tv_chat_row_time);
      count = view.findViewById(R.id.tv_chat_row_count);
      image = view.findViewById(R.id.iv_chat_row_image);
    }
  }
}
