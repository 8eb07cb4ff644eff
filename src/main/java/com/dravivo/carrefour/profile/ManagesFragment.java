/*
 * Lists the employees the profiled person manages, in a three-column grid over the list owned by
 * the host ProfileActivity's MappedEmployees model. The first tab to be created while nothing is
 * loaded or loading starts the activity's fetch, and the activity later calls notifyModelChange so
 * this adapter redraws with the appended entries. A tap opens a fresh ProfileActivity for the
 * chosen employee.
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

public class ManagesFragment extends Fragment {

    private RecyclerView rvManages;
    /**
     * Same object the activity fills with addAll after a successful fetch, so it starts empty and
     * grows in place.
     */
    private List<Employee> managesList;
    private ProfileListAdapter adapter;
    ProfileActivity profileActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manages, container, false);
        profileActivity = (ProfileActivity) getActivity();
        managesList = profileActivity.getMappedEmpList().getManagesList();

        rvManages = view.findViewById(R.id.rv_manages);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvManages.setLayoutManager(gridLayoutManager);
        adapter = new ProfileListAdapter(managesList, getActivity());
        rvManages.setAdapter(adapter);

        // getDataLoaded flips to 1 only after a successful response and isLoading is 1 while a
        // request runs, so after one failure this check passes again and the next creation of this
        // view retries.
        if (profileActivity.getMappedEmpList().getDataLoaded() == 0 && profileActivity.getMappedEmpList().getIsLoading() == 0) {
            profileActivity.getMappedEmployees(new IDataResponse<MappedEmployees>() {
                @Override
                public void onSuccess(MappedEmployees mappedEmpList) {
                    // Refreshes every tab that has been created, not just this one, since one
                    // response fills all three lists.
                    profileActivity.notifyModelChangeToAll();
                }

                @Override
                public void onError(APIResponse response) {
                    UIHandlers.shortToast(profileActivity, response.getDescription());
                }
            });
        }

        rvManages.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), rvManages, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens a new activity instance whose onCreate uses this Employee directly and
                // then loads that person's own mapped employees.
                getActivity().startActivity(new Intent(getContext(), ProfileActivity.class).putExtra("emp", managesList.get(position)));
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        return view;
    }

    /**
     * Null-safe, since notifyModelChangeToAll may arrive before this fragment's view exists.
     */
    public void notifyModelChange() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


}
