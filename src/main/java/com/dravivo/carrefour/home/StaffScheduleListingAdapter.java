/*
 * Shows each staff schedule period as a row with the cashier id, the date range and an icon chosen
 * by row position. Tapping a row opens ScheduleDetailsActivity. The click listener packs that
 * row's cashier id, schedule id, start date, end date and icon number into a Bundle under fixed
 * string keys, and the receiving activity must read them with identical keys. parseDateToddMMyyyy
 * does the same year-month-day to day/month/year conversion as the other schedule adapters.
 */
package com.dravivo.carrefour.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.StaffScheduleMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StaffScheduleListingAdapter extends RecyclerView.Adapter<StaffScheduleListingAdapter.ViewHolder> {

    public static final String TAG = "SAADA : NewsAdapter";
    /**
     * This holds the caller's list by reference, so row count and contents follow it.
     */
    private List<StaffScheduleMode.Datum> scheduleList;
    private Context context;
    private int counter = 1;

    public StaffScheduleListingAdapter(List<StaffScheduleMode.Datum> scheduleList, Context context) {
        this.scheduleList = scheduleList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_staff_schedule, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        holder.tv_cashierid.setText("Cashier ID: " + scheduleList.get(position).getCashierId());
        // The start and end dates are shown exactly as the model gives them, joined by " to " with
        // no reformatting.
        holder.tv_datefromto.setText(scheduleList.get(position).getStartDate() + " to " + scheduleList.get(position).getEndDate());


        // the first two rows get their own icon, all later ones the third; the icon follows the
        // position, so a row keeps it however often it is bound
        String iconNumber = "1";
        if (position == 0) {
            iconNumber = "1";
            holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.schedule_icon_1));
            counter += 1;
        } else if (position == 1) {
            iconNumber = "2";
            holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.schedule_icon_2));
            counter += 1;
        } else {
            iconNumber = "3";
            holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.schedule_icon_3));
        }

        // iconNumber is reassigned in the branches above, so the lambda cannot capture it; this
        // single-assignment copy is effectively final and can be captured.
        String chosenIcon = iconNumber;

        holder.cl_staffmainlist.setOnClickListener(v -> {
            Intent intent = new Intent(context, ScheduleDetailsActivity.class);
            Bundle bundle = new Bundle();
            // These keys must match the reader's strings exactly, including spelling, or the
            // lookups in the details screen come back empty.
            bundle.putString("CahsierID", scheduleList.get(position).getCashierId());
            bundle.putString("SchdeuleID", scheduleList.get(position).getScheduleId());
            bundle.putString("StartDate", scheduleList.get(position).getStartDate());
            bundle.putString("EndDate", scheduleList.get(position).getEndDate());
            // This carries the icon number "1", "2" or "3", not the row index: row 5, for example,
            // sends "3".
            bundle.putString("Postion", chosenIcon);


            intent.putExtras(bundle);
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, and this adapter is given a plain Context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        });



    }

    @Override
    public int getItemCount() {
        // There is one row per schedule period in the caller's list.
        return scheduleList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout Ll_delete;
        TextView tv_cashierid, tv_datefromto;
        ImageView iv_logo;
        ConstraintLayout cl_staffmainlist;

        public ViewHolder(View v) {
            super(v);
            cl_staffmainlist = v.findViewById(R.id.cl_staffmainlist);
            tv_cashierid = v.findViewById(R.id.tv_cashier_id);
            tv_datefromto = v.findViewById(R.id.tv_datefromto);
            iv_logo = v.findViewById(R.id.iv_idlogo);

        }

    }

    /**
     * Converts year-month-day to day/month/year in the default locale and time zone, and returns
     * null after printing the stack trace if parsing fails.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "dd/MM/yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }


}
