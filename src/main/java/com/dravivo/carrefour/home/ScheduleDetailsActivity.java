/*
 * Shows one staff schedule's details, taking the cashier id, date range, position and schedule id
 * from the launching intent's extras and filling the header from them. It then asks the server for
 * that schedule's days and, when some arrive, hands them to a date-list adapter in the
 * RecyclerView. The extra keys are read as spelled here and must match those set by the launching
 * screen.
 */
package com.dravivo.carrefour.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.StaffScheduleDetailsModel;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDetailsActivity extends AppCompatActivity {

    private Context mContext;
    private RecyclerView recyclerView;
    private StaffScheduleDetailsDateListAdapter staffScheduleDetailsDateListAdapter;
    private StaffScheduleDetailsModel staffScheduleDetailsModel;
    /**
     * Owned by this activity and passed by reference to the adapter, so its contents are what the
     * list displays.
     */
    List<StaffScheduleDetailsModel.Datum> StaffScheduleDataList;
    List<StaffScheduleDetailsModel.Schedule> StaffScheduleDetailsModelSchedules;
    List<StaffScheduleDetailsModel.Schedule> StaffScheduleDetailsModelSchedules1;
    private StaffScheduleDetailsModel.Datum datum;
    private StaffScheduleDetailsModel.Datum datum1;
    private StaffScheduleDetailsModel.Datum datum2;
    private StaffScheduleDetailsModel staffScheduleDetailsModel2;
    private StaffScheduleDetailsModel.Schedule schedule;
    private StaffScheduleDetailsModel.Schedule schedule1;
    private StaffScheduleDetailsModel.Schedule schedule2;
    private StaffScheduleDetailsModel.Schedule schedule3;
    private ProgressBar progressBar;

    TextView tv_casheirID, tv_date;
    ImageView iv_logo,iv_backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_details);
        recyclerView = findViewById(R.id.recycles_dates);
        progressBar =findViewById(R.id.progressBarScheduleDetails);
        tv_casheirID = findViewById(R.id.tv_cashier_id);
        tv_date = findViewById(R.id.tv_datefromto);
        iv_logo = findViewById(R.id.iv_idlogo);
        StaffScheduleDataList = new ArrayList<>();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        mContext = this;
        // The launching intent must carry extras; a missing bundle, or a missing "Postion" value,
        // throws in the reads below.
        Bundle extras =getIntent().getExtras();
        tv_casheirID.setText("Cashier ID: "+extras.getString("CahsierID"));
        tv_date.setText(extras.getString("StartDate")+" to "+extras.getString("EndDate"));
        // "Postion" values "1", "2" and "3" choose one of three icons, compared without case; any
        // other value leaves the layout's default image.
        if(extras.getString("Postion").equalsIgnoreCase("1")){
            iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.schedule_icon_1));
        }else if(extras.getString("Postion").equalsIgnoreCase("2")){
            iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.schedule_icon_2));
        }else if(extras.getString("Postion").equalsIgnoreCase("3")){
            iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.schedule_icon_3));
        }
        // The cashier id doubles as the employee code for the request.
        getScheduleListfromserver(extras.getString("CahsierID"),extras.getString("SchdeuleID"));
    }

    public void getScheduleListfromserver(String employeeCode,String scheduleID) {
        progressBar.setVisibility(View.VISIBLE);
        SaadaAPI.getScheduleList(this,employeeCode,scheduleID, new IDataResponseList<StaffScheduleDetailsModel.Datum>() {
            @Override
            public void onSuccess(List<StaffScheduleDetailsModel.Datum> scheduleDays) {
                progressBar.setVisibility(View.GONE);
                // Cleared before filling, so a repeated fetch replaces the days instead of
                // appending to them.
                StaffScheduleDataList.clear();
                // A null or empty answer leaves the list empty and attaches no adapter, so no rows
                // appear and no message is shown.
                if (scheduleDays == null || scheduleDays.isEmpty()
                        ) {
                } else {
                    StaffScheduleDataList.addAll(scheduleDays);
                    loadSchedule();
                }
            }

            @Override
            public void onError(APIResponse data) {
                progressBar.setVisibility(View.GONE);
                // Every error shows the same fixed message and ignores the server's description.
                UIHandlers.shortToast(mContext, "Connection Failed");
            }
        });

    }

    /**
     * Builds a new adapter over the shared list on each call and attaches it with a vertical
     * layout manager. Fixed size is declared, and nested scrolling is turned off so the list moves
     * with any scrolling parent rather than on its own.
     */
    public void loadSchedule() {
        staffScheduleDetailsDateListAdapter = new StaffScheduleDetailsDateListAdapter(StaffScheduleDataList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(staffScheduleDetailsDateListAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
    }
}
