/*
 * Shows a paged, scrollable list of special campaigns and lets the user switch it to server-side
 * search results. Browse pages come from getSpecialCampaignList and search pages from
 * searchCampaign. The scroll listener asks for the next page of whichever mode searchWord names.
 * specialCampaignList is shared with SpecialAdapter, so each change to it is followed by
 * notifyDataSetChanged. Late replies are dropped by comparing searchWord or searching with the
 * value held when the request was sent, and a tap on a row's button opens SpecialDetailsActivity
 * for that campaign.
 */
package com.dravivo.carrefour.innovation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.SpecialCampaign;
import com.dravivo.carrefour.util.ConstantVariable;
import com.dravivo.carrefour.util.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.List;

public class SpecialActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The same list object the adapter reads; it is filled and cleared but never reassigned, so
     * the adapter sees changes once notifyDataSetChanged is called.
     */
    private List<SpecialCampaign> specialCampaignList;
    private EndlessRecyclerViewScrollListener scrollListener;
    private Context context;
    private RecyclerView recyclerView;
    private SpecialAdapter adapter;

    private RelativeLayout specialSearch;
    private EditText etSpecialSearch;

    /**
     * Set from the size of the latest accepted page of either mode; cancelSearch does not reset
     * it.
     */
    private boolean isMoreItemsAvailable = true;
    /**
     * Null in browse mode; otherwise the words of the last accepted search reply, so it can lag
     * behind the search box.
     */
    private CharSequence searchWord = null;
    /**
     * The word of the latest search asked for from page 1, null once search is closed. A reply
     * for any other word is late and changes nothing.
     */
    private String searching = null;
    /**
     * Whether the search bar is open; the search button flips it and the close button clears it.
     */
    private boolean searchToggle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        UIHandlers.finishOnSlideRight(this);
        findViewById(R.id.btn_special_back).setOnClickListener(this);
        specialCampaignList = new ArrayList<>();

        specialSearch = findViewById(R.id.rl_special_search);
        etSpecialSearch = findViewById(R.id.et_special_search);
        etSpecialSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shorter text sends nothing and leaves the list as it was; typing "abcd" sends
                // "abc" then "abcd", and only the reply for "abcd" is used.
                if (s.length() >= 3) {
                    searchSpecial(s, 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        recyclerView = findViewById(R.id.rv_inno_special);
        adapter = new SpecialAdapter(specialCampaignList, this, new SpecialAdapter.SpecialOnClick() {
            @Override
            public void handleClick(int pos) {
                Intent intent = new Intent(SpecialActivity.this, SpecialDetailsActivity.class);
                // The campaign travels both in the static field and as a serializable extra;
                // SpecialDetailsActivity reads the extra first.
                ConstantVariable.campaign = specialCampaignList.get(pos);
                intent.putExtra("campaign", specialCampaignList.get(pos));
                startActivity(intent);
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Once a page comes back empty, this stays false and scrolling stops requesting
                // pages, until a later non-empty page, of either kind, sets it back to true.
                if (isMoreItemsAvailable) {
                    // searchWord, not the search box, picks the request, so scrolling continues
                    // the last accepted search even if the box text has since changed.
                    if (searchWord == null) {
                        loadCampaigns(page);
                    } else {
                        searchSpecial(searchWord, page);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        findViewById(R.id.btn_special_search).setOnClickListener(this);
        findViewById(R.id.btn_special_search_close).setOnClickListener(this);

        // First browse page, landing in the empty list.
        loadCampaigns(1);
    }

    /**
     * Requests one browse page and appends it, with the loading indicator shown until the reply or
     * the error arrives.
     */
    private void loadCampaigns(int pageNo) {

        // A page asked for before a search's results came is not added to them.
        final CharSequence asked = searchWord;
        UIHandlers.showLoading(this);

        SaadaAPI.getSpecialCampaignList(this, pageNo, new IDataResponseList<SpecialCampaign>() {
            @Override
            public void onSuccess(List<SpecialCampaign> campaignList) {
                UIHandlers.hideLoading();
                // Compared by reference, so switching into or out of search mode after sending
                // makes this reply drop; the indicator is hidden before the return, so a dropped
                // reply still clears it.
                if (searchWord != asked) return;
                Log.d("SAADA", "Requesting");
                if (campaignList != null && campaignList.size() > 0) {
                    specialCampaignList.addAll(campaignList);
                    adapter.notifyDataSetChanged();
                    isMoreItemsAvailable = true;
                    Log.d("SAADA", "Total items : " + campaignList.size());
                } else {
                    isMoreItemsAvailable = false;
                }
            }

            @Override
            public void onError(APIResponse apiResponse) {
                UIHandlers.hideLoading();
                // An error changes neither the list nor isMoreItemsAvailable.
                UIHandlers.shortToast(SpecialActivity.this, apiResponse.getDescription());
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_special_back:
                onBackPressed();
                break;
            case R.id.btn_special_search:
                // One button both opens and closes the bar; clearing the box fires onTextChanged
                // with empty text, which sends no search.
                searchToggle = !searchToggle;
                if (searchToggle) {
                    specialSearch.setVisibility(View.VISIBLE);
                    etSpecialSearch.requestFocus();
                    UIHandlers.showSoftKeyboard(this);
                } else {
                    etSpecialSearch.setText("");
                    specialSearch.setVisibility(View.GONE);
                    cancelSearch();
                    UIHandlers.hideSoftKeyboard(this);
                }
                break;
            // Closes unconditionally, unlike the toggle, and resets searchToggle so the next
            // search-button press opens the bar again.
            case R.id.btn_special_search_close:
                searchToggle = false;
                etSpecialSearch.setText("");
                specialSearch.setVisibility(View.GONE);
                cancelSearch();
                UIHandlers.hideSoftKeyboard(this);
                break;
        }
    }

    //-----------------------SEARCH-----------------//
    public void searchSpecial(final CharSequence s, final int pageNo) {
        final String searched = String.valueOf(s);
        // Later pages leave searching unchanged, so a page-2 reply is used only while its word is
        // still the latest page-1 search.
        if (pageNo == 1) searching = searched;
        SaadaAPI.searchCampaign(this, searched, pageNo, new IDataResponseList<SpecialCampaign>() {
            @Override
            public void onSuccess(List<SpecialCampaign> responses) {
                // Drops replies for older words, e.g. the "abc" reply once "abcd" was sent, and
                // every reply after cancelSearch set searching to null.
                if (!searched.equals(searching)) return;
                // The first search page, or the first result after browse mode, replaces the list
                // and pages it from 1; later pages append. A failed search leaves the list and searchWord as they were.
                // The words sent are kept, not the search box's text, which may change.
                if (searchWord == null || pageNo == 1) {
                    specialCampaignList.clear();
                    scrollListener.resetState();
                }
                searchWord = searched;

                if (responses != null && !responses.isEmpty()) {
                    specialCampaignList.addAll(responses);
                    isMoreItemsAvailable = true;
                } else {
                    isMoreItemsAvailable = false;
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(APIResponse apiResponse) {
                // The failure text is fixed rather than taken from apiResponse.
                UIHandlers.shortToast(SpecialActivity.this, "Connection Failed");
            }
        });
    }

    /**
     * Clears both search fields first so in-flight search replies are dropped, empties the list,
     * then asks for browse page 1, whose reply passes loadCampaigns' check because searchWord is
     * already null.
     */
    public void cancelSearch() {
        searchWord = null;
        searching = null;
        specialCampaignList.clear();
        scrollListener.resetState();
        adapter.notifyDataSetChanged();
        loadCampaigns(1);
    }

}
