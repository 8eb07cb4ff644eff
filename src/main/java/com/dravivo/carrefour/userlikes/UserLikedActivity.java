/*
 * Activity form of the likers list. It reads the item id and type from the launching Intent, binds
 * a UserLikesAdapter to the empty mDataSet, then fetches the likers through SaadaAPI and appends
 * them. The callback notifies likesAdapter directly, so the adapter must exist before loadLikes is
 * called.
 */
package com.dravivo.carrefour.userlikes;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.innovation.InnovationDetailsActivity;
import com.dravivo.carrefour.models.UsersLiked;

import java.util.ArrayList;
import java.util.List;

public class UserLikedActivity extends AppCompatActivity {
    private RecyclerView userLikedRecyclerView;
    private Context context;
    /**
     * Shared with the adapter by reference; results are added to this same list, and the adapter
     * shows them after notifyDataSetChanged.
     */
    private ArrayList<UsersLiked.Datum> mDataSet = new ArrayList<UsersLiked.Datum>();
    UserLikesAdapter likesAdapter;
    int contextRid, contextType;
    private ArrayList<UsersLiked.Datum> mDataSet_item = new ArrayList<UsersLiked.Datum>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_liked);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        // The toolbar's back arrow behaves the same as the system back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        userLikedRecyclerView = findViewById(R.id.recycler_user_liked);
        userLikedRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Missing extras fall back to 0 for both id and type, and those values are sent to the API
        // as they are.
        contextRid = getIntent().getIntExtra(InnovationDetailsActivity.EXTRA_IDEA_RID, 0);
        contextType = getIntent().getIntExtra("contexttype", 0);

        // This order matters: the adapter must be attached before the request starts, because
        // onSuccess calls likesAdapter.
        setLikeList(mDataSet);
        loadLikes();
    }

    private void setLikeList(ArrayList<UsersLiked.Datum> mDataSet) {

        likesAdapter = new UserLikesAdapter(this, mDataSet);
        userLikedRecyclerView.setAdapter(likesAdapter);
    }


    /**
     * Hands control to the default back handling with no extra steps.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadLikes() {

        UIHandlers.showLoading(this);
        final IDataResponseList<UsersLiked.Datum> listener = new IDataResponseList<UsersLiked.Datum>() {
            @Override
            public void onSuccess(List<UsersLiked.Datum> response) {
                UIHandlers.hideLoading();

                // Null or empty responses leave the list untouched; non-empty ones are appended
                // and trigger a full rebind.
                if (response != null && response.size() > 0) {
                    mDataSet.addAll(response);
                    likesAdapter.notifyDataSetChanged();
                }

            }


            @Override
            public void onError(APIResponse responseBody) {
                // Hides the spinner and shows the server's error description as a short toast.
                UIHandlers.hideLoading();
                UIHandlers.shortToast(UserLikedActivity.this, responseBody.getDescription());
            }
        };
        SaadaAPI.getUsersLiked(this, contextRid, contextType,
                listener);
    }

}
