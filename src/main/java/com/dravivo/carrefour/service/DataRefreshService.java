package com.dravivo.carrefour.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.AppInstance;
import com.dravivo.carrefour.db.DBHandle;
import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.models.BroadcastMessagesWrap;
import com.dravivo.carrefour.models.NotificationWrapper;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.NetworkUtils;

import java.io.IOException;

/**
 * Polls the server for notifications and broadcast messages on one background AsyncTask started in
 * onCreate and cancelled in onDestroy, and stores them in the local database. Clients can also bind through LocalBinder.
 */
public class DataRefreshService extends Service {

    private final IBinder localBinder = new LocalBinder(); //access the service by returning an instance of the Binder class inside your service.
    private int duration =10;
    int counter = 0;
    private DataRefreshThread refreshThread;

    @Override
    public void onCreate() {
        super.onCreate();
        // The duration is in seconds. This value replaces the field default of 10, so each pass
        // sleeps 15 * 1000 = 15000 ms.
        duration =15;
        refreshThread = new DataRefreshThread();
        refreshThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        // Interrupts the sleep, so the loop ends with the service.
        refreshThread.cancel(true);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    class DataRefreshThread extends AsyncTask<Void, Void, Void> {
        Context context;

        @Override
        protected Void doInBackground(Void... params) {
            // The loop runs until the task is cancelled at onDestroy. A pass fetches only while the
            // network is up and the user is logged in, otherwise it just sleeps. Any exception in a
            // pass is printed and the next pass still runs.
            while(!isCancelled()) {
                context = getApplicationContext();

                try {

                    if(NetworkUtils.isNetworkAvailable(context) && AppData.isLoggedIn(context)) {
                        // The application object must be an AppInstance. A failed cast is caught
                        // by the catch below like any other failure.
                        DBHandle dbHandle = ((AppInstance) context).getDBHandler();
                        getNotifications(dbHandle, context);
                        getBroadcastMessages(dbHandle, context);
                        Log.d("**DSS**","Running service - " + counter++);
                    }

                } catch (Exception e) {
                    if(e != null)
                        e.printStackTrace();
                }

                // The sleep sits outside the first try, so a failed pass still waits the full
                // interval before retrying. A pass that took the cancel's interrupt skips it.
                try {
                    if (!isCancelled()) Thread.sleep(duration * 1000 );
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

    }

    private void enableWriteAheadLogging(Context context) {
        try {
            DBHandle dbHandler = ((AppInstance) context).getDBHandler();
            if(dbHandler != null && dbHandler.getSqLite() != null && !dbHandler.getSqLite().isWriteAheadLoggingEnabled())
                dbHandler.getSqLite().enableWriteAheadLogging();
        } catch (Exception e) {
            if(e != null)
                e.printStackTrace();
        }
    }

    private void disableWriteAheadLogging(Context context) {
        try {
            DBHandle dbHandler = ((AppInstance) context).getDBHandler();
            if(dbHandler != null && dbHandler.getSqLite() != null && dbHandler.getSqLite().isWriteAheadLoggingEnabled())
                dbHandler.getSqLite().disableWriteAheadLogging();
        } catch (Exception e) {
            if(e != null)
                e.printStackTrace();
        }
    }

    /**
     * Stores the fetched notifications only when the list is non-empty and the database is open.
     * The fetch time is saved after the store succeeds, so a failed store or an empty list keeps
     * the previous timestamp.
     */
    private void getNotifications(DBHandle db, Context context) {
        NotificationWrapper notificationWrapper = null;
        try {
            notificationWrapper = SaadaAPI.getLatestNotifications(context);
            if (notificationWrapper != null && notificationWrapper.getNotificationList() != null && notificationWrapper.getNotificationList().size() > 0 && db.getSqLite() != null) {
                try {
                    SAADADB.storeNotifications(db, notificationWrapper.getNotificationList());
                    AppData.save(context, "NOTIFICATION_FETCH_DATE_TIME", notificationWrapper.getFetchDateTime());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as getNotifications, with the fetch time kept under "BM_FETCH_DATE_TIME".
     */
    private void getBroadcastMessages(DBHandle db, Context context) {
        BroadcastMessagesWrap broadcastMessagesWrap = null;
        try {
            broadcastMessagesWrap = SaadaAPI.getBroadcastMessages(context);
            if (broadcastMessagesWrap != null && broadcastMessagesWrap.getMessageList() != null && broadcastMessagesWrap.getMessageList().size() > 0 && db.getSqLite() != null) {
                try {
                    SAADADB.storeBroadcastMessages(db, broadcastMessagesWrap.getMessageList());
                    AppData.save(context, "BM_FETCH_DATE_TIME", broadcastMessagesWrap.getFetchDateTime());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can get the service instance from the
         * binder.
         */
        DataRefreshService getService() {
            // Return this service instance so clients can call public methods
            return DataRefreshService.this;
        }
    }
}
