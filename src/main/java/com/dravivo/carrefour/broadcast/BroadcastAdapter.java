/*
 * Binds broadcast messages to rows that show the formatted creation time and the message text
 * rendered from HTML. The list is held by reference, so the owning activity appends to it and then
 * calls notifyDataSetChanged. Tapping a row that has media locations opens
 * BroadcastDetailActivity, passing the locations as "BroadcastPath" and the text as "Message";
 * taps on other rows do nothing.
 */
package com.dravivo.carrefour.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.BroadcastMessage;
import com.dravivo.carrefour.util.DateUtil;

import java.util.List;

public class BroadcastAdapter extends RecyclerView.Adapter<BroadcastAdapter.ViewHolder>
{
    private List<BroadcastMessage> bList;
    private boolean broadcast;
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView message,time;

        public ViewHolder(View itemView)
        {
            super(itemView);
            message = itemView.findViewById(R.id.tv_br_message);
            time = itemView.findViewById(R.id.tv_br_time);
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, which is what lets the activity's appends
     * appear after a notify.
     */
    public BroadcastAdapter(List<BroadcastMessage> broadcastMessages, Context context, boolean broadcast)
    {
        this.bList = broadcastMessages;
        this.context = context;
        this.broadcast = broadcast;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.broadcast_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i)
    {
        final BroadcastMessage message = bList.get(i);
        viewHolder.time.setText(DateUtil.convertDateTimeNew(message.getCreatedDatetime()));
        // API 24 and later take the explicit legacy mode flag; older versions use the one-argument
        // fromHtml. Both parse the message as HTML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewHolder.message.setText(Html.fromHtml( message.getMessage(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            viewHolder.message.setText(Html.fromHtml( message.getMessage()));
        }
      viewHolder.message.setVisibility(View.VISIBLE);

        if (message.getMediaLocations() != null)
        {
            Log.e("test_test",message.getMediaLocations());
        }

        // The listener is reattached on every bind, so a recycled row always acts on the message
        // it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (message.getMediaLocations() != null)
                {
                    // These extra keys must match the ones BroadcastDetailActivity reads in
                    // onCreate and getBroadcastDetails.
                    Intent intent = new Intent(context, BroadcastDetailActivity.class);
                    intent.putExtra("BroadcastPath",message.getMediaLocations());
                    intent.putExtra("Message",message.getMessage());
                    context.startActivity(intent);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return bList == null ? 0 : bList.size();
    }

}
