/*
 * Shows locally stored notifications in a vertical list and loads them page by page as the user
 * scrolls. On creation, if AppData flags new notifications, it fetches the latest ones from the
 * API, stores them in SAADADB, clears the flag and then loads page 1. Otherwise it loads page 1
 * straight from the local store. Each call to loadNotifications appends one page to the list the
 * adapter shares, refreshes the adapter and marks notifications as read. Paging stops once a page
 * comes back empty.
 */
package com.dravivo.carrefour.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.db.DBAccessException;
import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.models.Notification;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "SAADA : Notifs";
    //////////////// V A R I A B L E S ///////////////////////////////////////////////////////////////
    private RecyclerView notifsRecycler;
    private NotificationListAdapter notifsAdapter;
    /**
     * The adapter is given this same list instance, so rows appear by adding to it and notifying;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<Notification> notifications;
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Starts true so the first scroll-triggered page can load, and is set false as soon as a page
     * returns no rows.
     */
    private boolean isMoreItemsAvailable = true;

    //////////////// L I F E - C Y C L E /////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        context = this;

        UIHandlers.finishOnSlideRight(this); // Slide right to finish this

        Toolbar toolbar = findViewById(R.id.toolbar_notif_detail);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        toolbar.setNavigationOnClickListener((view) -> onBackPressed());

        notifications = new ArrayList<>();
        notifsRecycler = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        notifsRecycler.setLayoutManager(layoutManager);
        notifsAdapter = new NotificationListAdapter(context, notifications);
        notifsRecycler.setAdapter(notifsAdapter);

        notifsRecycler.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
               // The flag check stops further database queries after an empty page, even though
               // the listener keeps calling onLoadMore while the user scrolls.
               if (isMoreItemsAvailable)
                   loadNotifications(page);
            }
        });

        // check for new notifications from server
        if (AppData.hasNewNotifications(this)){
            // get new notifications from api and load them
            SaadaAPI.getLatestNotifications(this, new IDataResponseList<Notification>() {
                @Override
                public void onSuccess(List<Notification> data) {
                    // When the server returns nothing, the flag is still cleared and page 1 is
                    // loaded from the local store, so stored notifications are shown anyway.
                    if (data != null && data.size() > 0) {
                        try {
                            SAADADB.storeNotifications(NotificationsActivity.this, data);
                            AppData.setFetchNewNotifications(NotificationsActivity.this,false);
                            loadNotifications(1);
                        } catch (DBAccessException e) {
                            // If storing fails, the flag is not cleared and nothing is loaded, so
                            // the server fetch runs again the next time the screen opens.
                            UIHandlers.shortToast(NotificationsActivity.this, e.getMessage());
                        }
                    } else {
                        AppData.setFetchNewNotifications(NotificationsActivity.this,false);
                        loadNotifications(1);
                    }
                }
                @Override
                public void onError(APIResponse error) {
                    // On an API error the flag stays set and no local page is loaded on this path;
                    // only the toast is shown.
                    UIHandlers.shortToast(NotificationsActivity.this, error.getDescription());
                }
            });
        }
        else // load local notifications
        loadNotifications(1);
    }

    ///////////////// P R I V A T E - M E T H O D S /////////////////////////////////////////////////
    private void loadNotifications(int page) {
        try {
            List<Notification> listData = SAADADB.getNotifications(this, page);
            if ( listData != null && listData.size() > 0 )
            {
                // Appends rather than replaces, so page 2 lands after the rows of page 1.
                notifications.addAll(listData);
                notifsAdapter.notifyDataSetChanged();
                // Runs after every non-empty page, once its rows have been added to the list.
                SAADADB.markNotificationAsRead(this);
                isMoreItemsAvailable = true;
            }
            else isMoreItemsAvailable = false;
        } catch (DBAccessException e) {
            // On a database error, isMoreItemsAvailable keeps its previous value.
            e.printStackTrace();
        }
    }

    ///////////////// O V E R R I D E   M E T H O D S ///////////////////////////////////////////////
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    ///////////////// L I F E - C Y C L E /////////////////////////////////////////////////////////////
    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every visible row on return, so each row's relative time and read or unread
        // background are computed again.
        if (notifsAdapter != null)
            notifsAdapter.notifyDataSetChanged();
    }
}
