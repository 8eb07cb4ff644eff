/*
 * Binds Documents to rows that show the title, the formatted upload date and a position-colored
 * badge, plus a view action and an apply action. Both actions are forwarded to the hosting
 * VacanciesActivity, which must be the adapter's context, passing the document's id and path or
 * its details. Each row shows either an applied label or the apply button, depending on the
 * document's applied flag.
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
import com.dravivo.carrefour.vacancy.VacanciesActivity;

import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> {

    private List<Document> docList;
    private Context context;
    /**
     * Same five-color cycle as the benefits list: the row color is position modulo 5, so position
     * 5 reuses colorDocOne.
     */
    private final int[] colorList = {R.color.colorDocOne, R.color.colorDocTwo, R.color.colorDocThree, R.color.colorDocFour, R.color.colorDocFive};

    public DocumentAdapter(List<Document> docList, Context context) {
        this.docList = docList;
        this.context = context;
    }

    @NonNull
    @Override
    public DocumentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.document_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentAdapter.ViewHolder viewHolder, final int position) {
        final Document doc = docList.get(position);
        viewHolder.name.setText(doc.getTitle());
        viewHolder.time.setText(DateUtil.convertDate(doc.getUploadedDate()));
        // The doc_badge background in document_row must be a GradientDrawable, or this cast fails.
        GradientDrawable drawable = (GradientDrawable) viewHolder.image.getBackground();
        drawable.setColor(ContextCompat.getColor(context, colorList[position % colorList.length]));


        // Listeners are replaced on every bind because ViewHolders are recycled, and the captured
        // doc and position belong to the row as it is bound now. The cast of context throws
        // ClassCastException if the adapter was built with any other Context.
        viewHolder.textViewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VacanciesActivity) context).Notification_Count_Api(doc.getDocRid(),doc.getDocumentPath());
            }
        });

        // The popup receives the position from bind time, together with the document's title,
        // upload date and id.
        viewHolder.textViewapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VacanciesActivity) context).showPopup(position,doc.getTitle(),doc.getUploadedDate(),doc.getDocRid());
            }
        });

        // Both views are set in each branch because a recycled holder keeps the visibility its
        // previous row left. GONE also removes the hidden view from the layout.
        if (docList.get(position).isApplied()){
            viewHolder.text_applied.setVisibility(View.VISIBLE);
            viewHolder.textViewapply.setVisibility(View.GONE);
        }else{
            viewHolder.text_applied.setVisibility(View.GONE);
            viewHolder.textViewapply.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return null == docList ? 0 : docList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, time;
        TextView textViewapply,textViewView,text_applied;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewView = itemView.findViewById(R.id.textViewView);
            textViewapply = itemView.findViewById(R.id.textViewapply);


            name = itemView.findViewById(R.id.doc_name);
            text_applied = itemView.findViewById(R.id.text_applied);
            time = itemView.findViewById(R.id.doc_time);
            image = itemView.findViewById(R.id.doc_badge);
        }
    }
}
