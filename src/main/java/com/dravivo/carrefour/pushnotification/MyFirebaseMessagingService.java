/*
 * Receives Firebase Cloud Messaging events for the app. onNewToken uploads a refreshed token
 * through SaadaAPI while a user is logged in. onMessageReceived ignores messages when logged out
 * and broadcasts the numeric type inside the app. It then maps the type to a heading and a target
 * activity, filtering broadcast, survey and schedule messages by audience through isApplicable.
 * The HTML body in raw_data becomes plain text, and setNotification posts it only while
 * AppInstance.background is set.
 */
package com.dravivo.carrefour.pushnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.AppInstance;
import com.dravivo.carrefour.broadcast.BroadcastActivity;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.home.ScheduleDetailsActivity;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.Notification;
import com.dravivo.carrefour.news.NewsDetailActivity;
import com.dravivo.carrefour.survey.SurveyListActivity;
import com.dravivo.carrefour.util.AppData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Every notification uses this id. notify pairs it with the message type as tag, so a new
     * message of the same type replaces the one already shown.
     */
    private static int NOTIFICATION_ID = 100;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(TAG, "My Firebase Token received");
        // Sent at once and saved when the server took it, as HomeActivity does on its start.
        if (AppData.isLoggedIn(getApplicationContext())) {
            SaadaAPI.updateFirebaseId(getApplicationContext(), token, new IDataResponse<APIResponse>() {
                @Override
                public void onSuccess(APIResponse response) {
                    AppData.saveFirebaseToken(getApplicationContext(), token);
                }

                @Override
                public void onError(APIResponse response) {
                    // On failure the token is not saved locally.
                    Log.e(TAG, "Error while updating Firebase ID : " + response.getDescription());
                }
            });
        }
    }


    /**
     * Parses a comma-separated id list and silently drops any part that Integer.parseInt rejects:
     * "3,x,7" gives [3, 7], "1, 2" gives [1] because of the space, and "" gives an empty list.
     */
    List<Integer> convertToNumberList(String data) {
        List<Integer> numbers = new ArrayList<>();
        String[] parts = data.split(",");
        if (parts != null) {
            for (String part : parts) {
                try {
                    numbers.add(Integer.parseInt(part));
                } catch (Exception e) {
                }
            }
        }
        return numbers;
    }

    /**
     * Decides from dis_list, bu_list and dep_list whether a targeted message concerns the
     * logged-in employee. A list whose first number is 0 sets no filter on that level; otherwise
     * the employee's rid for that level must appear anywhere in it. The result is false when no
     * employee is stored, when any key is missing, or when a list is empty while another level
     * filters.
     */
    boolean isApplicable(Map<String, String> data) {
        Employee emp = AppData.getEmployee(getApplicationContext());
        if (emp == null || data == null)
            return false;

        String dis = data.get("dis_list");
        String bu = data.get("bu_list");
        String dep = data.get("dep_list");

        if (dis == null || bu == null || dep == null)
            return false;

        List<Integer> districts = convertToNumberList(dis);
        List<Integer> bus = convertToNumberList(bu);
        List<Integer> deps = convertToNumberList(dep);

        // All three levels unfiltered, including lists emptied by bad input, means the message is
        // for everyone.
        if ((districts.size() == 0 || districts.get(0) == 0) && (bus.size() == 0 || bus.get(0) == 0) && (deps.size() == 0 || deps.get(0) == 0))
            return true;

        // From here at least one level filters, and every level needs at least one number, or the
        // method falls through to false.
        if (districts.size() > 0 && bus.size() > 0 && deps.size() > 0) {
            // Example: dis_list "0", bu_list "3,7", dep_list "0" with the employee's buRid 7 skips
            // the district test, passes hasEmpBU and returns true; with buRid 4 it returns false.
            if (districts.get(0) != 0)
                if (hasEmpDistrict(emp, districts))
                    if (bus.get(0) != 0)
                        if (hasEmpBU(emp, bus))
                            if (deps.get(0) != 0)
                                if (hasEmpDep(emp, deps))
                                    return true;
                                else
                                    return false;
                            else
                                return true;
                        else
                            return false;
                    else if (deps.get(0) != 0) {
                        if (hasEmpDep(emp, deps))
                            return true;
                        else
                            return false;
                    } else
                        return true;
                else
                    return false;
            else if (bus.get(0) != 0)
                if (hasEmpBU(emp, bus))
                    if (deps.get(0) != 0)
                        if (hasEmpDep(emp, deps))
                            return true;
                        else
                            return false;
                    else
                        return true;
                else
                    return false;
            else if (deps.get(0) != 0)
                if (hasEmpDep(emp, deps))
                    return true;
                else
                    return false;
            else
                return true;
        }

        return false;
    }

    /**
     * A linear search that returns on the first equal rid; hasEmpBU and hasEmpDep repeat it for
     * the other two levels.
     */
    private boolean hasEmpDistrict(Employee emp, List<Integer> districts) {
        for (int disRid : districts) {
            if (emp.getDisRid() == disRid)
                return true;
        }
        return false;
    }

    private boolean hasEmpBU(Employee emp, List<Integer> bus) {
        for (int buRid : bus) {
            if (emp.getBuRid() == buRid)
                return true;
        }
        return false;
    }

    private boolean hasEmpDep(Employee emp, List<Integer> deps) {
        for (int depRid : deps) {
            if (emp.getDepRid() == depRid)
                return true;
        }
        return false;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Logged-out devices get neither the in-app broadcast nor a notification.
        if (!AppData.isLoggedIn(getApplicationContext())) {
            return;
        }

        Map<String, String> data = message.getData();
        if (data != null) {
            // Receivers registered through LocalBroadcastManager for "pushnotification" get the
            // type even for messages that isApplicable later filters out, and whether or not the
            // app is in the background.
            Intent broadcastIntent = new Intent("pushnotification");
            // A missing "nt" gives type 0.
            int type = convertToInt(data.get("nt"));
            broadcastIntent.putExtra("type", type);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
        if (data != null && data.size() > 0) {
            Intent intent;
            String heading;
            int type = convertToInt(data.get("nt"));
            // 1 = news, 16 = admin message, 15 = survey, 20 = schedule
            if (type == Notification.NEWS_ADDED) {
                heading = "News from SAADA!";
                intent = new Intent(getApplicationContext(), NewsDetailActivity.class);
                intent.putExtra("newsRid", convertToInt(data.get("context_rid")));
            } else if (type == Notification.BROADCAST_ADDED) {
                // A targeted message that does not match the employee ends here, without a
                // notification.
                if (!isApplicable(data))
                    return;

                heading = "New message from Admin!";
                intent = new Intent(getApplicationContext(), BroadcastActivity.class);
                intent.putExtra("load_fragment", 101);
                intent.putExtra("refresh", true);
            } else if (type == Notification.SURVEY_ADDED) {
                if (!isApplicable(data))
                    return;

                heading = "New survey from SAADA!";
                intent = new Intent(getApplicationContext(), SurveyListActivity.class);
            } else if (type == Notification.SCHEDULE_RECEIVED) {
                if (!isApplicable(data))
                    return;

                heading = "New schedule from SAADA!";
                intent = new Intent(getApplicationContext(), ScheduleDetailsActivity.class);
                Bundle schedule = new Bundle();
                // Schedule fields are copied from the message as strings into a Bundle under the
                // key spellings shown, and Postion is always "1".
                schedule.putString("CahsierID", data.get("cashierID"));
                schedule.putString("SchdeuleID", data.get("scheduleID"));
                schedule.putString("StartDate", data.get("startDate"));
                schedule.putString("EndDate", data.get("endDate"));
                schedule.putString("Postion", "1");
                intent.putExtras(schedule);
                // setFlags replaces any flags on the intent with FLAG_ACTIVITY_NEW_TASK alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                heading = "New update from SAADA!";
                intent = new Intent(getApplicationContext(), HomeActivity.class);
                // HomeActivity routes to the news, the idea or the chat by these two extras.
                intent.putExtra("nt", data.get("nt"));
                intent.putExtra("context_rid", data.get("context_rid"));
            }

            // No notification is posted when raw_data is missing or empty, even though the target
            // intent was built.
            String body = data.get("raw_data");
            if (body != null && !body.equals("")) {
                String msg;
                // Android N and later take the FROM_HTML_MODE_LEGACY form, and older versions have
                // only the one-argument call. Either way the tags are stripped and plain text
                // remains.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    msg = Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    msg = Html.fromHtml(body).toString();
                }

                // While the app is in the foreground, only the local broadcast above reaches it.
                if (AppInstance.background) {
                    setNotification(heading, msg, String.valueOf(type), intent);
                }
            }
        }
    }

    /**
     * Null or empty text gives 0. Any other text that is not an integer makes Integer.parseInt
     * throw NumberFormatException out of onMessageReceived.
     */
    private int convertToInt(String data) {
        if (data != null && !data.equals("")) {
            return Integer.parseInt(data);
        }
        return 0;
    }

    /**
     * Builds and posts one auto-cancelling notification with the default sound, showing the
     * message as its text and as the single line of an InboxStyle, with the intent wrapped by
     * getPendingIntentWithTask.
     */
    private void setNotification(String heading, String msg, String tag, Intent intent) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(heading)
                .setSound(defaultSoundUri)
                .setContentText(msg)
                .setAutoCancel(true);

        if (intent != null) {
            builder.setContentIntent(getPendingIntentWithTask(intent));
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
        inboxStyle.addLine(msg);
        inboxStyle.setBigContentTitle(heading);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the channel is registered before each notify, and the current
            // heading is passed as the channel's name.
            NotificationChannel channel = new NotificationChannel(channelId, heading, NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        if (notificationManager != null)
            notificationManager.notify(tag, NOTIFICATION_ID, inboxStyle.build());
    }

    /**
     * addNextIntentWithParentStack puts the target's declared parent activities under it, so Back
     * leads up that hierarchy. Request code 0 with FLAG_UPDATE_CURRENT means a later notification
     * for the same target activity updates the extras in the earlier one's PendingIntent.
     */
    private PendingIntent getPendingIntentWithTask(Intent intent) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntentWithParentStack(intent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private int getNotId() {
        String str = String.valueOf(System.currentTimeMillis());
        return Integer.parseInt(str.substring(8, str.length()));
    }
}
