/*
 * Shows the staff schedule for the stored employee in a RecyclerView. Each onResume calls
 * loadList, which reads the employee through AppData, starts the server request with its id, and
 * draws the current list at once. When the request succeeds, the callback refills the shared
 * staffScheduleMode list and draws it again. displayList builds a new adapter every time instead
 * of notifying the existing one. The views and the list are set up in onCreateView, so loadList
 * depends on that having run first.
 */
package com.dravivo.carrefour.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.StaffScheduleMode;
import com.dravivo.carrefour.util.AppData;

import java.util.ArrayList;
import java.util.List;

public class FragmentStaffSchedule extends Fragment {
    /**
     * Argument keys written by newInstance and read back into mParam1 and mParam2 in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView recyclerViewStaffSchedule;
    private String mParam1;
    private String mParam2;
    FragmentStaffSchedule fragmentStaffSchedule;
    List<StaffScheduleMode.Datum> staffScheduleMode;
    StaffScheduleListingAdapter staffScheduleListingAdapter;
    Context mContext;
    Employee memployee;
    StaffScheduleMode index1, index2, index3;
    ProgressBar mprogressBar;
    public FragmentStaffSchedule() {
        // Required empty public constructor
    }


    public static FragmentStaffSchedule newInstance(String param1, String param2) {
        FragmentStaffSchedule fragment = new FragmentStaffSchedule();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_fragment_staff_schedule, container, false);
        recyclerViewStaffSchedule = rootview.findViewById(R.id.recycler_view_staff_schedule);
        fragmentStaffSchedule = new FragmentStaffSchedule();
        // The host activity at view creation is used as the context for both AppData and the API
        // call.
        mContext = getActivity();
        memployee = new Employee();
        mprogressBar = rootview.findViewById(R.id.progressBarCashierList);
        // Starts empty, so the first draw in loadList shows no rows until the server answers.
        staffScheduleMode = new ArrayList<>();
        return rootview;


    }

    @Override
    public void onResume() {
        super.onResume();
        loadList();

    }

    public void loadList() {
        // The employee is read again on each resume, so the request always uses the currently
        // stored id.
        memployee = AppData.getEmployee(mContext);
        getCashierListfromServer(memployee.getEmpId());
        // Runs before the response arrives and draws what the list holds now: nothing on the first
        // load, the previous rows after that.
        displayList(staffScheduleMode);

    }

    public void getCashierListfromServer(String UserId) {
        // The progress bar stays visible until either callback hides it.
        mprogressBar.setVisibility(View.VISIBLE);
        SaadaAPI.getCashierList(mContext, UserId, new IDataResponseList<StaffScheduleMode.Datum>() {
            @Override
            public void onSuccess(List<StaffScheduleMode.Datum> cashiersList) {
                mprogressBar.setVisibility(View.GONE);
                // A null result leaves earlier rows in place and does not redraw; an empty one
                // clears them.
                if (cashiersList != null) {
                    staffScheduleMode.clear();
                    staffScheduleMode.addAll(cashiersList);
                    displayList(staffScheduleMode);
                }
            }

            @Override
            public void onError(APIResponse response) {
                mprogressBar.setVisibility(View.GONE);
                // On error the previous rows stay, and a fixed message is shown instead of the
                // server's description.
                UIHandlers.shortToast(mContext, "Connection Failed");
            }
        });
    }

    /**
     * Each call builds a fresh adapter and layout manager around the given list. setHasFixedSize
     * tells the RecyclerView that changes to its items do not change its own size. Disabling
     * nested scrolling lets an enclosing scrolling container handle the scrolling.
     */
    public void displayList(List<StaffScheduleMode.Datum> list) {

        staffScheduleListingAdapter = new StaffScheduleListingAdapter(list, getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewStaffSchedule.setLayoutManager(linearLayoutManager);
        recyclerViewStaffSchedule.setAdapter(staffScheduleListingAdapter);
        recyclerViewStaffSchedule.setHasFixedSize(true);
        recyclerViewStaffSchedule.setNestedScrollingEnabled(false);


    }
}
