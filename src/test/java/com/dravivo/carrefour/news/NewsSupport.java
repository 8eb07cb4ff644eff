package com.dravivo.carrefour.news;


import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.models.ServerConfig;
import com.dravivo.carrefour.util.AppData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the news and idea job tests share: signing in to the home screen, tapping rows, the configuration. */
public final class NewsSupport {

    private NewsSupport() {
    }

    /** Signs in and opens HomeActivity, as the login screen does, and lets its first calls answer. */
    public static HomeActivity home(String id, String password) {
        Intent intent = TestSupport.signIn(id, password);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestSupport.settle();
        return home;
    }

    /** Stores a configuration as HomeActivity does with loadConfigurations' answer. */
    public static void configure(String abusiveWords, String... keyValues) {
        Context c = RuntimeEnvironment.getApplication();
        AppData.saveAbusiveWords(c, Arrays.asList(abusiveWords.split(",")));
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < keyValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"key\":\"").append(keyValues[i]).append("\",\"value\":\"").append(keyValues[i + 1]).append("\"}");
        }
        List<ServerConfig> list = new Gson().fromJson(json.append("]").toString(), new TypeToken<List<ServerConfig>>() {
        }.getType());
        ServerConfig.saveConfigurations(c, list);
    }

    /** A news item or an idea as the server sends it, with only its cover and its date. */
    public static <T> T withCover(Class<T> type, String cover) {
        return new Gson().fromJson("{\"coverImagePath\":\"" + cover + "\",\"publishedDate\":\"2024-03-01\",\"postedDate\":\"2024-03-01\"}", type);
    }

    /**
     * Shows the list's first item in a list view, then puts another in its place at once, as a
     * fast scroll gives a row to another item before the first one's thumbnail came; returns the
     * row's image.
     */
    public static <T> ImageView rebound(Activity host, RecyclerView.Adapter<?> adapter, List<T> rows, T other, int imageId) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        lay(list);
        rows.set(0, other);
        adapter.notifyDataSetChanged();
        lay(list);
        return list.getChildAt(0).findViewById(imageId);
    }

    private static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestSupport.layout(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The dialog fragment shown under the tag "caller" (comments, likes). */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T dialog(FragmentActivity a) {
        return (T) a.getSupportFragmentManager().findFragmentByTag("caller");
    }

    /** The group row of a comment list at a position, laid out. */
    public static View commentRow(View root, int group) {
        ExpandableListView list = root.findViewById(R.id.exp_view_comments);
        list.setSelectedGroup(group);
        TestSupport.layout(list);
        return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)) - list.getFirstVisiblePosition());
    }

    /** A reply row of a comment list, laid out. */
    public static View replyRow(View root, int group, int child) {
        ExpandableListView list = root.findViewById(R.id.exp_view_comments);
        list.setSelectedChild(group, child, false);
        TestSupport.layout(list);
        return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)) - list.getFirstVisiblePosition());
    }
}
