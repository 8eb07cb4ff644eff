/*
 * Binds each form in the activity's shared list to an item_ece_forms row. A row shows a 1-based
 * career label, the position, the store, the country and a date range converted from yyyy-MM-dd to
 * dd/MM/yyyy. The list is held by reference, so changes the activity makes appear once the
 * RecyclerView binds again. Tapping a row's delete area casts the context to FormListingActivity
 * and calls Delete_post with that row's id.
 */
package com.dravivo.carrefour.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.ListECEFormsResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FormListingAdapter extends RecyclerView.Adapter<FormListingAdapter.ViewHolder> {
    private ArrayList<ListECEFormsResponse.Datum> formList;
    private Context context;
    public static final String TAG = "SAADA : NewsAdapter";

    public FormListingAdapter(ArrayList<ListECEFormsResponse.Datum> formList, Context context) {
        this.formList = formList;
        this.context = context;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_ece_forms, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The label counts from one: the row at index 0 reads "Carrer" followed by a tab and 1.
        holder.tv_career.setText("Carrer\t"+String.valueOf(position+1));
        holder.position.setText(formList.get(position).getPosition());
        holder.store.setText(formList.get(position).getStore());
        holder.country.setText(formList.get(position).getCountry());
        // Each end of the range is reformatted on its own; if a value cannot be parsed the helper
        // returns null, and the concatenation shows the text "null" on that side.
        holder.date.setText(parseDateToddMMyyyy(formList.get(position).getFromDate())+" - "+parseDateToddMMyyyy(formList.get(position).getToDate()));

        holder.Ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FormListingActivity) context).Delete_post(formList.get(position).getId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return formList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout Ll_delete;
        TextView position,date,country,tv_career,store;

        public ViewHolder(View itemView) {
            super(itemView);
            Ll_delete = itemView.findViewById(R.id.Ll_delete);
            position = itemView.findViewById(R.id.tv_position);
            date = itemView.findViewById(R.id.tv_date);
            country = itemView.findViewById(R.id.tv_country);
            store = itemView.findViewById(R.id.tv_store);
            tv_career = itemView.findViewById(R.id.tv_career);
        }
    }

    /**
     * Parses the input with the yyyy-MM-dd pattern and formats the result as dd/MM/yyyy, building
     * new formatters on each call. A ParseException is caught and printed, and the method then
     * returns null.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "dd/MM/yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String str = null;

        try {
            str = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

}
