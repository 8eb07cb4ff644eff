/*
 * Feeds a RecyclerView with one row per Document, showing its title, its upload date as formatted
 * by DateUtil, and a badge tinted from a five-color palette chosen by row position. The adapter
 * keeps the caller's list reference, so changes to that list appear only once the adapter is
 * notified. The nested ViewHolder looks up the row's views once, so binding only sets values.
 */
package com.dravivo.carrefour.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.Document;
import com.dravivo.carrefour.util.DateUtil;

import java.util.List;

public class BenefitsAdapter extends RecyclerView.Adapter<BenefitsAdapter.ViewHolder> {

    private List<Document> docList;
    private Context context;
    /**
     * The palette is indexed by position modulo its length, so colors repeat every five rows:
     * position 7 gets index 2, colorDocThree.
     */
    private final int[] colorList = {R.color.colorDocOne, R.color.colorDocTwo, R.color.colorDocThree, R.color.colorDocFour, R.color.colorDocFive};


    public BenefitsAdapter(List<Document> list, Context context) {
        this.docList = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.benefits_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BenefitsAdapter.ViewHolder viewHolder, final int position) {
        Document doc = docList.get(position);
        viewHolder.name.setText(doc.getTitle());
        viewHolder.time.setText(DateUtil.convertDate(doc.getUploadedDate()));
        // The doc_badge background in benefits_row must be a GradientDrawable, or this cast throws
        // ClassCastException; its color is set again on every bind.
        GradientDrawable drawable = (GradientDrawable) viewHolder.image.getBackground();
        drawable.setColor(ContextCompat.getColor(context, colorList[position % colorList.length]));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created or bound.
        return null == docList ? 0 : docList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, time;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.doc_name);
            time = itemView.findViewById(R.id.doc_time);
            image = itemView.findViewById(R.id.doc_badge);
        }
    }
}
