/*
 * Lists the shifts of one working day, with each row showing a category and a start-to-end time
 * range. StaffScheduleDetailsDateListAdapter builds one instance per bound working day and sets it
 * on that day's nested RecyclerView. Rows have no click handling.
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
import com.dravivo.carrefour.models.StaffScheduleDetailsModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StaffScheduleScheduleListDateListAdapter extends RecyclerView.Adapter<StaffScheduleScheduleListDateListAdapter.ViewHolder> {

    public static final String TAG = "SAADA : NewsAdapter";
    /**
     * This holds the schedule list of a single day by reference.
     */
    private List<StaffScheduleDetailsModel.Schedule> scheduleList;
    private Context context;
    private int counter = 1;

    public StaffScheduleScheduleListDateListAdapter(List<StaffScheduleDetailsModel.Schedule> scheduleList, Context context) {
        this.scheduleList = scheduleList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_staffschedule_details_schedulelist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The shift's category goes into the view whose id names a location.
        holder.tv_location_schdeuleList.setText(scheduleList.get(position).getCategory());
        // The times are joined with " - ", so a start of "09:00" and an end of "17:00" read "09:00
        // - 17:00". A null time shows as "null" through string concatenation.
        holder.tv_time_schdeuleList.setText(scheduleList.get(position).getStartTime() + " - " + scheduleList.get(position).getEndTime());

    }

    @Override
    public int getItemCount() {
        // There is one row per shift of the day.
        return scheduleList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout Ll_delete;
        TextView tv_time_schdeuleList, tv_location_schdeuleList;

        public ViewHolder(View v) {
            super(v);
            tv_time_schdeuleList = v.findViewById(R.id.tv_time_scheduleList);
            tv_location_schdeuleList = v.findViewById(R.id.tv_location_scheduleList);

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
