package com.dravivo.carrefour.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.AppInstance;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.News;
import com.dravivo.carrefour.util.EndlessRecyclerViewScrollListener;
import com.dravivo.carrefour.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the latest news with endless scrolling. Once a search has succeeded, further pages come
 * from that search instead.
 */
public class AllNewsFragment extends Fragment {

    private RecyclerView recyclerView;
    private Context context;
    private NewsAdapter newsAdapter;
    private List<News> newsList = new ArrayList<>();
    private EndlessRecyclerViewScrollListener scrollListener;
    private boolean isMoreItemsAvailable = true;
    /**
     * Null means the latest news is shown. It is set only when a search response arrives, so until
     * then scrolling keeps paging the latest news.
     */
    private CharSequence searchWord = null;
    /**
     * The word of the latest search asked for from page 1, null once search is closed. A reply
     * for any other word is late and changes nothing.
     */
    private String searching = null;

    /**
     * Filters only the items already loaded. Does nothing before onCreateView has built the
     * adapter.
     */
    public void setFilter(String query)
    {
        if (newsAdapter != null)
        {
            newsAdapter.getFilter().filter(query);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_news, container, false);
        recyclerView = view.findViewById(R.id.rv_all_news);

        context = getActivity();

        // The adapter shares newsList, so adding to the list and notifying is enough to show new
        // rows.
        newsAdapter = new NewsAdapter(newsList, context);
        recyclerView.setAdapter(newsAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        ((AppInstance)getActivity().getApplicationContext()).setCurOpenNews(newsList.get(position));
                        getActivity().startActivity(new Intent(getContext(), NewsDetailActivity.class)
                                .putExtra("newsRid",newsList.get(position).getNewsRid()));
                    }

                    @Override public void onLongItemClick(View view, int position) {
                    }
                })
        );

        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list

                if(isMoreItemsAvailable)
                {
                    if (searchWord == null) {
                        loadLatestNews(page);
                    } else {
                        searchNews(searchWord, page);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // A view made again for this fragment starts anew from the latest news' page 1.
        cancelSearch();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows whenever the fragment returns to the foreground.
        if (newsAdapter != null)
        {
            newsAdapter.notifyDataSetChanged();
        }
    }

    private void loadLatestNews(final int pageNo)
    {
        // A page asked for before a search's results came is not added to them.
        final CharSequence asked = searchWord;
        UIHandlers.showLoading(getActivity());

        SaadaAPI.getLatestNews(getActivity(), pageNo, new IDataResponseList<News>() {
            @Override
            public void onSuccess(List<News> response) {
                UIHandlers.hideLoading();
                if (searchWord != asked) return;

                // Latest news only appends, and page 1 does not clear. cancelSearch clears the
                // list itself before reloading.
                if(response!=null && response.size()>0)
                {
                    newsList.addAll(response);
                    Log.e("Size of List",String.valueOf(response.size()));
                    newsAdapter.notifyDataSetChanged();

                    isMoreItemsAvailable = true;
                }
                else
                {
                    isMoreItemsAvailable = false;
                }
            }

            @Override
            public void onError(APIResponse aPIResponse) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(getActivity(), aPIResponse.getDescription());
            }
        });
    }

    public void searchNews(final CharSequence searchText,final int pageNo)
    {

        final String searched = String.valueOf(searchText);
        if (pageNo == 1) searching = searched;
        // Unlike loadLatestNews, no loading indicator is shown, and errors show a fixed message.
        SaadaAPI.searchNews(getActivity(), searched, pageNo, new IDataResponseList<News>() {
            @Override
            public void onSuccess(List<News> response) {
                if (!searched.equals(searching)) return;
                // The first search after the latest news, or page 1 of any search, replaces the
                // list and pages it from 1. Later pages append.
                if(searchWord ==null || pageNo==1) {
                    newsList.clear();
                    scrollListener.resetState();
                }

                // Set only on success, so a failed search leaves the list and paging mode as they
                // were. The words sent are kept, not the search box's text, which may change.
                searchWord = searched;

                if (response != null && !response.isEmpty()) {
                    newsList.addAll(response);
                    isMoreItemsAvailable = true;
                }
                else
                {
                    isMoreItemsAvailable = false;
                }
                newsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(APIResponse aPIResponse) {
                UIHandlers.shortToast(getActivity(), "Connection Failed");
            }
        });
    }

    public void cancelSearch()
    {
        // The list must be emptied before reloading, because loadLatestNews appends to whatever is
        // already there.
        searchWord = null;
        searching = null;
        newsList.clear();
        scrollListener.resetState();
        newsAdapter.notifyDataSetChanged();
        loadLatestNews(1);
    }

}
