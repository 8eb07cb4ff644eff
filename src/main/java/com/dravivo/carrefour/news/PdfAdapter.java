/*
 * Lists PDF media entries in a RecyclerView, one row per entry, labelling each row with a part of
 * the entry's media path.
 */
package com.dravivo.carrefour.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.Media;

import java.util.ArrayList;

public class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.MyViewHolder> {
    private ArrayList<Media> mediaList;
    private LayoutInflater inflater;

    public PdfAdapter(Context ctx, ArrayList<Media> mediaList) {

        inflater = LayoutInflater.from(ctx);
        this.mediaList = mediaList;
    }

    @Override
    public PdfAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_pdf_list, parent, false);
        return new PdfAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PdfAdapter.MyViewHolder holder, int i) {
        // The label is the second "/"-separated part, so "pdfs/report.pdf" shows "report.pdf" and
        // "a/b/c.pdf" shows "b".
        String[] parts = mediaList.get(i).getMediaPath().split("/");
        holder.fileName.setText(parts[1].trim());
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor. That list is held, not copied, so changes to
        // it show after a notify call.
        return mediaList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the file name label.
         */
        TextView fileName;

        public MyViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.tv);
        }

    }
}
