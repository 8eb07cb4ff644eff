/*
 * Shows the reporting list of the hosting ProfileActivity's MappedEmployees as a three-column grid
 * and opens the profile of a tapped entry. It hands that list to a ProfileListAdapter. If the data
 * is neither loaded nor loading, it asks the activity to fetch it. Redrawing after a fetch goes
 * through notifyModelChange.
 */
package com.dravivo.carrefour.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.MappedEmployees;
import com.dravivo.carrefour.util.RecyclerItemClickListener;

import java.util.List;

public class ReportingToFragment extends Fragment {

    private RecyclerView rvReporting;
    private ProfileListAdapter adapter;
    private List<Employee> reportingList;
    ProfileActivity profileActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reporting_to, container, false);

        // The cast throws ClassCastException if any other activity hosts this fragment.
        profileActivity = (ProfileActivity) getActivity();
        reportingList = profileActivity.getMappedEmpList().getReportingList();
        rvReporting = view.findViewById(R.id.rv_reporting);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        rvReporting.setLayoutManager(layoutManager);
        adapter = new ProfileListAdapter(reportingList, getActivity());
        rvReporting.setAdapter(adapter);

        // Both flags must be 0. A fragment created while a load is running, or after it has
        // finished, starts no second request.
        if (profileActivity.getMappedEmpList().getDataLoaded() == 0 && profileActivity.getMappedEmpList().getIsLoading() == 0) {
            profileActivity.getMappedEmployees(new IDataResponse<MappedEmployees>() {
                @Override
                public void onSuccess(MappedEmployees data) {
                    profileActivity.notifyModelChangeToAll();
                }

                @Override
                public void onError(APIResponse error) {
                    // A failure only shows the error text; the grid keeps whatever reportingList
                    // holds.
                    UIHandlers.shortToast(profileActivity, error.getDescription());
                }
            });
        }

        rvReporting.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), rvReporting,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped employee opens in a new ProfileActivity under the "emp"
                        // extra, on top of the current one.
                        getActivity().startActivity(new Intent(getContext(), ProfileActivity.class)
                                .putExtra("emp", reportingList.get(position)));
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
        return view;
    }

    public void notifyModelChange() {
        // adapter is null until onCreateView runs, so a call made before the view exists does
        // nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
