/*
 * Shows the profiled employee's colleagues as a three-column grid, using the list held in the host
 * ProfileActivity's shared MappedEmployees model instead of a copy of its own. If that model is
 * neither loaded nor loading, the fragment asks the activity to fetch it, and the activity's
 * notifyModelChangeToAll then reaches notifyModelChange here. Tapping a tile opens another
 * ProfileActivity for that colleague.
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

public class ColleaguesFragment extends Fragment {

    private RecyclerView rvColleagues;
    /**
     * Read once from the activity's model in onCreateView and never reassigned; the activity adds
     * fetched entries through the same getter with addAll rather than setting a new list.
     */
    private List<Employee> colleaguesList;
    private ProfileListAdapter adapter;
    ProfileActivity profileActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_colleagues, container, false);
        profileActivity = (ProfileActivity) getActivity();
        colleaguesList = profileActivity.getMappedEmpList().getColleaguesList();

        rvColleagues = view.findViewById(R.id.rv_colleagues);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvColleagues.setLayoutManager(gridLayoutManager);
        adapter = new ProfileListAdapter(colleaguesList, getActivity());
        rvColleagues.setAdapter(adapter);

        // Both flags must be 0, because getMappedEmployees sets isLoading to 1 before its request
        // goes out, so a sibling tab created during the fetch skips this and sends no second
        // request.
        if (profileActivity.getMappedEmpList().getDataLoaded() == 0 && profileActivity.getMappedEmpList().getIsLoading() == 0) {
            profileActivity.getMappedEmployees(new IDataResponse<MappedEmployees>() {
                @Override
                public void onSuccess(MappedEmployees mappedEmpList) {
                    profileActivity.notifyModelChangeToAll();
                }

                @Override
                public void onError(APIResponse response) {
                    UIHandlers.shortToast(profileActivity, response.getDescription());
                }
            });
        }

        rvColleagues.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), rvColleagues, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes colleaguesList, which the adapter was built from; the Employee
                // goes over as the serializable "emp" extra that ProfileActivity.onCreate reads
                // first.
                getActivity().startActivity(new Intent(getContext(), ProfileActivity.class).putExtra("emp", colleaguesList.get(position)));
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        return view;
    }

    /**
     * Reached through ProfileActivity.notifyModelChangeToAll; adapter stays null until
     * onCreateView has run, hence the check.
     */
    public void notifyModelChange() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


}
