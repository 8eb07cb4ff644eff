/*
 * Lists broadcast messages stored in the local SAADADB database, one page at a time as the user
 * scrolls. When the "refresh" intent extra is set, it first fetches messages from SaadaAPI, stores
 * them, and then loads page 1 from the database; otherwise it loads page 1 directly. Each loaded
 * page is appended to bList, which BroadcastAdapter shares, and the stored messages are then
 * marked as read. isMoreItemsAvailable stops further page loads once the database returns an empty
 * page.
 */
package com.dravivo.carrefour.broadcast;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.db.DBAccessException;
import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.models.BroadcastMessage;
import com.dravivo.carrefour.models.BroadcastMessagesWrap;
import com.dravivo.carrefour.util.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.List;

public class BroadcastActivity extends AppCompatActivity implements View.OnClickListener
{
    private List<BroadcastMessage> bList = new ArrayList<>();
    private BroadcastAdapter adapter;
    private RecyclerView rvBroadcast;
    /**
     * Starts true and turns false when a page comes back empty; a later non-empty load sets it
     * true again.
     */
    private boolean isMoreItemsAvailable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast);

        // Defaults to false, so without the extra no network request is made and only stored
        // messages are shown.
        boolean refresh = getIntent().getBooleanExtra("refresh", false);

        UIHandlers.finishOnSlideRight(this);
        rvBroadcast = findViewById(R.id.rv_broadcast);
        LinearLayoutManager layoutManager = new LinearLayoutManager(BroadcastActivity.this, RecyclerView.VERTICAL, false);
        rvBroadcast.setLayoutManager(layoutManager);
        adapter = new BroadcastAdapter(bList, BroadcastActivity.this, true);
        rvBroadcast.setAdapter(adapter);
        rvBroadcast.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view)
            {
                // The scroll listener supplies the next page number; an empty page turns further
                // loading off.
                if (isMoreItemsAvailable)
                {
                    loadMessages(page);
                }

            }
        });

        findViewById(R.id.btn_bc_back).setOnClickListener(this);
        if (refresh)
        {
            checkForUpdates();
        }
        else {
            loadMessages(1);
        }
        // Clears push notifications on every open, whichever loading path is taken.
        UIHandlers.clearAllPushNotifications(this);

    }

    private void loadMessages(int page)
    {
        try {
            // Reads one page from the database; page 1 is the first and is used for the initial
            // load.
            List<BroadcastMessage> broadcastMessageList = SAADADB.getMessages(this, page);
            if (broadcastMessageList != null && broadcastMessageList.size() > 0) {
                bList.addAll(broadcastMessageList);
                adapter.notifyDataSetChanged();
                // mark these messages as read
                SAADADB.markMessagesAsRead(this);
                // A non-empty page means more may follow, so scrolling keeps requesting further
                // pages.
                isMoreItemsAvailable=true;
            } else {
                isMoreItemsAvailable = false;
            }
        } catch (DBAccessException e) {
            // Database errors are only printed; the list and the paging flag keep their previous
            // values.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bc_back) {
            this.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (adapter != null)
        {
            // Rebinds the current rows on return without reading the database again.
            adapter.notifyDataSetChanged();
        }
    }


    private void checkForUpdates()
    {
        SaadaAPI.getBroadcastMessages(BroadcastActivity.this, new IDataResponse<BroadcastMessagesWrap>() {
            @Override
            public void onSuccess(BroadcastMessagesWrap messagesWrap) {
                if (messagesWrap.getMessageList() != null && messagesWrap.getMessageList().size() > 0) {
                    try {
                        SAADADB.storeBroadcastMessages(BroadcastActivity.this, messagesWrap.getMessageList());
                        // After storing, page 1 is loaded only if the database reports new
                        // messages; otherwise nothing is loaded from this call.
                        if (SAADADB.hasNewMessages(BroadcastActivity.this)) {
                            loadMessages(1);
                        }
                    } catch (Exception e) {
                        // Failures from storing or checking are shown to the user as the exception
                        // message.
                        if (e != null)
                        {
                            UIHandlers.shortToast(BroadcastActivity.this, e.getMessage());
                        }
                    }
                }
                else
                {
                    // An empty or missing server list still shows whatever is already stored
                    // locally.
                    loadMessages(1);
                }
            }

            @Override
            public void onError(APIResponse response) {
                // On a network error nothing is loaded from the database, so the list stays empty
                // until the user scrolls.
                UIHandlers.shortToast(BroadcastActivity.this, response.getDescription());
            }
        });
    }

}
