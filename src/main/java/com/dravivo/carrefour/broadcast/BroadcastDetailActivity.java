/*
 * Shows one broadcast: the message text passed in the intent, and a swipeable slider of its media
 * fetched from SaadaAPI using the "BroadcastPath" extra. onCreate renders the text at once and
 * starts getBroadcastDetails. On success, the NewsDetail is stored in detailResponse and
 * setBroadcastDetail builds the slider from it. When any media item has type 2, those items go
 * first, followed by the type 1 items in their original order; otherwise types 1, 2 and 5 are kept
 * in their order. A MediaPlayer is created in onCreate and released in onDestroy.
 */
package com.dravivo.carrefour.broadcast;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Media;
import com.dravivo.carrefour.models.NewsDetail;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class BroadcastDetailActivity extends AppCompatActivity
{

    private ViewPager slider;
    TextView tv_nd_news;
    /**
     * Set to true in setBroadcastDetail when any media item has type 2; it selects the video-first
     * ordering.
     */
    Boolean isVideo = false;
    private CircleIndicator indicator;
    private NewsDetail detailResponse;
    /**
     * Created in onCreate with only its stream type set; onDestroy releases it.
     */
    MediaPlayer mPlayer;
    /**
     * Positions in the server media list of type 1 items, collected in the video branch so they
     * can be appended after the videos.
     */
    ArrayList<Integer> imagePositions = new ArrayList<>();
    /**
     * Slider contents for the video-first ordering.
     */
    List<Media> mediaList = new ArrayList<>();
    /**
     * Slider contents when no video is present: types 1, 2 and 5 only.
     */
    List<Media> filtered_array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_detail);

        // Slidr adds swipe-from-the-edge to close the screen; these values set how much of the
        // edge is active and how easily a swipe starts.
        SlidrConfig.Builder config = new SlidrConfig.Builder().edge(true).edgeSize(0.5f).sensitivity(0.7f).velocityThreshold(0.5f);
        Slidr.attach(this, config.build());
        Slidr.attach(this, config.build());

        mPlayer = new MediaPlayer();
        slider = findViewById(R.id.nd_pager);
        tv_nd_news = findViewById(R.id.tv_nd_news);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The extras must carry "Message", which BroadcastAdapter puts alongside "BroadcastPath".
        final Bundle extras = getIntent().getExtras();
        indicator = findViewById(R.id.indicator);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        myToolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The same API 24 split as in BroadcastAdapter, so the text renders the same way as in the
        // list row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_nd_news.setText(Html.fromHtml(extras.getString("Message"), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv_nd_news.setText(Html.fromHtml( extras.getString("Message")));
        }

        // Runs after the views are looked up, because the success path uses slider and indicator.
        getBroadcastDetails();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayer.release();
    }

    public void getBroadcastDetails()
    {
        UIHandlers.showLoading(BroadcastDetailActivity.this);
        // Holds the media locations string that BroadcastAdapter passed when the row was tapped.
        final String path = getIntent().getStringExtra("BroadcastPath");
        SaadaAPI.getBroadCastDetail(BroadcastDetailActivity.this,path, new IDataResponse<NewsDetail>()
        {
            @Override
            public void onSuccess(NewsDetail newsDetail)
            {
                UIHandlers.hideLoading();

                // Kept in a field because setBroadcastDetail reads it from there rather than
                // taking a parameter.
                detailResponse = newsDetail;
                //Render Details
                setBroadcastDetail();
            }

            @Override
            public void onError(APIResponse response)
            {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(BroadcastDetailActivity.this, response.getDescription());
            }
        });
    }

    public void setBroadcastDetail()
    {
        // An empty media list hides the slider altogether.
        if (detailResponse.getMediaList().size() > 0)
        {

            slider.setVisibility(View.VISIBLE);

            for (int i = 0; i<detailResponse.getMediaList().size(); i++)
            {
                //////Checks if the news has a video or not ////// if yes make the boolean to true

                if (detailResponse.getMediaList().get(i).getMediaType() == 2)
                {
                    isVideo = true;

                }
            }

            // Example: server types [1, 2, 5, 2] give the order [2 (index 1), 2 (index 3), 1
            // (index 0)]. Type 5 and any other types are left out in this branch.
            if (isVideo)
            {
                for (int i = 0; i<detailResponse.getMediaList().size(); i++)
                {
                    //////Puts media type 2 at the front of the list//////

                    if (detailResponse.getMediaList().get(i).getMediaType() == 2)
                    {
                        mediaList.add(detailResponse.getMediaList().get(i));
                    } //////Remembers media type 1 to append after the videos//////
                    else if (detailResponse.getMediaList().get(i).getMediaType() == 1)
                    {
                        imagePositions.add(i);

                    }
                }

                for (int i = 0; i<imagePositions.size(); i++)
                {
                    mediaList.add(detailResponse.getMediaList().get(imagePositions.get(i)));
                }

                slider.setAdapter(new BroadcastSliderAdapter(mediaList, this));
            }
            else
            {
                // Example: server types [1, 3, 5] give [1, 5], with type 3 dropped.
                for (int i = 0; i< detailResponse.getMediaList().size(); i++)
                {
                      if(detailResponse.getMediaList().get(i).getMediaType() == 1 || detailResponse.getMediaList().get(i).getMediaType() == 2 || detailResponse.getMediaList().get(i).getMediaType() == 5)
                      {
                          filtered_array.add(detailResponse.getMediaList().get(i));
                      }
                }

                slider.setAdapter(new BroadcastSliderAdapter(filtered_array, this));
             }

            // Attached after the adapter is set, so the dots match the number of pages.
            indicator.setViewPager(slider);
        }else
        {
            slider.setVisibility(View.GONE);
        }
    }

}
