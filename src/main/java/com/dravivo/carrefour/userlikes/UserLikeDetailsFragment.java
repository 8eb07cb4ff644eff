/*
 * Shows, in a full-screen dialog, the users who liked an item identified by the contextRid and
 * contextType arguments. onCreateView inflates the layout, wires the close button and attaches a
 * UserLikesAdapter to the still-empty mDataSet. It then calls loadLikes, which asks SaadaAPI for
 * the likers, appends them to that same list and notifies the adapter. The adapter and the network
 * callback share mDataSet, so setLikeList must run before loadLikes.
 */
package com.dravivo.carrefour.userlikes;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.BaseFragment;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.UsersLiked;

import java.util.ArrayList;
import java.util.List;

public class UserLikeDetailsFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Button btn_cs_close;
    private String mParam1;
    private String mParam2;
    private RecyclerView userLikedRecyclerView;
    private int contextRid;
    private int contextType;
    private List<UsersLiked.Datum> likeList;
    private Context context;
    /**
     * Handed to the adapter by reference and filled in place by loadLikes, so it must not be
     * replaced once the adapter holds it; because it is a field, items from an earlier
     * onCreateView stay and new results are appended after them.
     */
    private ArrayList<UsersLiked.Datum> mDataSet = new ArrayList<UsersLiked.Datum>();
    UserLikesAdapter likesAdapter;
    View view;

    public UserLikeDetailsFragment() {
    }

    public static UserLikeDetailsFragment newInstance(String param1, String param2) {
        UserLikeDetailsFragment fragment = new UserLikeDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent theme without a title bar lets the dialog content use the whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        Dialog dialog = getDialog();

        // The layout is forced to match parent only when both a dialog and its window already
        // exist; otherwise the step is skipped.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null)
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        likeList = new ArrayList<UsersLiked.Datum>();

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_like_details, container, false);

        super.setupUI(view);
        context = getActivity();

        // Bundle.getInt gives 0 for an absent key, and those zeros go to the API call unchanged.
        contextRid = getArguments().getInt("contextRid");
        contextType = getArguments().getInt("contextType");
        view.findViewById(R.id.btn_cs_close).setOnClickListener(v -> {
            dismiss();
        });
        userLikedRecyclerView = view.findViewById(R.id.recycler_user_liked);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        userLikedRecyclerView.addItemDecoration(dividerItemDecoration);

        userLikedRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is bound to the empty list before loading so that onSuccess has an adapter
        // to notify; swapping these two calls would leave likesAdapter null when data arrives.
        setLikeList(mDataSet);
        loadLikes();
        return view;
    }

    /**
     * Builds a new adapter around the given list and replaces any adapter the RecyclerView already
     * had.
     */
    private void setLikeList(ArrayList<UsersLiked.Datum> likeList) {
        likesAdapter = new UserLikesAdapter(context, likeList);
        userLikedRecyclerView.setAdapter(likesAdapter);
    }

    private void loadLikes() {

        // Both callbacks hide the spinner again, so every finished request clears it, whether it
        // succeeded or failed.
        UIHandlers.showLoading(getActivity());
        final IDataResponseList<UsersLiked.Datum> listener = new IDataResponseList<UsersLiked.Datum>() {
            @Override
            public void onSuccess(List<UsersLiked.Datum> response) {
                UIHandlers.hideLoading();

                // A null or empty result adds nothing. Otherwise the items are appended after any
                // rows already present: for example, two earlier rows plus three new ones give
                // five, followed by a full rebind.
                if (response != null && response.size() > 0) {
                    mDataSet.addAll(response);
                    likesAdapter.notifyDataSetChanged();
                }

            }


            @Override
            public void onError(APIResponse responseBody) {
                UIHandlers.hideLoading();
                // The toast shows the description carried by the error response.
                UIHandlers.shortToast(getActivity(), responseBody.getDescription());
            }
        };
        SaadaAPI.getUsersLiked(getActivity(), contextRid, contextType,

                listener);
    }


}
