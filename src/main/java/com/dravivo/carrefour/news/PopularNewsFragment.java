/*
 * Shows the popular news list. Each time its view is built, it makes a new empty list and adapter,
 * then fetches the items with SaadaAPI.getPopularNews and puts them into that list. Tapping a row
 * stores that News on the application object and opens NewsDetailActivity with the item's newsRid.
 * The click handler and the fetch callback share the same list field, so a tap reads the row at
 * the index that was filled.
 */
package com.dravivo.carrefour.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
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
import com.dravivo.carrefour.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PopularNewsFragment extends Fragment {

    private List<News> newsList = new ArrayList<>();
    private RecyclerView recyclerView;
    private NewsAdapter newsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular_news, container, false);

        recyclerView = view.findViewById(R.id.rv_popular_news);
        // A new list on every onCreateView, so a rebuilt view starts empty until the fetch
        // returns.
        newsList = new ArrayList<>();
        newsAdapter = new NewsAdapter(newsList, getActivity());
        recyclerView.setAdapter(newsAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ((AppInstance) getActivity().getApplicationContext()).setCurOpenNews(newsList.get(position));
                // The tapped item is stored on the application object on the line above and passed
                // here by its newsRid extra.
                getActivity().startActivity(new Intent(getContext(), NewsDetailActivity.class).putExtra("newsRid", newsList.get(position).getNewsRid()));
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        loadPopularNews();

        return view;
    }

    private void loadPopularNews() {

        // Hidden again in both callbacks, on success and on error.
        UIHandlers.showLoading(getActivity());

        SaadaAPI.getPopularNews(getActivity(), 1, new IDataResponseList<News>() {
            @Override
            public void onSuccess(List<News> data) {

                UIHandlers.hideLoading();

                // Clearing and refilling the same list object keeps the instance that was handed
                // to NewsAdapter.
                newsList.clear();
                newsList.addAll(data);
                newsAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                // Shows the server's description of the failure as a short toast. The list keeps
                // whatever it already held.
                UIHandlers.shortToast(getActivity(), response.getDescription());
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Null only before the first onCreateView. After that, every resume rebinds the rows from
        // the current list.
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
    }

}
