/*
 * Binds each SpecialCampaign of a list shared with its activity into a special_list_row view. Each
 * row shows the start date as a relative day span, the end date's relative span up to its first
 * comma, the title, the idea count and an animated clock GIF. Only the row's participate button
 * reacts to taps, reporting the holder's adapter position through the static SpecialOnClick
 * callback.
 */
package com.dravivo.carrefour.innovation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.SpecialCampaign;
import com.dravivo.carrefour.util.DateUtil;
import com.dravivo.carrefour.util.GlideApp;

import java.util.List;

public class SpecialAdapter extends RecyclerView.Adapter<SpecialAdapter.ViewHolder> {
    private List<SpecialCampaign> specialCampaignList;
    private Context context;
    /**
     * Static, so each adapter built replaces the one callback that all ViewHolders call, whichever
     * adapter they belong to.
     */
    private static SpecialOnClick onClick;


    /**
     * Keeps the caller's list itself, so the caller's changes show after it calls
     * notifyDataSetChanged.
     */
    public SpecialAdapter(List<SpecialCampaign> specialCampaignList, Context context, final SpecialOnClick onClick) {
        this.specialCampaignList = specialCampaignList;
        this.context = context;
        SpecialAdapter.onClick = onClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.special_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Any exception while binding is printed, and fields not yet set keep what the recycled
        // holder showed before.
        try {
            SpecialCampaign campaign = specialCampaignList.get(position);
            holder.addedDate.setText(DateUtil.getRelativeTimeSpanDays(campaign.getStartDate()));

            String date = DateUtil.getRelativeTimeSpanDetailed(campaign.getEndDate());
            // Keeps the text before the first comma, e.g. "3 days, 4 hours" becomes "3 days"; a
            // text with no comma is kept whole.
            date = date.split(",")[0];
            holder.remainingDate.setText(date);

            holder.title.setText(campaign.getTitle());
            holder.submitCount.setText(campaign.getIdeaCount() + " users submitted ideas");
            GlideApp.with(context).asGif()
                    .load(R.drawable.special_clock_anim)
                    .into(holder.remainingTimeIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return specialCampaignList == null ? 0 : specialCampaignList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, submitCount, remainingDate, addedDate;
        ImageView remainingTimeIcon;
        Button participate;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            remainingTimeIcon = itemView.findViewById(R.id.special_row_timeicon);
            addedDate = itemView.findViewById(R.id.special_row_date);
            remainingDate = itemView.findViewById(R.id.special_row_remaining);
            title = itemView.findViewById(R.id.special_row_title);
            submitCount = itemView.findViewById(R.id.special_row_submit_count);

            participate = itemView.findViewById(R.id.special_row_participate);
            participate.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder's current adapter position, which indexes the same list the activity
            // reads in handleClick.
            onClick.handleClick(getAdapterPosition());

        }
    }

    public interface SpecialOnClick {
        void handleClick(int pos);
    }
}
