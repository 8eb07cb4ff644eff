package com.dravivo.carrefour.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.view.WindowCallbackWrapper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Static UI helpers shared by every screen: toasts, the single loading indicator, the single
 * progress dialog, the soft keyboard, the swipe-right-to-close gesture and a yes/no dialog.
 */
public final class UIHandlers {

    private static final String TAG = "SAADA : UI";

    /**
     * Part of the screen width, from the left edge, where a swipe must start to close a screen.
     */
    private static final float SLIDE_EDGE_FRACTION = 0.2f;

    /**
     * Part of the screen width a swipe must cover to close a screen.
     */
    private static final float SLIDE_DISTANCE_FRACTION = 0.25f;

    /**
     * The one loading indicator; hideLoading() takes no argument, so only one can be shown.
     */
    private static Dialog loadingDialog;

    /**
     * The one progress dialog with a message (downloads).
     */
    private static ProgressDialog progressDialog;

    private UIHandlers() {
        throw new AssertionError("No instances");
    }

    public static void shortToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void longToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    private static void showToast(Context context, String message, int duration) {
        // Callbacks may arrive after a fragment was detached, so a null context is ignored.
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }

    /**
     * Shows a spinner over the activity. While one is showing for the same activity no second
     * one is stacked on top. Back closes it; touching outside does not.
     */
    public static void showLoading(Activity activity) {
        if (!isUsable(activity)) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing() && loadingDialog.getOwnerActivity() == activity) {
            return;
        }
        hideLoading();

        Dialog dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
            loadingDialog = dialog;
        } catch (RuntimeException e) {
            Log.w(TAG, "showLoading: " + e.getMessage());
        }
    }

    public static void hideLoading() {
        Dialog dialog = loadingDialog;
        loadingDialog = null;
        dismissQuietly(dialog);
    }

    /**
     * Shows a progress dialog with message, replacing one that is still showing.
     */
    public static void showProgressDialog(Activity activity, String message) {
        if (!isUsable(activity)) {
            return;
        }
        dismissProgressDialog();

        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
            progressDialog = dialog;
        } catch (RuntimeException e) {
            Log.w(TAG, "showProgressDialog: " + e.getMessage());
        }
    }

    public static void dismissProgressDialog() {
        ProgressDialog dialog = progressDialog;
        progressDialog = null;
        dismissQuietly(dialog);
    }

    private static void dismissQuietly(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            // The owning activity is already gone; its window went with it.
            Log.w(TAG, "dismiss: " + e.getMessage());
        }
    }

    private static boolean isUsable(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    /**
     * Opens the keyboard for the focused view of the activity, or toggles it on when nothing has
     * focus (for example when the focused field sits in a dialog window).
     */
    public static void showSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftInputFragment(activity, view);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        hideSoftInputFragment(activity, view);
    }

    /**
     * Hides the keyboard of the window that holds view; works for dialog fragments too.
     */
    public static void hideSoftInputFragment(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Lets the user close the activity by swiping right from near its left edge. Call it after
     * setContentView; calling it twice on one activity has no further effect.
     */
    public static void finishOnSlideRight(final Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        Window.Callback current = window.getCallback();
        if (current == null || current instanceof SlideRightCallback) {
            return;
        }
        GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null || activity.isFinishing()) {
                    return false;
                }
                int width = activity.getResources().getDisplayMetrics().widthPixels;
                float dx = e2.getRawX() - e1.getRawX();
                float dy = e2.getRawY() - e1.getRawY();
                boolean fromEdge = e1.getRawX() <= width * SLIDE_EDGE_FRACTION;
                boolean farEnough = dx >= width * SLIDE_DISTANCE_FRACTION;
                boolean horizontal = Math.abs(dx) > 2 * Math.abs(dy);
                if (fromEdge && farEnough && horizontal && velocityX > 0) {
                    activity.finish();
                    activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    return true;
                }
                return false;
            }
        });
        window.setCallback(new SlideRightCallback(current, detector));
    }

    /**
     * Feeds every touch of the window to the swipe detector before normal dispatch.
     */
    private static final class SlideRightCallback extends WindowCallbackWrapper {
        private final GestureDetector detector;

        SlideRightCallback(Window.Callback wrapped, GestureDetector detector) {
            super(wrapped);
            this.detector = detector;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            detector.onTouchEvent(event);
            return super.dispatchTouchEvent(event);
        }
    }

    public static void clearAllPushNotifications(Context context) {
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * Asks message with Yes / No; onYes runs for Yes, No only closes the dialog.
     */
    public static void confirmDialog(Activity activity, String message, DialogInterface.OnClickListener onYes) {
        if (!isUsable(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Yes", onYes)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
