/*
 * Shows one news item's detail screen, loaded by the id passed in the launching intent. From it
 * the user can like the item, read or add comments, see who liked it, open attached PDFs and play
 * attached audio. onCreate binds views and listeners and starts getNewsDetail. The success
 * callback of getNewsDetail stores the result in news, fills the screen through setNewsDetail, and
 * copies the counts and like state onto the News object that AppInstance holds as currently open.
 * Likes change on screen first and are rolled back if the request fails, and a comment reported
 * with status 1 reloads the whole detail.
 */
package com.dravivo.carrefour.news;

import com.dravivo.carrefour.api.AppConfig;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.AppInstance;
import com.dravivo.carrefour.base.BaseActivity;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Media;
import com.dravivo.carrefour.models.News;
import com.dravivo.carrefour.models.NewsDetail;
import com.dravivo.carrefour.userlikes.UserLikeDetailsFragment;
import com.dravivo.carrefour.util.DateUtil;
import com.dravivo.carrefour.util.GenericCallback;
import com.dravivo.carrefour.util.RecyclerItemClickListener;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import java.util.ArrayList;
import java.util.List;

import me.jagar.chatvoiceplayerlibrary.VoicePlayerView;
import me.relex.circleindicator.CircleIndicator;

/**
 * Receives clicks for the like checkbox and the comments button through its own onClick.
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_NEWS_RID = "newsRid";
    private TextView title;
    private TextView content;
    private TextView like;
    private CheckBox cbLike;
    private Button comment;
    private TextView dateTime;
    private CoordinatorLayout parentLayout;
    /**
     * Null until the first load succeeds; the like handlers and the like-list click return early
     * while it is null.
     */
    private NewsDetail news;
    private LinearLayout swipeView;
    /**
     * Read from the intent on every getNewsDetail call and 0 when the extra is missing. It serves
     * as contextRid for comments, likes and the like list.
     */
    private int newsRid;
    private LinearLayout Ll_pdf,Ll_audio;
    RecyclerView rv_pdf,rv_audio;
    private PdfAdapter pdfAdapter;
    private AudioAdapter audioAdapter;
    MediaPlayer mPlayer;
    LinearLayout Ll_no_record;
    ImageView iv_no_record;
    TextView tv_norecord,tv_view_likes;
    ScrollView scroll_view;
    /**
     * Set by the media classification in setNewsDetail and used there to choose the slider
     * contents and which sections to show.
     */
    Boolean isVideo = false,isPDF=false,isAudio=false;
    List<Media> mediaList = new ArrayList<>();
    List<Media> filtered_array = new ArrayList<>();
    private CircleIndicator indicator;
    private ViewPager slider;
    /**
     * Backing lists for the PDF and audio adapters; the tap handlers index them directly by the
     * tapped position.
     */
    ArrayList<Media> pdfList = new ArrayList<>();
    ArrayList<Media> audioList = new ArrayList<>();
    /**
     * Indexes into news.getMediaList() of type-1 items, collected so they can be appended after
     * the videos.
     */
    ArrayList<Integer> imagePositions = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // Swipe-to-close: edge(true) limits the gesture to one that starts in the edge zone set by
        // edgeSize.
        SlidrConfig.Builder config = new SlidrConfig.Builder().edge(true).edgeSize(0.5f).sensitivity(0.7f).velocityThreshold(0.5f);
        Slidr.attach(this, config.build());
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The translucent status bar flag is applied only on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        tv_view_likes = findViewById(R.id.tv_view_likes);
        Ll_pdf = findViewById(R.id.Ll_pdf);
        Ll_audio = findViewById(R.id.Ll_audio);
        rv_pdf = findViewById(R.id.rv_pdf);
        rv_audio = findViewById(R.id.rv_audio);
        title = findViewById(R.id.tv_nd_title);
        content = findViewById(R.id.tv_nd_news);
        like = findViewById(R.id.tv_nd_likes);
        comment = findViewById(R.id.tv_nd_comments);
        dateTime = findViewById(R.id.tv_nd_time);
        cbLike = findViewById(R.id.cb_nd_like);
        Ll_no_record = findViewById(R.id.Ll_no_record);
        iv_no_record=findViewById(R.id.iv_no_record);
        tv_norecord = findViewById(R.id.tv_norecord);
        scroll_view = findViewById(R.id.scroll_view);
        cbLike.setOnClickListener(this);
        slider = findViewById(R.id.nd_pager);
        comment.setOnClickListener(this);
        indicator = findViewById(R.id.indicator);
        // Starts the load before the tap listeners are attached; the listeners read pdfList and
        // audioList only when tapped, after a load has filled them.
        getNewsDetail();

        rv_pdf.addOnItemTouchListener(new RecyclerItemClickListener(NewsDetailActivity.this, rv_pdf, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                Intent i = new Intent(NewsDetailActivity.this, PDFViewer.class);
                // PDFViewer receives the raw media path, while the audio handler below prefixes
                // MEDIA_URL itself.
                i.putExtra("pdf",pdfList.get(position).getMediaPath());
                startActivity(i);
            }

            @Override public void onLongItemClick(View view, int position) {
            }
        }));

        rv_audio.addOnItemTouchListener(new RecyclerItemClickListener(NewsDetailActivity.this, rv_audio, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
               showVoice(AppConfig.MEDIA_URL+audioList.get(position).getMediaPath());

            }

            @Override public void onLongItemClick(View view, int position) {
            }
        }));
        // Clears all pending push notifications once the screen opens.
        UIHandlers.clearAllPushNotifications(this);
        tv_view_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The likes dialog opens only for a positive count, once the news has loaded; it
                // receives the same contextRid and contextType 3 as comments and like updates.
                if (news == null) return;
                if (news.getLikeCount() > 0) {
                    Bundle data = new Bundle();
                    data.putInt("contextRid", newsRid);
                    data.putInt("contextType", 3);
                    FragmentManager fm = getSupportFragmentManager();
                    UserLikeDetailsFragment ldFragment = new UserLikeDetailsFragment();
                    ldFragment.setArguments(data);
                    ldFragment.show(fm, "caller");
                }else {
                    UIHandlers.shortToast(NewsDetailActivity.this, "No Likes");
                }
            }
        });

    }

    /**
     * Copies the like count, comment count and meLiked onto the News that AppInstance reports as
     * currently open; when it reports null, nothing is copied.
     */
    private void updateInListItem(News source) {
        News listItem = ((AppInstance)getApplicationContext()).getCurOpenNews();
        if(listItem != null){
            listItem.setLikeCount(source.getLikeCount());
            listItem.setCommentCount(source.getCommentCount());
            listItem.setMeLiked(source.getMeLiked());
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The checkbox has already toggled itself by the time its click listener runs, so
        // likeUnlikeNews reads the new state.
        if (id == R.id.cb_nd_like) {
            likeUnlikeNews();
        } else if (id == R.id.tv_nd_comments) {
            Bundle data = new Bundle();
            data.putInt("contextRid", newsRid);
            data.putInt("contextType", 3);
            FragmentManager fm = getSupportFragmentManager();
            CommentFragment cFragment = new CommentFragment();
            cFragment.setArguments(data);
            // Status 1 reloads the detail so the comment count and the open list item pick up the
            // new total; other statuses leave the screen unchanged.
            cFragment.setCallback(new GenericCallback() {
                @Override
                public void done(int status) {
                    if(status == 1){
                        getNewsDetail();
                    }
                }
            });
            cFragment.show(fm, "caller");
        }
    }

    private void likeUnlikeNews() {
        if(news == null){
            return;
        }
        // Example: with a count of 5, checking gives meLiked 1 and a count of 6 and sends 1;
        // unchecking from 6 gives 5 and sends 0.
        boolean isChecked = cbLike.isChecked();
        int intChecked = 0;
        if (isChecked) {
            news.setMeLiked(1);
            news.setLikeCount(news.getLikeCount() + 1);
            intChecked = 1;
        } else {
            news.setMeLiked(0);
            news.setLikeCount(news.getLikeCount() - 1);
        }
        // Count and like state change locally before the request is sent; a failure changes them
        // back.
        like.setText(news.getLikeCount()+"");
        tv_view_likes.setText(news.getLikeCount() + " Likes");
        updateInListItem(news);
        // Captured as final so the error callback knows which direction to undo.
        final int liked = intChecked;
        SaadaAPI.updateNewsOrIdeaLikeCount(this, newsRid, 3, intChecked, new IDataResponse<APIResponse>(){
            @Override
            public void onSuccess(APIResponse data) {
            }

            @Override
            public void onError(APIResponse data) {
                // Reverses the local change. A failed like (liked 1) sets meLiked to 0, lowers the
                // count by one and unchecks the box. A failed unlike raises the count and checks
                // the box again, so a failed like from 5 to 6 returns to 5.
                news.setMeLiked(1 - liked);
                news.setLikeCount(news.getLikeCount() + (liked == 1 ? -1 : 1));
                cbLike.setChecked(liked == 0);
                like.setText(news.getLikeCount()+"");
                tv_view_likes.setText(news.getLikeCount() + " Likes");
                updateInListItem(news);
                UIHandlers.shortToast(NewsDetailActivity.this, data.getDescription());
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player made in onCreate holds native resources until it is released.
        mPlayer.release();
    }

    public void getNewsDetail() {
        // Re-read on each call, so a reload after commenting fetches the same id.
        newsRid = getIntent().getIntExtra(EXTRA_NEWS_RID, 0);
        // Both callbacks hide the loading indicator.
        UIHandlers.showLoading(this);
        SaadaAPI.getNewsDetail(this, newsRid, new IDataResponse<NewsDetail>() {
            @Override
            public void onSuccess(NewsDetail data) {
                UIHandlers.hideLoading();
                // Success hides the no-record views and shows the scroll view, and an error does
                // the reverse, so a reload can move the screen between the two states.
                NewsDetailActivity.this.tv_norecord.setVisibility(View.GONE);
                NewsDetailActivity.this.Ll_no_record.setVisibility(View.GONE);
                NewsDetailActivity.this.iv_no_record.setVisibility(View.GONE);
                NewsDetailActivity.this.scroll_view.setVisibility(View.VISIBLE);
                // Must be set before setNewsDetail, which reads news throughout.
                news = data;
                NewsDetailActivity.this.setNewsDetail();
                updateInListItem(news);
            }

            @Override
            public void onError(APIResponse data) {
                NewsDetailActivity.this.Ll_no_record.setVisibility(View.VISIBLE);
                NewsDetailActivity.this.iv_no_record.setVisibility(View.VISIBLE);
                NewsDetailActivity.this.tv_norecord.setVisibility(View.VISIBLE);
                NewsDetailActivity.this.scroll_view.setVisibility(View.GONE);
                UIHandlers.hideLoading();
                UIHandlers.shortToast(NewsDetailActivity.this, data.getDescription());
            }
        });
    }

    private void setNewsDetail() {
        // The body is first set as plain text and then replaced by parsed HTML when non-empty,
        // using FROM_HTML_MODE_LEGACY from API 24 and the one-argument form below that.
        title.setText(news.getTitle());
        content.setText(news.getNewsBody());
        like.setText(String.valueOf(news.getLikeCount()));
        tv_view_likes.setText(String.valueOf(news.getLikeCount()) + " Likes");
        comment.setText(String.valueOf(news.getCommentCount()));
        dateTime.setText(DateUtil.getRelativeTimeSpanDays(news.getPublishedDate()));
        if (news.getNewsBody() != null && !TextUtils.isEmpty(news.getNewsBody())){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                content.setText(Html.fromHtml(news.getNewsBody(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                content.setText(Html.fromHtml(news.getNewsBody()));
            }
            // Makes links inside the parsed HTML respond to taps.
            content.setMovementMethod(LinkMovementMethod.getInstance());

        }

        if (news.getMeLiked() == 1) {
            cbLike.setChecked(true);
        }else{
            cbLike.setChecked(false);
        }

        // The detail can be reloaded, so drop media collected by an earlier load
        pdfList.clear();
        audioList.clear();
        mediaList.clear();
        filtered_array.clear();
        imagePositions.clear();

        // With no media, only the slider is hidden; the PDF and audio sections keep whatever
        // visibility they already had.
        if (news.getMediaList().size()>0){
            slider.setVisibility(View.VISIBLE);
            // Classification pass: type 2 sets isVideo, type 3 goes to pdfList and type 4 goes to
            // audioList; other types are not collected here.
            for (int j=0;j<news.getMediaList().size();j++){
                if (news.getMediaList().get(j).getMediaType() == 2){
                    isVideo = true;
                }
                if (news.getMediaList().get(j).getMediaType() == 3){
                    pdfList.add(news.getMediaList().get(j));
                    if (pdfList.size()>0){
                        isPDF = true;
                    }

                }
                if (news.getMediaList().get(j).getMediaType() == 4){
                    audioList.add(news.getMediaList().get(j));
                    if (audioList.size()>0){
                        isAudio = true;
                    }
                }
            }
            if (isPDF){
                Ll_pdf.setVisibility(View.VISIBLE);
            }else{
                Ll_pdf.setVisibility(View.GONE);
            }
            if (isAudio){
                Ll_audio.setVisibility(View.VISIBLE);
            }else{
                Ll_audio.setVisibility(View.GONE);
            }
            // New adapters are built on every load, over the same lists that were cleared and
            // refilled above.
            pdfAdapter = new PdfAdapter(NewsDetailActivity.this, pdfList);
            audioAdapter = new AudioAdapter(NewsDetailActivity.this, audioList);
            rv_pdf.setAdapter(pdfAdapter);
            rv_audio.setAdapter(audioAdapter);
            rv_pdf.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            rv_audio.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            // Example: types [1,2,3,1,2] give mediaList with the type-2 items at indexes 1 and 4,
            // followed by the type-1 items at indexes 0 and 3. The else branch keeps types 1 and 2
            // in their original order.
            if (isVideo){
                // Videos are shown first, followed by the images
                for (int k=0;k<news.getMediaList().size();k++){
                    if (news.getMediaList().get(k).getMediaType() == 2)
                        mediaList.add(news.getMediaList().get(k));
                    else if (news.getMediaList().get(k).getMediaType() == 1)
                        imagePositions.add(k);
                }
                for (int i=0;i<imagePositions.size();i++){
                    mediaList.add(news.getMediaList().get(imagePositions.get(i)));
                }

                slider.setAdapter(new NewsSliderAdapter(mediaList, this));

            }else{
                for (int b = 0; b < news.getMediaList().size(); b++) {

                    if (news.getMediaList().get(b).getMediaType() == 1 || news.getMediaList().get(b).getMediaType() == 2) {

                        filtered_array.add(news.getMediaList().get(b));
                    }
                }
                slider.setAdapter(new NewsSliderAdapter(filtered_array, this));

            }
            // Bound after the slider has its adapter, so the indicator takes its page count from
            // the new adapter.
            indicator.setViewPager(slider);
        }else{
            slider.setVisibility(View.GONE);
        }

    }
    /**
     * Opens a dialog holding a VoicePlayerView for the full audio URL given; dismissing the dialog
     * calls onStop on that player view.
     */
    public void showVoice(String url){
        Log.e("Audio_url",url);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewsDetailActivity.this);
        LayoutInflater li = getLayoutInflater();
        View alertCustomdialog = li.inflate(R.layout.item_voice_player, null);
        alertDialogBuilder.setView(alertCustomdialog);
        VoicePlayerView voicePlayerView = alertCustomdialog.findViewById(R.id.voicePlayerView);

        voicePlayerView.setAudio(url);
        final AlertDialog alert = alertDialogBuilder.create();
        // A transparent window background leaves only the custom player layout visible.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                voicePlayerView.onStop();
            }
        });
    }
}
