/*
 * Lists the days of a staff schedule, one row per day: a working day shows its shifts in a nested
 * list that opens on tap, while a day off shows a label instead. onBindViewHolder first puts the
 * row back into its collapsed colours and down arrow, then branches on getDayOff. A working day
 * gets a fresh StaffScheduleScheduleListDateListAdapter over that day's schedule and a click
 * listener that toggles the nested list and the row colours. Whether a row is open is kept only in
 * the nested list's visibility, so binding a row again always closes it.
 */
package com.dravivo.carrefour.home;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.StaffScheduleDetailsModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StaffScheduleDetailsDateListAdapter extends RecyclerView.Adapter<StaffScheduleDetailsDateListAdapter.ViewHolder> {

    public static final String TAG = "SAADA : NewsAdapter";
    /**
     * The constructor replaces this empty list with the caller's list, so the rows and
     * getItemCount read the caller's list directly.
     */
    private List<StaffScheduleDetailsModel.Datum> dayList = new ArrayList<>();
    private Context context;
    private int counter = 1;
    private Animation animationDown, animationUp;
    /**
     * Each bind overwrites this field, so it holds only the nested adapter from the most recent
     * bind; every row's RecyclerView keeps its own adapter.
     */
    private StaffScheduleScheduleListDateListAdapter staffScheduleScheduleListDateListAdapter;

    public StaffScheduleDetailsDateListAdapter(List<StaffScheduleDetailsModel.Datum> dayList, Context context) {
        this.dayList = dayList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params, and
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_staff_schedule_details_datelist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // a recycled row may have been expanded: every bind starts from the collapsed look
        holder.recyclerViewScheduleList.setVisibility(View.GONE);
        // These colours and the arrow must stay the same as the collapse branch of the click
        // listener; otherwise a rebound row would look different from a row the user closed.
        holder.cc_item_backgroung.setBackgroundColor(Color.parseColor("#ffffff"));
        holder.recyclerViewScheduleList.setBackgroundColor(Color.parseColor("#ffffff"));
        holder.tv_date_dateList.setTextColor(Color.parseColor("#4a4a4a"));
        holder.iv_down_dateList.setImageDrawable(context.getResources().getDrawable(R.drawable.down));

        if (!dayList.get(position).getDayOff()) {

            holder.tv_dayoff_dateList.setVisibility(View.GONE);
            holder.iv_down_dateList.setVisibility(View.VISIBLE);
            holder.tv_day_dateList.setText(dayList.get(position).getDay());
            holder.tv_date_dateList.setText(dayList.get(position).getScheduleDate());

            // A new nested adapter is built on every bind, over that day's schedule list, so a
            // recycled row never shows the shifts of the day it showed before.
            staffScheduleScheduleListDateListAdapter = new StaffScheduleScheduleListDateListAdapter(dayList.get(position).getSchedule(), context);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            holder.recyclerViewScheduleList.setLayoutManager(layoutManager);
            holder.recyclerViewScheduleList.setAdapter(staffScheduleScheduleListDateListAdapter);
            holder.recyclerViewScheduleList.setHasFixedSize(true);
            // With nested scrolling off, the inner list does not scroll on its own and moves with
            // the outer day list.
            holder.recyclerViewScheduleList.setNestedScrollingEnabled(false);
            holder.recyclerViewScheduleList.setVisibility(View.GONE);


            animationDown = AnimationUtils.loadAnimation(context,
                    R.anim.slide_down);
            animationUp = AnimationUtils.loadAnimation(context,
                    R.anim.slide_up);

            // toggles the day's schedule list open or closed
            holder.cc_item_backgroung.setOnClickListener(v -> {

                // isShown reads the open state from visibility. On the first tap the list is GONE,
                // so the row expands: background #fafafa, date text #47ade5, up arrow. A second
                // tap finds it shown and restores the white, grey and down-arrow look.
                if(holder.recyclerViewScheduleList.isShown()){
                    holder.recyclerViewScheduleList.setVisibility(View.GONE);
                    holder.cc_item_backgroung.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.recyclerViewScheduleList.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.tv_date_dateList.setTextColor(Color.parseColor("#4a4a4a"));
                    holder.iv_down_dateList.setImageDrawable(context.getResources().getDrawable(R.drawable.down));
                }else{
                    holder.recyclerViewScheduleList.setVisibility(View.VISIBLE);
                    holder.cc_item_backgroung.setBackgroundColor(Color.parseColor("#fafafa"));
                    holder.recyclerViewScheduleList.setBackgroundColor(Color.parseColor("#fafafa"));
                    holder.tv_date_dateList.setTextColor(Color.parseColor("#47ade5"));
                    holder.iv_down_dateList.setImageDrawable(context.getResources().getDrawable(R.drawable.up));
                }


            });


        } else {

            // a day-off row sets only its texts, label and arrow here and drops any click
            // listener a working day left on a recycled row
            holder.cc_item_backgroung.setOnClickListener(null);
            holder.tv_day_dateList.setText(dayList.get(position).getDay());
            holder.tv_date_dateList.setText(dayList.get(position).getScheduleDate());
            // The reset at the top of this method already hides the nested list, so a day-off row
            // never keeps shifts left by a recycled working-day row.
            holder.tv_dayoff_dateList.setVisibility(View.VISIBLE);
            holder.iv_down_dateList.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        // There is one row per day entry, including days off.
        return dayList.size();
    }

    /**
     * Looks up each row's child views once, when the row is inflated, so binding does not search
     * the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout Ll_delete;
        TextView tv_day_dateList, tv_dayoff_dateList, tv_date_dateList;
        ImageView iv_down_dateList;
        ConstraintLayout cc_item_backgroung;
        RecyclerView recyclerViewScheduleList;

        public ViewHolder(View v) {
            super(v);
            cc_item_backgroung = v.findViewById(R.id.cc_item_background);
            tv_day_dateList = v.findViewById(R.id.tv_day_dateList);
            tv_date_dateList = v.findViewById(R.id.tv_date_dateList);
            tv_dayoff_dateList = v.findViewById(R.id.tv_dayOff_dateList);
            iv_down_dateList = v.findViewById(R.id.iv_down_dateList);
            recyclerViewScheduleList = v.findViewById(R.id.recycler_schedule_dateList);
        }

    }


    /**
     * Turns a year-month-day string with dashes into day/month/year with slashes. Both formats use
     * the default locale and time zone, so the calendar day stays the same. DateFormat.parse reads
     * only from the start of the string, so trailing text is ignored. On a ParseException the
     * stack trace is printed and null is returned.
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
