/*
 * Hosts the signed-in home screen. A bottom navigation bar swaps fragments in a single container,
 * while background calls fetch configuration, app updates, broadcasts and notifications, and badge
 * the chat tab or the bell when something new arrives. onCreate sends a logged-out user to login
 * and stops there. Otherwise it starts those calls, syncs the push token and topic subscription,
 * and registers a local receiver for push events, which onDestroy unregisters. The first fragment
 * is added only when the configuration call returns, whether it succeeds or fails. Navigation,
 * back presses and loadViews all go through addFragment, which skips a fragment whose class is
 * already shown.
 */
package com.dravivo.carrefour.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.AppInstance;
import com.dravivo.carrefour.base.BaseActivity;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.chat.ChatFragment;
import com.dravivo.carrefour.db.DBAccessException;
import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.innovation.InnovationDetailsActivity;
import com.dravivo.carrefour.innovation.InnovationFragment;
import com.dravivo.carrefour.login.LoginActivity;
import com.dravivo.carrefour.models.AppUpdate;
import com.dravivo.carrefour.models.BroadcastMessagesWrap;
import com.dravivo.carrefour.models.ConfigWrapper;
import com.dravivo.carrefour.models.Notification;
import com.dravivo.carrefour.models.ReviewTracker;
import com.dravivo.carrefour.models.ServerConfig;
import com.dravivo.carrefour.news.CommentFragment;
import com.dravivo.carrefour.news.NewsDetailActivity;
import com.dravivo.carrefour.news.NewsFragment;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.ConstantVariable;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own navigation listener, so the public set...Selected methods and user taps both
 * reach onNavigationItemSelected.
 */
public class HomeActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "HomeActivity";

    /**
     * Read in onCreate to choose between showing views at once and loading configuration first; a
     * new instance starts with false.
     */
    public boolean isConfigLoaded = false;
    public boolean notificationLoaded = false;

    public static final int LOAD_CHAT_FRAGMENT = 101;
    public static final String LOAD_FRAGMENT_EXTRA_ARGS = "load_fragment";

    /**
     * Static, so one map is shared by every instance and outlives the activity; a later put for
     * the same user rid replaces the earlier id.
     */
    public static Map<String, String> firebaseIdsList = new HashMap<>();

    BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Logged-out users go to the login screen, and the return stops onCreate before any API
        // call, receiver registration or fragment is set up.
        if (!AppData.isLoggedIn(getApplicationContext())) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        super.setupUI(getWindow().getDecorView().getRootView());


        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        // A null tint keeps each icon's own colours, so the plain and badged chat drawables set
        // later show as drawn.
        bottomNavigationView.setItemIconTintList(null);
        BottomNavigationHelper.removeShiftMode(bottomNavigationView);

        checkForAppUpdates();

        // On a fresh instance the flag is still false here, so the configuration call runs and its
        // callback calls loadViews; the flag is set as soon as the call is issued, not when it
        // returns.
        if (isConfigLoaded) {
            loadViews();
        } else {
            loadConfigurations();
            isConfigLoaded = true;
        }

        checkUnread();
        // Passing true chains the notification fetch after a successful broadcast fetch.
        checkForUpdates(true);
        subscribeToNotification();
        checkFirebaseId();
        UIHandlers.clearAllPushNotifications(this);

        // Push events arrive as local broadcasts with the "pushnotification" action; this
        // registration pairs with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("pushnotification"));

        // Uses the extras of the starting intent to open a news or idea detail screen when a push
        // notification was tapped.
        pushNotificationClick(getIntent());
    }

    /**
     * Asks the server whether a newer build exists and, if so, shows a dialog with the server's
     * title and description.
     */
    private void checkForAppUpdates() {
        SaadaAPI.checkForAppUpdates(this, new IDataResponse<AppUpdate>() {
            @Override
            public void onSuccess(AppUpdate appUpdate) {
                // A null reply or one without an update shows nothing.
                if (appUpdate != null && appUpdate.hasUpdate()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
                    View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.app_update, null);
                    TextView desc = view.findViewById(R.id.app_update_desc);
                    desc.setText(appUpdate.getDescription());
                    alert.setView(view);

                    TextView title = new TextView(HomeActivity.this);
                    title.setText(appUpdate.getTitle());
                    title.setPadding(10, 20, 10, 10);
                    title.setGravity(Gravity.CENTER);
                    title.setTypeface(title.getTypeface(), Typeface.BOLD);
                    title.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimaryBlue));
                    title.setTextSize(18);
                    alert.setCustomTitle(title);

                    // The Update button first targets the store app package; if that launch
                    // throws, a second launch is tried, and a toast appears when both fail.
                    alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = "https://play.google.com/store/apps/details?id=com.saadaconnect.android&hl=en_IN";
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            try {
                                intent.setData(Uri.parse(url));
                                intent.setPackage("com.android.vending");
                                startActivity(intent);
                            } catch (Throwable t1) {
                                try {
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } catch (Throwable t2) {
                                    UIHandlers.shortToast(HomeActivity.this, "Cannot open link!");
                                }
                            }
                        }
                    });

                    // A forced update makes the dialog non-cancelable and adds no Skip button, so
                    // back presses and outside taps don't close it and only Update remains.
                    if (appUpdate.isForceUpdate()) {
                        alert.setCancelable(false);
                    } else {
                        alert.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }

                    alert.show();
                }
            }

            @Override
            public void onError(APIResponse apiResponse) {
                UIHandlers.shortToast(HomeActivity.this, apiResponse.getDescription());
            }
        });
    }

    /**
     * Fetches the instance token asynchronously; when the task completes, a trimmed token is
     * forwarded, and a failure is only logged.
     */
    private void checkFirebaseId() {
        // Get token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Get new Instance ID token
                        String token = task.getResult().getToken().trim();
                        sendTokenToServer(token);
                    } else {
                        Log.e(TAG, "Unable to get Firebase ID", task.getException());
                    }
                });

    }

    /**
     * Sends the token only when it differs from the saved one, so an unchanged token costs no
     * request.
     */
    private void sendTokenToServer(String token) {
        if (token.equals(AppData.getFirebaseToken(this))) {
            return;
        }

        SaadaAPI.updateFirebaseId(this, token, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse response) {
                // The token is saved only after the server accepts it; on error the old value
                // stays, so the next launch compares against it and retries.
                AppData.saveFirebaseToken(HomeActivity.this, token);
            }

            @Override
            public void onError(APIResponse response) {
                Log.e(TAG, "Error while updating Firebase ID : " + response.getDescription());
            }
        });
    }

    /**
     * The saved flag makes every launch after a successful subscription return early.
     */
    private void subscribeToNotification() {
        // Check if already subscribed
        if (AppData.isSubscribed(this)) {
            return;
        }

        FirebaseMessaging.getInstance().subscribeToTopic("saada_not")
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // The flag is set only on success, so a failed subscription is tried again
                        // on the next onCreate.
                        AppData.setSubscribedToNotification(this);
                    } else {
                        Log.e(TAG, "Unable to subscribe ", task.getException());
                    }
                });

    }

    /**
     * Badges the chat tab at startup when the database holds new messages and the chat is not
     * marked seen; a database error is only printed.
     */
    private void checkUnread() {
        try {
            if (SAADADB.hasNewMessages(this)) {
                if (!AppData.isChatSeen(this)) {
                    setNotificationIcon();
                }
            }
        } catch (DBAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches broadcast messages, stores them and badges the chat tab if any are new. The
     * notification fetch follows only from the success callback and only when
     * checkForNotifications is true, so an error here skips it.
     */
    private void checkForUpdates(boolean checkForNotifications) {
        SaadaAPI.getBroadcastMessages(this, new IDataResponse<BroadcastMessagesWrap>() {
            @Override
            public void onSuccess(BroadcastMessagesWrap wrap) {
                // A null or empty list stores nothing, but the notification fetch still follows.
                if (wrap.getMessageList() != null && wrap.getMessageList().size() > 0) {
                    try {
                        SAADADB.storeBroadcastMessages(HomeActivity.this, wrap.getMessageList());
                        if (SAADADB.hasNewMessages(HomeActivity.this)) {
                            // New messages clear the seen flag, so checkUnread on later launches
                            // keeps badging until addChatFragment marks the chat seen again.
                            AppData.markChatASSeen(HomeActivity.this, false);
                            setNotificationIcon();
                        }
                    } catch (Exception e) {
                        // Any exception from storing or checking is shown as a toast rather than
                        // passed back to the API callback.
                        if (e != null) {
                            UIHandlers.shortToast(HomeActivity.this, e.getMessage());
                        }
                    }
                }

                if (checkForNotifications) {
                    checkForNotifications();
                }
            }

            @Override
            public void onError(APIResponse apiResponse) {
                UIHandlers.shortToast(HomeActivity.this, apiResponse.getDescription());
            }
        });
    }

    /**
     * Stores the latest notifications and lights the bell only when the database reports new ones;
     * a null or empty list does nothing.
     */
    private void checkForNotifications() {
        SaadaAPI.getLatestNotifications(this, new IDataResponseList<Notification>() {
            @Override
            public void onSuccess(List<Notification> notificationList) {
                if (notificationList != null && notificationList.size() > 0) {
                    try {
                        SAADADB.storeNotifications(HomeActivity.this, notificationList);
                        if (SAADADB.hasNewNotifications(HomeActivity.this)) {
                            setNotificationBellIcon();
                        }
                    } catch (DBAccessException e) {
                        if (e != null) {
                            UIHandlers.shortToast(HomeActivity.this, e.getMessage());
                        }
                    }

                }
            }

            @Override
            public void onError(APIResponse apiResponse) {

                UIHandlers.shortToast(HomeActivity.this, apiResponse.getDescription());
            }
        });
    }

    /**
     * Forwards the bell update to whichever of the five handled fragment types is in the
     * container; any other fragment, or none, is left untouched, but the sound plays in every
     * case.
     */
    public void setNotificationBellIcon() {

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.customer_mode_container);
        if (f instanceof DashboardFragment) {
            ((DashboardFragment) f).setNotificationIcon();
        }
        if (f instanceof InnovationFragment) {
            ((InnovationFragment) f).setNotificationIcon();
        }
        if (f instanceof ChatFragment) {
            ((ChatFragment) f).setNotificationIcon();
        }
        if (f instanceof MoreFragment) {
            ((MoreFragment) f).setNotificationIcon();
        }
        if (f instanceof NewsFragment) {
            ((NewsFragment) f).setNotificationIcon();
        }

        playSound();
    }

    /**
     * A missing type reads as -1 and, like any type other than the two checked, falls to the
     * notification branch.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //type: 16: fetch broadcast, 17: chat message, otherwise: fetch notification
            int type = intent.getIntExtra("type", -1);
            if (type == Notification.BROADCAST_ADDED) {
                // A new broadcast also raises the fetch-broadcasts flag, on top of the chat badge
                // that a chat message gets.
                AppData.markChatASSeen(HomeActivity.this, false);
                AppData.setFetchNewBroadcasts(HomeActivity.this, true);
                setNotificationIcon();
            } else if (type == Notification.MESSAGE_RECEIVED) {
                AppData.markChatASSeen(HomeActivity.this, false);
                setNotificationIcon();
            } else {
                // Only the flag and the bell are set here; this receiver starts no fetch itself.
                AppData.setFetchNewNotifications(HomeActivity.this, true);
                setNotificationBellIcon();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister since the activity is about to be closed.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
    }

    /**
     * setSelectedItemId invokes onNavigationItemSelected, so these selectors also swap the
     * container the same way a tap would.
     */
    public void setNewsSelected() {
        bottomNavigationView.setSelectedItemId(R.id.action_news);
    }

    public void setHomeSelected() {
        bottomNavigationView.setSelectedItemId(R.id.action_home);
    }

    /**
     * Selecting this item opens the external innovation link rather than a fragment, as
     * onNavigationItemSelected does for it.
     */
    public void setInnovationSelected() {
        bottomNavigationView.setSelectedItemId(R.id.action_innovation);
    }

    /**
     * The dashboard gets a reference to the navigation bar; like the other add methods it replaces
     * the current fragment without a back stack entry.
     */
    public void addDashboardFragment() {
        addFragment(new DashboardFragment(bottomNavigationView), true, false, false);
    }

    /**
     * Sends the rating and comment behind a loading indicator that both callbacks hide; a
     * successful reply is saved as the happiness response.
     */
    public void updateReview(int reviewSatisfaction, String comments) {
        UIHandlers.showLoading(this);
        SaadaAPI.updateReview(this, reviewSatisfaction, comments, new IDataResponse<ReviewTracker>() {
            @Override
            public void onSuccess(ReviewTracker reviewTracker) {
                UIHandlers.hideLoading();
                AppData.saveHappinessResponse(HomeActivity.this, reviewTracker);
                // Only a sad rating with more than three sad reviews and a positive srtRid shows
                // this; e.g. sadCount 4 with srtRid 12 shows it, sadCount 3 does not.
                if (reviewSatisfaction == ReviewTracker.SAD && reviewTracker.getSadCount() > 3 && reviewTracker.getSrtRid() > 0) {
                    UIHandlers.longToast(HomeActivity.this, "Resolution process has been started. We will get back to you shortly!");
                }
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(HomeActivity.this, response.getDescription());
            }
        });
    }


    /**
     * Picks the first fragment from the start extras: a chat-message "nt" opens chat, while
     * anything else, including no extras or a missing "nt" read as 0, opens the dashboard.
     */
    private void loadViews() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            int notificationType = convertToInt(getIntent().getExtras().getString("nt"));
            // 17: chat message notification
            if (notificationType == Notification.MESSAGE_RECEIVED) {
                addChatFragment();
                // Selecting the chat item re-enters addChatFragment through the listener, but
                // addFragment returns early because a ChatFragment is already in the container.
                bottomNavigationView.setSelectedItemId(R.id.action_chat);
            } else {
                addDashboardFragment();
            }
        } else {
            addDashboardFragment();
        }
    }

    /**
     * Both callbacks hide the loading indicator and call loadViews, so the container is filled
     * whether or not the configuration call succeeds.
     */
    public void loadConfigurations() {
        UIHandlers.showLoading(this);
        SaadaAPI.loadConfigurations(this, new IDataResponse<ConfigWrapper>() {
            @Override
            public void onSuccess(ConfigWrapper wrapper) {
                AppData.saveAbusiveWords(HomeActivity.this, wrapper.getAbusiveWordList());
                saveConfigurations(wrapper);
                UIHandlers.hideLoading();

                loadViews();
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.shortToast(HomeActivity.this, response.getDescription());
                UIHandlers.hideLoading();
                loadViews();
            }
        });
    }

    /**
     * Stores the abusive word list and the server config list; a null wrapper skips both.
     */
    private void saveConfigurations(ConfigWrapper wrapper) {
        if (wrapper != null) {
            AppData.saveAbusiveWords(this, wrapper.getAbusiveWordList());
            ServerConfig.saveConfigurations(this, wrapper.getServerConfigList());
        }
    }


    public void addNewsFragment() {
        addFragment(new NewsFragment(), true, false, false);
    }

    public void addInnovationFragment() {
        addFragment(new InnovationFragment(), true, false, false);
    }

    /**
     * Marks chat seen and restores the plain chat icon before adding; this runs even when chat is
     * already shown, since the early return lives inside addFragment.
     */
    public void addChatFragment() {
        ChatFragment fragment = new ChatFragment();
        AppData.markChatASSeen(this, true);
        bottomNavigationView.getMenu().findItem(R.id.action_chat).setIcon(R.drawable.nav_chat);
        addFragment(fragment, true, false, false);
    }

    public void addMoreFragment() {
        addFragment(new MoreFragment(), true, false, false);
    }


    /**
     * Returning true shows the tapped item as selected; ids not listed return false, and the
     * selection stays where it was.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                addDashboardFragment();
                return true;
            case R.id.action_news:
                addNewsFragment();
                return true;
            case R.id.action_innovation:
                // Opens the ConstantVariable URL in whichever app handles ACTION_VIEW, so the
                // container keeps its previous fragment while this item shows as selected.
                String url = ConstantVariable.Oic_url;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
            case R.id.action_chat:
                addChatFragment();
                return true;
            case R.id.action_more:
                addMoreFragment();
                return true;
        }

        return false;
    }


    /**
     * Tags the fragment with its simple class name. Every caller here passes replace true and
     * addBackStack false, so the back key never pops fragments and onBackPressed decides instead.
     */
    private void addFragment(Fragment fragment, boolean replace, boolean addBackStack, boolean animation) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment existing = fragmentManager.findFragmentById(R.id.customer_mode_container);
        // The class check stops repeat taps or programmatic selections from rebuilding the current
        // screen; e.g. tapping Home while the dashboard is shown returns here.
        if (existing != null && existing.getClass().equals(fragment.getClass())) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (replace) {
            fragmentTransaction.replace(R.id.customer_mode_container, fragment, fragment.getClass().getSimpleName());
        } else {
            fragmentTransaction.add(R.id.customer_mode_container, fragment, fragment.getClass().getSimpleName());
        }

        if (addBackStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        }

        // Commits even after the activity state was saved (a callback may arrive then), so the
        // container is not left empty; any other failure is only logged.
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates and shows a new comment dialog tagged "caller".
     */
    public void showComments(View view) {
        FragmentManager fm = getSupportFragmentManager();
        CommentFragment commentFragment = new CommentFragment();
        commentFragment.show(fm, "caller");
    }

    /**
     * Each call creates and shows a new feedback dialog tagged "feedback".
     */
    public void showFeedbackFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        feedbackFragment.show(fm, "feedback");
    }

    /**
     * Plays the sound and switches the chat item to the badged drawable; addChatFragment switches
     * it back.
     */
    private void setNotificationIcon() {
        playSound();
        bottomNavigationView.getMenu().findItem(R.id.action_chat).setIcon(R.drawable.nav_chat_notif);
    }

    /**
     * Plays the default notification sound; any exception, such as one from a missing ringtone, is
     * printed and not rethrown.
     */
    private void playSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the dashboard, asks before finishing; from any other fragment, returns to the dashboard,
     * since no back stack is kept.
     */
    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.customer_mode_container);
        if (f instanceof DashboardFragment) {
            UIHandlers.confirmDialog(this, "Do you want to exit from the application?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            addDashboardFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The application object carries a profile-picture-changed flag, and the shown fragment
        // refreshes its picture when it is set.
        AppInstance instance = (AppInstance) getApplicationContext();
        if (instance.isProfilePicUpdated()) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.customer_mode_container);
            if (f instanceof DashboardFragment) {
                ((DashboardFragment) f).setProfilePic();
            }
            if (f instanceof ChatFragment) {
                ((ChatFragment) f).setProfilePic();
            }
            if (f instanceof MoreFragment) {
                ((MoreFragment) f).setProfilePic();
            }

            // The flag is cleared whatever fragment is shown, so each update triggers at most one
            // refresh.
            instance.setProfilePicUpdated(false);
        }
    }

    /**
     * context_rid carries the rid of the news item or idea and reads as 0 when absent; types not
     * matched below start nothing.
     */
    private void pushNotificationClick(Intent intent) {
        if (intent != null) {
            Bundle dataBundle = intent.getExtras();
            if (dataBundle != null) {
                int notificationType = convertToInt(dataBundle.getString("nt"));
                int contextRid = convertToInt(dataBundle.getString("context_rid"));
                Intent detailIntent = null;
                // 3, 4: news notifications; 6, 7, 8: innovation notifications
                if (notificationType == Notification.REPLIED_NEWS_COMMENT) {
                    detailIntent = new Intent(this, NewsDetailActivity.class);
                    detailIntent.putExtra("newsRid", contextRid);
                } else if (notificationType == Notification.LIKED_NEWS_COMMENT) {
                    detailIntent = new Intent(this, NewsDetailActivity.class);
                    detailIntent.putExtra("newsRid", contextRid);
                } else if (notificationType == Notification.LIKED_IDEA) {
                    detailIntent = new Intent(this, InnovationDetailsActivity.class);
                    detailIntent.putExtra(InnovationDetailsActivity.EXTRA_IDEA_RID, contextRid);
                } else if (notificationType == Notification.REPLIED_IDEA_COMMENT) {
                    detailIntent = new Intent(this, InnovationDetailsActivity.class);
                    detailIntent.putExtra(InnovationDetailsActivity.EXTRA_IDEA_RID, contextRid);
                } else if (notificationType == Notification.LIKED_IDEA_COMMENT) {
                    detailIntent = new Intent(this, InnovationDetailsActivity.class);
                    detailIntent.putExtra(InnovationDetailsActivity.EXTRA_IDEA_RID, contextRid);
                }

                // Only the two news types and three idea types set an intent, so other types leave
                // the home screen as it is.
                if (detailIntent != null) {
                    startActivity(detailIntent);
                }
            }
        }
    }

    /**
     * Null or empty gives 0; otherwise the string is trimmed and parsed, e.g. " 5 " gives 5.
     */
    private int convertToInt(String intStr) {
        return (intStr != null && !intStr.equals("")) ? Integer.parseInt(intStr.trim()) : 0;
    }

    /**
     * Put followed by get returns the id just stored for that rid.
     */
    public static String addToFirebaseIdsList(String userRid, String firebaseId) {
        firebaseIdsList.put(userRid, firebaseId);
        return firebaseIdsList.get(userRid);
    }

    /**
     * Returns null when no id is cached for the rid.
     */
    public static String getFirebaseId(String userRid) {
        return firebaseIdsList.get(userRid);
    }
}
