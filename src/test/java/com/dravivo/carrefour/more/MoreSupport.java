package com.dravivo.carrefour.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.home.HomeSteps;
import com.dravivo.carrefour.home.MoreFragment;

import org.robolectric.Robolectric;

/** Steps the More tab tests share: the More tab of a signed-in employee, rows of lists, taps. */
final class MoreSupport {

    private MoreSupport() {
    }

    /** Signs in and opens the More tab; returns the home screen showing it. */
    static HomeActivity openMore(String id, String password) {
        Intent home = TestSupport.signIn(id, password);
        HomeActivity activity = HomeSteps.enter(home);
        ((android.support.design.widget.BottomNavigationView) activity.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.action_more);
        TestSupport.settle();
        assertNotNull("More tab shown", more(activity));
        TestSupport.nextStarted(); // drop what the home screen started on its own
        return activity;
    }

    /** Logs out through the More tab, so the next sign-in goes through the login screen. */
    static void logout(HomeActivity home) {
        more(home).getView().findViewById(R.id.btn_morelist_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.dravivo.carrefour.login.LoginActivity", TestSupport.nextStarted().getComponent().getClassName());
    }

    static MoreFragment more(HomeActivity home) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) return (MoreFragment) f;
        }
        return null;
    }

    /** Clicks a row of the More tab and builds the screen it starts. */
    static <T extends Activity> T start(HomeActivity home, int rowId, Class<T> screen) {
        more(home).getView().findViewById(rowId).performClick();
        return startedScreen(screen);
    }

    /** Builds the screen the app started last, checking its class. */
    static <T extends Activity> T startedScreen(Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = TestSupport.nextStarted();
        assertNotNull("a screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Waits until the list shows n rows. */
    static void waitForRows(RecyclerView list, int n) {
        TestSupport.waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        layout(list);
    }

    static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** The view of row position (laid out). */
    static View row(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** A finger tap on a row, for lists that listen to touches. */
    static void tap(RecyclerView list, int position) {
        View child = row(list, position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
