/*
 * Shows one special campaign's title, description and idea count, with a paged list of its ideas
 * that can be switched to a server-side idea search within the campaign. The campaign comes from
 * the launching intent or ConstantVariable.campaign, and its InnovationSpecialRid scopes every
 * idea request. Browse pages come from getSpecialCampaignIdeaList and search pages from
 * searchIdeas. The scroll listener requests the next page of whichever mode searchWord names, and
 * late replies are dropped by comparing searchWord or searching with the value held at send time.
 * A floating button opens CreatePostActivity for open campaigns, and a result code of 1005 from
 * any started activity reloads the ideas from page 1.
 */
package com.dravivo.carrefour.innovation;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.AppInstance;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Idea;
import com.dravivo.carrefour.models.SpecialCampaign;
import com.dravivo.carrefour.util.ConstantVariable;
import com.dravivo.carrefour.util.EndlessRecyclerViewScrollListener;
import com.dravivo.carrefour.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SpecialDetailsActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Dereferenced without a null check from onCreate onward.
     */
    private SpecialCampaign campaign;
    private RecyclerView recyclerView;
    private InnovationListAdapter adapter;
    private TextView ideasCount, campTitle, campDescription;
    private List<Idea> ideaList;
    private EndlessRecyclerViewScrollListener scrollListener;
    private FloatingActionButton fabSpecial;

    private boolean searchToggle = false;
    /**
     * Set from the size of the latest accepted page of either mode; cancelSearch does not reset
     * it.
     */
    private boolean isMoreItemsAvailable = true;
    /**
     * Null in browse mode; otherwise the words of the last accepted search reply, which may lag
     * behind the search box.
     */
    private CharSequence searchWord = null;
    /**
     * The word of the latest search asked for from page 1, null once search is closed. A reply
     * for any other word is late and changes nothing.
     */
    private String searching = null;

    private RelativeLayout specialSearch;
    private EditText etSpecialSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_details);
        UIHandlers.finishOnSlideRight(this);


        campaign = (SpecialCampaign) getIntent().getSerializableExtra("campaign");

        // Fall back to the campaign stored when the list item was clicked
        if (campaign == null) {
            campaign = ConstantVariable.campaign;
        }


        specialSearch = findViewById(R.id.rl_special_details_search);
        etSpecialSearch = findViewById(R.id.et_special_details_search);
        etSpecialSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change that leaves three or more characters sends a new page-1 search;
                // shorter text sends nothing and does not return to browse mode.
                if (s.length() >= 3) {
                    searchSpecial(s, 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        fabSpecial = findViewById(R.id.fab_special_details);
        // Only an OPEN campaign shows the button and gets a listener, so the fab case in onClick
        // runs only for open campaigns.
        if (campaign.getStatus() == SpecialCampaign.OPEN) {
            fabSpecial.setVisibility(View.VISIBLE);
            fabSpecial.setOnClickListener(this);
        } else {
            fabSpecial.setVisibility(View.GONE);
        }


        findViewById(R.id.btn_special_details_back).setOnClickListener(this);

        campTitle = findViewById(R.id.tv_speacial_details_title);
        campDescription = findViewById(R.id.tv_speacial_details_content);

        ideasCount = findViewById(R.id.tv_ideas_count);
        // Concatenating with "" turns the count into text, so setText shows the number instead of
        // looking it up as a resource id.
        ideasCount.setText("" + campaign.getIdeaCount());

        campTitle.setText(campaign.getTitle());
        campDescription.setText(campaign.getDescription());

        ideaList = new ArrayList<>();
        recyclerView = findViewById(R.id.rv_inno_special_details);
        adapter = new InnovationListAdapter(ideaList, this);
        recyclerView.setAdapter(adapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(SpecialDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The tapped idea is stored on the application object and its rid is passed too; position
        // indexes ideaList, which holds search or browse results depending on the mode.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ((AppInstance) getApplicationContext()).setCurOpenIdea(ideaList.get(position));
                Intent intent = new Intent(SpecialDetailsActivity.this, InnovationDetailsActivity.class);
                intent.putExtra("ideaRid", ideaList.get(position).getIdeasRid());
                ConstantVariable.Inovation_back = "SI";
                // Only the result code is checked when this activity returns, not 55087.
                startActivityForResult(intent, 55087);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (isMoreItemsAvailable) {
                    if (searchWord == null) {
                        loadSpecialCampaignIdeas(page);
                    } else {
                        searchSpecial(searchWord, page);
                    }
                }
                // Logs on every load-more call, including ones that request nothing.
                Log.d("SAADA : Special Ideas","Total items "+totalItemsCount);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        findViewById(R.id.btn_special_details_search).setOnClickListener(this);
        findViewById(R.id.btn_special_details_search_close).setOnClickListener(this);

        loadSpecialCampaignIdeas(1);
    }

    /**
     * Requests one browse page of this campaign's ideas and appends it, with the loading indicator
     * shown until reply or error.
     */
    private void loadSpecialCampaignIdeas(int pageNo) {
        // A page asked for before a search's results came is not added to them.
        final CharSequence asked = searchWord;
        UIHandlers.showLoading(this);

        SaadaAPI.getSpecialCampaignIdeaList(this, campaign.getInnovationSpecialRid(), pageNo, new IDataResponseList<Idea>() {
            @Override
            public void onSuccess(List<Idea> ideas) {
                UIHandlers.hideLoading();
                // Reference comparison: entering or leaving search mode after sending drops this
                // reply, and the indicator is already hidden.
                if (searchWord != asked) return;
                if (ideas != null && ideas.size() > 0) {
                    ideaList.addAll(ideas);
                    adapter.notifyDataSetChanged();
                    // A non-empty page sets this back to true, so paging resumes after
                    // cancelSearch reloads page 1.
                    isMoreItemsAvailable = true;
                } else {
                    isMoreItemsAvailable = false;
                }
            }

            @Override
            public void onError(APIResponse apiResponse) {
                UIHandlers.hideLoading();
                // An error changes neither the list nor isMoreItemsAvailable.
                UIHandlers.shortToast(SpecialDetailsActivity.this, apiResponse.getDescription());
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_special_details:
                // The campaign rid is passed as parentRid; what comes back matters only through
                // the 1005 result-code check.
                startActivityForResult(new Intent(this, CreatePostActivity.class)
                        .putExtra("parentRid", campaign.getInnovationSpecialRid()), 11122);
                break;
            case R.id.btn_special_details_back:
                onBackPressed();
                break;
            case R.id.btn_special_details_search:
                // Clearing the box fires onTextChanged with empty text, which sends no search.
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
            case R.id.btn_special_details_search_close:
                // Closes unconditionally and resets searchToggle so the next search-button press
                // reopens the bar.
                searchToggle = false;
                etSpecialSearch.setText("");
                specialSearch.setVisibility(View.GONE);
                cancelSearch();
                UIHandlers.hideSoftKeyboard(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code qualifies; the list is emptied and paging reset before browse page 1 is
        // requested, so that page fills the list from the top.
        if (resultCode == 1005) {
            ideaList.clear();
            scrollListener.resetState();
            loadSpecialCampaignIdeas(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinds every row to ideaList's current contents each time the activity returns to
            // the foreground.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends one page of an idea search limited to this campaign; page 1 also makes s the search
     * awaited. Searches show no loading indicator.
     */
    public void searchSpecial(final CharSequence s, final int pageNo) {
        final String searched = String.valueOf(s);
        // Later pages leave searching unchanged, so their replies count only while their word is
        // still the latest page-1 search.
        if (pageNo == 1) searching = searched;
        SaadaAPI.searchIdeas(this, searched, campaign.getInnovationSpecialRid(), pageNo, new IDataResponseList<Idea>() {
            @Override
            public void onSuccess(List<Idea> ideas) {
                // Drops replies for older words, e.g. the "abc" reply once "abcd" was sent, and
                // every reply after cancelSearch set searching to null.
                if (!searched.equals(searching)) return;
                // The first search page, or the first result after browse mode, replaces the list
                // and pages it from 1; later pages append. A failure leaves the list and searchWord unchanged. The words
                // sent are kept, not the search box's text, which may change.
                if (searchWord == null || pageNo == 1) {
                    ideaList.clear();
                    scrollListener.resetState();
                }
                searchWord = searched;

                if (ideas != null && !ideas.isEmpty()) {
                    ideaList.addAll(ideas);
                    isMoreItemsAvailable = true;
                } else {
                    isMoreItemsAvailable = false;
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(APIResponse apiResponse) {
                // The failure text is fixed rather than taken from apiResponse.
                UIHandlers.shortToast(SpecialDetailsActivity.this, "Connection Failed");
            }
        });
    }

    /**
     * Clears both search fields first so in-flight search replies are dropped, empties the list,
     * then asks for browse page 1, whose reply passes the reference check because searchWord is
     * already null.
     */
    public void cancelSearch() {
        searchWord = null;
        searching = null;
        ideaList.clear();
        scrollListener.resetState();
        adapter.notifyDataSetChanged();
        loadSpecialCampaignIdeas(1);
    }
}
