package com.dravivo.carrefour.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dravivo.carrefour.api.AppConfig;
import com.dravivo.carrefour.db.DBAccessException;
import com.dravivo.carrefour.db.DBHandle;
import com.dravivo.carrefour.models.Idea;
import com.dravivo.carrefour.models.News;
import com.dravivo.carrefour.service.DataRefreshService;
import com.dravivo.carrefour.util.AppData;
import com.vimeo.networking.VimeoClient;

/**
 * Application object. It tracks whether the app is in the background, holds the news or idea
 * opened from a list (so the detail screen can write counts back into the list row) and owns the
 * single database handle.
 */
public class AppInstance extends Application {

    private static final String TAG = "SAADA : App";

    /**
     * True while no activity of the app is started. Push messages read it to decide whether to
     * show a tray notification.
     */
    public static boolean background = true;

    private int startedActivities = 0;
    private boolean refreshServiceStarted = false;

    private News curOpenNews;
    private Idea curOpenIdea;
    private boolean profilePicUpdated = false;

    private DBHandle dbHandle;

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only started/stopped counts matter for the background flag.
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                background = false;
                // Covers a login that happens after the process started.
                startDataRefreshService();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                background = false;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The flag changes on stop, so a dialog or a transition does not flip it.
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities > 0) {
                    startedActivities--;
                }
                background = startedActivities == 0;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // Nothing of the app's state is kept in the bundle.
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Counting is done on start/stop.
            }
        });

        VimeoClient.initialize(AppConfig.VIMEO_URL);

        startDataRefreshService();
    }

    /**
     * Starts the polling service once per process, and only for a logged-in user.
     */
    private void startDataRefreshService() {
        if (refreshServiceStarted || !AppData.isLoggedIn(this)) {
            return;
        }
        try {
            startService(new Intent(this, DataRefreshService.class));
            refreshServiceStarted = true;
        } catch (IllegalStateException e) {
            // Background starts are refused on newer platforms; the next started activity
            // retries.
            Log.w(TAG, "DataRefreshService not started: " + e.getMessage());
        }
    }

    /**
     * Returns the shared database handle, opening the database on first use. When the open fails
     * the handle is still returned; its execute methods then fail with DBAccessException.
     */
    public synchronized DBHandle getDBHandler() {
        if (dbHandle == null) {
            dbHandle = new DBHandle(this);
        }
        if (dbHandle.getSqLite() == null) {
            try {
                dbHandle.openDatabase();
            } catch (DBAccessException e) {
                Log.e(TAG, "getDBHandler: ", e);
            }
        }
        return dbHandle;
    }

    public News getCurOpenNews() {
        return curOpenNews;
    }

    public void setCurOpenNews(News curOpenNews) {
        this.curOpenNews = curOpenNews;
    }

    public Idea getCurOpenIdea() {
        return curOpenIdea;
    }

    public void setCurOpenIdea(Idea curOpenIdea) {
        this.curOpenIdea = curOpenIdea;
    }

    public boolean isProfilePicUpdated() {
        return profilePicUpdated;
    }

    public void setProfilePicUpdated(boolean profilePicUpdated) {
        this.profilePicUpdated = profilePicUpdated;
    }
}
