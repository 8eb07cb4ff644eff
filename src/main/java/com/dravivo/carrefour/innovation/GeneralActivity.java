/*
 * Shows a paged list of general ideas fetched through SaadaAPI, and lets the user switch it to
 * paged search results. Both modes fill the one shared innovationList that the adapter displays.
 * The endless scroll listener asks for each next page, and searchWord decides whether that page
 * comes from loadIdeas or searchGeneral. Typing three or more characters starts a search from page
 * 1, and closing search clears the word and reloads the plain list from page 1. Replies that
 * arrive after the mode has changed are dropped by comparing the word held when the request was
 * sent with the current one.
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

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.AppInstance;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Idea;
import com.dravivo.carrefour.models.ServerConfig;
import com.dravivo.carrefour.util.ConstantVariable;
import com.dravivo.carrefour.util.EndlessRecyclerViewScrollListener;
import com.dravivo.carrefour.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GeneralActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the create-post screen; onActivityResult acts on result codes only and
     * never checks this value.
     */
    private static final int GENERAL_ACTIVITY = 111;

    private FloatingActionButton fabAddGeneral;

    private RecyclerView recyclerView;
    private InnovationListAdapter adapter;
    private List<Idea> innovationList;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Cleared when a page comes back empty, so onLoadMore stops asking for more; set again by any
     * non-empty page.
     */
    private boolean isMoreItemsAvailable = true;

    private RelativeLayout generalSearch;
    private EditText etGeneralSearch;
    /**
     * Word of the search whose results are on screen, or null while the plain list shows; it picks
     * the source of the next page in onLoadMore and is compared by reference in loadIdeas.
     */
    private CharSequence searchWord = null;
    /**
     * The word of the latest search asked for from page 1, null once search is closed. A reply
     * for any other word is late and changes nothing.
     */
    private String searching = null;
    /**
     * Tracks whether the search bar is open, so the search button opens and closes it in turn.
     */
    private boolean searchToggle = false;


//region OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        UIHandlers.finishOnSlideRight(this);

        fabAddGeneral = findViewById(R.id.fab_general);
        // The add button is shown and wired only when the server config enables general ideas.
        if (ServerConfig.isGeneralIdeasEnabled(this)) {
            //Check to hide add button if required
            fabAddGeneral.setVisibility(View.VISIBLE);
            fabAddGeneral.setOnClickListener(this);
        }
        else {
            fabAddGeneral.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_general_back).setOnClickListener(this);

        innovationList = new ArrayList<>();
        generalSearch = findViewById(R.id.rl_general_search);
        etGeneralSearch = findViewById(R.id.et_general_search);
        etGeneralSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shorter text starts no request and leaves the last results in place. Each
                // keystroke at three or more characters sends a new page-1 search, so typing
                // "abcd" sends "abc" and then "abcd".
                if (s.length() >= 3) {
                    searchGeneral(s, 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        recyclerView = findViewById(R.id.rv_inno_general);
        adapter = new InnovationListAdapter(innovationList,GeneralActivity.this);
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager= new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ((AppInstance)getApplicationContext()).setCurOpenIdea(innovationList.get(position));
                // The tapped Idea is also stored on the application object, and its id is passed
                // as an extra; position indexes innovationList directly, so the list and the
                // adapter must stay in step.
                Intent intent = new Intent(GeneralActivity.this,InnovationDetailsActivity.class);
                intent.putExtra("ideaRid", innovationList.get(position).getIdeasRid());
                ConstantVariable.Inovation_back="GI";
                startActivityForResult(intent, 55087);
                finish();

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Pages keep coming from the source in use: the plain list while searchWord is
                // null, otherwise the stored search word, and from neither once an empty page has
                // come back.
                if (isMoreItemsAvailable) {
                    if (searchWord == null) {
                        loadIdeas(page);
                    } else {
                        searchGeneral(searchWord, page);
                    }
                }
                Log.d("SAADA : General", "Total items " + totalItemsCount);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        findViewById(R.id.btn_general_search).setOnClickListener(this);
        findViewById(R.id.btn_general_search_close).setOnClickListener(this);

        // The first page loads at once; later pages come from scrolling.
        loadIdeas(1);
    }
//endregion


//region GetIdeas
    void loadIdeas(int pageNo){
        // A page asked for before a search's results came is not added to them.
        final CharSequence asked = searchWord;
        // A loading indicator covers the request and is hidden on both success and error.
        UIHandlers.showLoading(this);
        SaadaAPI.getGeneralIdeaList(this, pageNo, new IDataResponseList<Idea>() {
            @Override
            public void onSuccess(List<Idea> ideaList) {
                UIHandlers.hideLoading();
                // Reference comparison: a search that succeeded after this request was sent has
                // replaced searchWord, so these plain-list items are dropped instead of being
                // mixed into the results.
                if (searchWord != asked) return;
                // A null or empty page marks the end. Items are only ever appended, so any caller
                // that restarts from page 1 clears the list first.
                if(ideaList!=null && ideaList.size()>0){
                    Log.d("SAADA : General", "Total items " + ideaList.size());
                    innovationList.addAll(ideaList);
                    adapter.notifyDataSetChanged();
                    isMoreItemsAvailable = true;
                }
                else isMoreItemsAvailable = false;
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(GeneralActivity.this, response.getDescription());
            }
        });

    }
//endregion


//region onClick
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_general_back:
                onBackPressed();
                break;
            case R.id.fab_general:
                Intent intentCreateIdea = new Intent(this, CreatePostActivity.class);
                intentCreateIdea.putExtra("parentRid", 0);
                startActivityForResult(intentCreateIdea ,GENERAL_ACTIVITY);
                break;
            case R.id.btn_general_search:
                // The search button toggles the bar; closing it this way does the same as the
                // close button.
                searchToggle = !searchToggle;
                if(searchToggle){
                    generalSearch.setVisibility(View.VISIBLE);
                    etGeneralSearch.requestFocus();
                    UIHandlers.showSoftKeyboard(this);
                }
                else{
                    // Clearing the text fires onTextChanged with length 0, which starts no search;
                    // cancelSearch then reloads the plain list.
                    etGeneralSearch.setText("");
                    generalSearch.setVisibility(View.GONE);
                    cancelSearch();
                    UIHandlers.hideSoftKeyboard(this);
                }
                break;
            case R.id.btn_general_search_close:
                searchToggle = false;
                etGeneralSearch.setText("");
                generalSearch.setVisibility(View.GONE);
                cancelSearch();
                UIHandlers.hideSoftKeyboard(this);
                break;
        }
    }
//endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1005 or the details screen's DELETE_RESULT restarts the list from page 1,
        // whatever the request code was.
        if(resultCode == 1005){
            innovationList.clear();
            scrollListener.resetState();
            loadIdeas(1);
        }
        if(resultCode == InnovationDetailsActivity.DELETE_RESULT){
            innovationList.clear();
            scrollListener.resetState();
            loadIdeas(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

//region Search
    public void searchGeneral(CharSequence s, int pageNo) {
        // The word is copied into a String at once, because s may be the live text of the search
        // box.
        final String searched = String.valueOf(s);
        // Only a page-1 call claims the current search. Later pages reuse the word already
        // claimed, so their replies still pass the check below.
        if (pageNo == 1) searching = searched;
        SaadaAPI.searchIdeas(this, searched,0, pageNo, new IDataResponseList<Idea>() {
            @Override
            public void onSuccess(List<Idea> ideaList) {
                // Replies for any other word, or replies that arrive after cancelSearch has set
                // searching to null, are ignored. After typing "pen" and then "pens", only the
                // reply for "pens" is shown.
                if (!searched.equals(searching)) return;
                // The first page of a search, or the first result after plain browsing, replaces
                // the list and pages it from 1. Later pages append to it.
                if(searchWord == null || pageNo==1) {
                    innovationList.clear();
                    scrollListener.resetState();
                }

                // The search word is stored only after a successful reply, so until then
                // onLoadMore keeps paging the plain list. The words sent are kept, not the search
                // box's text, which may change.
                searchWord = searched;
                if (ideaList != null && !ideaList.isEmpty()) {
                    innovationList.addAll(ideaList);
                    isMoreItemsAvailable = true;
                } else {
                    isMoreItemsAvailable = false;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(APIResponse response) {
                // On error the list and the paging state are left as they were.
                UIHandlers.shortToast(GeneralActivity.this, "Connection Failed");
            }
        });
    }

    /**
     * Both search fields are reset before reloading. Any search reply still in flight then fails
     * the check in searchGeneral, and loadIdeas accepts the page-1 load that follows.
     */
    public void cancelSearch() {
        searchWord = null;
        searching = null;
        innovationList.clear();
        scrollListener.resetState();
        adapter.notifyDataSetChanged();
        loadIdeas(1);
    }
//endregion
    
}
