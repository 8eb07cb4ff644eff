package com.dravivo.carrefour.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dravivo.carrefour.AppState;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;

import org.robolectric.Robolectric;

/** Steps the home, broadcast and notification job tests share. */
public final class HomeSteps {

    private HomeSteps() {
    }

    /**
     * Signs in as TestSupport does, with the local broadcasts and notifications cleared first as a
     * logout clears them: the app's database connection is static and outlives a test.
     */
    public static Intent signIn(String id, String password) {
        AppState.clearLocalMessages();
        return TestSupport.signIn(id, password);
    }

    /** Opens HomeActivity with the intent the sign-in gave and waits for its first tab. */
    public static HomeActivity enter(Intent home) {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        TestSupport.waitFor("the dashboard", () -> tab(activity) instanceof DashboardFragment);
        TestSupport.settle();
        return activity;
    }

    /** The fragment shown in the tab container. */
    public static Fragment tab(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.customer_mode_container);
    }

    /** The dialog fragment of this type that is showing, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(HomeActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return (T) f;
        }
        return null;
    }

    /** The resource a drawable was made from (0 if not known). */
    public static int resourceOf(android.graphics.drawable.Drawable d) {
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }
}
