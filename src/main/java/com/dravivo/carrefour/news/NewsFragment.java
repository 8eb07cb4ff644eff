/*
 * Hosts the news screen: a two-page pager with All and Popular tabs, a notification button, and a
 * search bar that takes the tab card's place while it is open. Text typed into the search field
 * goes to the All page once it reaches three characters. Closing search clears the field and calls
 * cancelSearch on that same page. The static pager adapter reads its pages from the two static
 * fields, so onCreate must set them before the pager first asks for a page. Each resume repaints
 * the notification icon from two unread sources.
 */
package com.dravivo.carrefour.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.db.DBAccessException;
import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.notification.NotificationsActivity;
import com.dravivo.carrefour.util.AppData;

public class NewsFragment extends Fragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Static so the static NewsPagerAdapter can return these from getItem. Each onCreate replaces
     * both with new instances, or allNewsFragment with the page the child manager restored.
     */
    static AllNewsFragment allNewsFragment;
    static PopularNewsFragment popularNewsFragment;
    private NewsPagerAdapter newsPagerAdapter;
    private ViewPager viewPager;
    /**
     * True while the search bar is shown. The search button flips it and the close button forces
     * it back to false.
     */
    private boolean searchToggle = false;
    private RelativeLayout newsSearch;
    private CardView newsTab;
    private EditText etNewsSearch;
    private ImageButton notif;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allNewsFragment = new AllNewsFragment();
        popularNewsFragment = new PopularNewsFragment();
        // A restored fragment gets its pages back from the child manager, and the pager shows
        // those without asking getItem, so search goes to the restored All page.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof AllNewsFragment) allNewsFragment = (AllNewsFragment) page;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        notif = view.findViewById(R.id.btn_news_notification);
        newsTab = view.findViewById(R.id.card_news_tab);
        newsSearch = view.findViewById(R.id.rl_news_search);

        etNewsSearch = view.findViewById(R.id.et_news_search);
        etNewsSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shorter text is ignored. "ab" makes no call, while "abc" calls searchNews with
                // "abc" and 1. Deleting back below three characters sends nothing, and only
                // closing search cancels the search.
                if (s.length() >= 3) {
                    allNewsFragment.searchNews(s, 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // The child manager keeps the pages inside this fragment, which is what lets onCreate find
        // them again after a restore.
        newsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
        viewPager = view.findViewById(R.id.news_pager);
        viewPager.setAdapter(newsPagerAdapter);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        view.findViewById(R.id.btn_news_notification).setOnClickListener(this);
        view.findViewById(R.id.btn_news_search).setOnClickListener(this);
        view.findViewById(R.id.btn_news_search_close).setOnClickListener(this);

        tabLayout.addOnTabSelectedListener(this);

        return view;

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager to the tapped tab's index: 0 for All, 1 for Popular.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_news_notification:
                startActivity(new Intent(getActivity(), NotificationsActivity.class));
                break;

            case R.id.btn_news_search:
                // A second press on the search button takes the else branch and closes search
                // exactly like the close button.
                searchToggle = !searchToggle;

                if (searchToggle) {

                    newsTab.setVisibility(View.GONE);
                    newsSearch.setVisibility(View.VISIBLE);
                    etNewsSearch.requestFocus();
                    // Search results appear on the All page, so opening search moves the pager
                    // there.
                    viewPager.setCurrentItem(0);
                    UIHandlers.showSoftKeyboard(getActivity());

                } else {

                    newsTab.setVisibility(View.VISIBLE);
                    // Clearing the field fires onTextChanged with length 0, which is below the
                    // three-character limit, so no search is sent.
                    etNewsSearch.setText("");
                    newsSearch.setVisibility(View.GONE);
                    allNewsFragment.cancelSearch();
                    UIHandlers.hideSoftKeyboard(getActivity());

                }
                break;

            case R.id.btn_news_search_close:

                // Set rather than flipped, so the next search press always opens the bar.
                searchToggle = false;

                newsTab.setVisibility(View.VISIBLE);
                etNewsSearch.setText("");
                newsSearch.setVisibility(View.GONE);
                allNewsFragment.cancelSearch();
                UIHandlers.hideSoftKeyboard(getActivity());

                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        setNotificationIcon();
    }

    public void setNotificationIcon() {
        // This method is public and can run when the fragment is not attached. With no activity
        // there is no context for either check, so it returns without touching the icon.
        if (getActivity() == null) return;
        try {
            // Either source reporting new items gives the layered icon. The second check is
            // skipped when the first is already true.
            if (SAADADB.hasNewNotifications(getActivity()) || AppData.hasNewNotifications(getActivity())) {
                notif.setImageResource(R.drawable.icon_notification_layer);
            } else {
                notif.setImageResource(R.drawable.icon_notification);
            }
        } catch (DBAccessException e) {
            // On a database error the icon keeps whatever image it already had.
            e.printStackTrace();
        }
    }


    /**
     * getItem hands out the shared static instances, so a freshly built All page and the page that
     * search calls are the same object.
     */
    public static class NewsPagerAdapter extends FragmentPagerAdapter {

        public NewsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return allNewsFragment;
                case 1:
                    return popularNewsFragment;
            }

            return null;
        }

        @Override
        public int getCount() {
            // Fixed at two pages. getItem and getPageTitle cover positions 0 and 1 only, and any
            // other position would get null or an empty title.
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return "All";
                case 1:
                    return "Popular";
            }
            return "";
        }
    }

}
