/*
 * Shows a single idea loaded from the server by the rid passed in the intent, and lets the user
 * like or unlike it, open its comments or likers, and delete it. onCreate binds the views, asks
 * the admin-post endpoint whether to show the admin delete button, then calls getIdeaDetail, which
 * stores the result in idea and fills the screen through setIdeaDetail. Likes are applied to idea
 * and the views before the server call and rolled back on error. Each load and like change is
 * copied to the application's current open idea by updateInListItem. Back navigation is routed by
 * the static ConstantVariable.Inovation_back flag.
 */
package com.dravivo.carrefour.innovation;

import com.dravivo.carrefour.api.AppConfig;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.AppInstance;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.GetAdminPostResponse;
import com.dravivo.carrefour.models.Idea;
import com.dravivo.carrefour.models.IdeaDetail;
import com.dravivo.carrefour.models.Notification;
import com.dravivo.carrefour.models.PushNotificationBody;
import com.dravivo.carrefour.models.ServerConfig;
import com.dravivo.carrefour.news.CommentFragment;
import com.dravivo.carrefour.profile.ProfileActivity;
import com.dravivo.carrefour.pushnotification.PushNotificationAPI;
import com.dravivo.carrefour.userlikes.UserLikeDetailsFragment;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.ConstantVariable;
import com.dravivo.carrefour.util.DateUtil;
import com.dravivo.carrefour.util.GenericCallback;
import com.dravivo.carrefour.util.GlideApp;
import com.google.gson.Gson;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class InnovationDetailsActivity extends AppCompatActivity {

    public static final int DELETE_RESULT = 55087;

    /**
     * Intent extra key for the idea rid; onCreate reads it with a default of 0 when the extra is
     * absent.
     */
    public static String EXTRA_IDEA_RID = "ideaRid";

    private TextView title, content, userName, view_likes, like;
    private ImageView userProfile;
    private ImageButton delete,inno_det_delete_admin;
    private CheckBox cbLike;
    private Button comment;
    private TextView dateTime;
    private ViewPager slider;
    private CircleIndicator indicator;

    /**
     * Set once in onCreate from the intent and sent with the detail, comment, likers and like
     * requests.
     */
    private int ideaRid;
    /**
     * Null until the first successful getIdeaDetail; the likers and like handlers return early
     * while it is null, and the delete listeners are only attached once it is set.
     */
    private IdeaDetail idea;
    LinearLayout Ll_no_record;
    ImageView iv_no_record;
    TextView tv_norecord;
    ScrollView scroll_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_innovation_details);

        // Lets the user close the screen by swiping; edge(true) with edgeSize 0.1 limits the
        // gesture to a band along the screen edge a tenth of the screen wide.
        SlidrConfig.Builder builder = new SlidrConfig.Builder();
        builder.edge(true)
                .edgeSize(0.1f)
                .sensitivity(0.7f)
                .velocityThreshold(0.5f);

        Slidr.attach(this, builder.build());

        cbLike = findViewById(R.id.cb_inno_det_like);
        like = findViewById(R.id.tv_inno_det_likes);
        view_likes= findViewById(R.id.view_likes);
        comment = findViewById(R.id.inno_det_comments);
        dateTime = findViewById(R.id.inno_det_time);
        title = findViewById(R.id.inno_det_header);
        content = findViewById(R.id.inno_det_text);
        userName = findViewById(R.id.inno_det_user_name);
        userProfile = findViewById(R.id.inno_det_user_pic);
        delete = findViewById(R.id.inno_det_delete);
        inno_det_delete_admin=findViewById(R.id.inno_det_delete_admin);
        scroll_view=findViewById(R.id.scroll_view);
        iv_no_record=findViewById(R.id.iv_no_record);
        tv_norecord=findViewById(R.id.tv_norecord);
        Ll_no_record=findViewById(R.id.Ll_no_record);

        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        // Routes the toolbar arrow through onBackPressed so it follows the same flag-based
        // navigation as the system back key.
        toolbar.setNavigationOnClickListener(view ->{
            onBackPressed();
        });

        // Runs independently of the idea load; its result only shows or hides the admin delete
        // button.
        getAdminPost();
        view_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens before the idea has loaded. Opening the likers list is skipped
                // when the count is zero, and a toast is shown instead.
                if (idea == null) return;
                if(idea.getLikeCount()>0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("contextRid", ideaRid);
                    // Context type 4 is the same value passed with this idea's rid to the comment
                    // dialog and to updateNewsOrIdeaLikeCount.
                    bundle.putInt("contextType", 4);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    UserLikeDetailsFragment userLikeDetailsFragment = new UserLikeDetailsFragment();
                    userLikeDetailsFragment.setArguments(bundle);
                    userLikeDetailsFragment.show(fragmentManager, "caller");
                }else
                    UIHandlers.shortToast(InnovationDetailsActivity.this, "No Likes");
            }
        });

        setupClickEvents();

        // Bound before getIdeaDetail because setIdeaDetail fills the slider and attaches the
        // indicator to it.
        slider = findViewById(R.id.nd_pager);
        indicator = findViewById(R.id.indicator);

        // Read before getIdeaDetail, which sends it; a missing extra yields 0.
        ideaRid = getIntent().getIntExtra(EXTRA_IDEA_RID, 0);

        getIdeaDetail();

        UIHandlers.clearAllPushNotifications(this);
    }

    @Override
    public void onBackPressed() {
        // Case-insensitive match on the static flag: GI starts GeneralActivity and SI starts
        // SpecialDetailsActivity, finishing this one in both cases; any other value falls back to
        // the normal back behaviour.
        if (ConstantVariable.Inovation_back.equalsIgnoreCase("GI")){
            startActivity(new Intent(InnovationDetailsActivity.this, GeneralActivity.class));
            finish();
        }else if (ConstantVariable.Inovation_back.equalsIgnoreCase("SI")){
            startActivity(new Intent(this, SpecialDetailsActivity.class));
            finish();
        }else
            super.onBackPressed();
    }

    private void setupClickEvents() {
        comment.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putInt("contextRid", ideaRid);
            bundle.putInt("contextType", 4);
            FragmentManager fragmentManager = getSupportFragmentManager();
            CommentFragment commentFragment = new CommentFragment();
            commentFragment.setArguments(bundle);
            // A result of 1 from the dialog triggers a reload, which refreshes the comment count
            // shown on the button; other results are ignored.
            commentFragment.setCallback(new GenericCallback() {
                @Override
                public void done(int result) {
                    if(result == 1) {
                        getIdeaDetail();
                    }
                }
            });
            commentFragment.show(fragmentManager, "caller");
        });

        // A CheckBox toggles its checked state before the click listener runs, so likeUnlikeIdea
        // reads the new state from isChecked.
        cbLike.setOnClickListener(view -> likeUnlikeIdea());
    }

    public void getIdeaDetail() {
        // Called from onCreate and again after the comment dialog reports 1; each success replaces
        // idea and redraws the views, each failure hides the content and shows the no-record
        // views.
        UIHandlers.showLoading(this);
        SaadaAPI.getIdeaDetail(this, ideaRid, new IDataResponse<IdeaDetail>() {
            @Override
            public void onSuccess(IdeaDetail data) {
                Ll_no_record.setVisibility(View.GONE);
                tv_norecord.setVisibility(View.GONE);
                iv_no_record.setVisibility(View.GONE);
                scroll_view.setVisibility(View.VISIBLE);

                UIHandlers.hideLoading();
                idea = data;
                setIdeaDetail();

                updateInListItem(idea);
            }

            @Override
            public void onError(APIResponse err) {
                scroll_view.setVisibility(View.GONE);
                Ll_no_record.setVisibility(View.VISIBLE);
                iv_no_record.setVisibility(View.VISIBLE);
                tv_norecord.setVisibility(View.VISIBLE);

                UIHandlers.hideLoading();
                UIHandlers.shortToast(InnovationDetailsActivity.this, err.getDescription());
            }
        });
    }

    /**
     * Copies the like count, comment count and liked flag onto the Idea held by AppInstance as the
     * current open idea, keeping that shared object in step with this screen; nothing happens when
     * none is set.
     */
    private void updateInListItem(Idea idea) {
        Idea listItem = ((AppInstance) getApplicationContext()).getCurOpenIdea();
        if (listItem != null) {
            listItem.setLikeCount(idea.getLikeCount());
            listItem.setCommentCount(idea.getCommentCount());

            listItem.setMeLiked(idea.getMeLiked());
        }
    }

    private void setIdeaDetail() {
        title.setText(idea.getTitle());
        // LinkMovementMethod makes link spans in the description respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(idea.getDescription());
        like.setText(String.valueOf(idea.getLikeCount()));
        view_likes.setText(String.valueOf(idea.getLikeCount()) + " Likes");
        comment.setText(String.valueOf(idea.getCommentCount()));
        dateTime.setText(DateUtil.getRelativeTimeSpanDays(idea.getPostedDate()));

        // Only a value of 1 counts as liked; any other value leaves the box unchecked.
        if (idea.getMeLiked() == 1) {
            cbLike.setChecked(true);
        } else {
            cbLike.setChecked(false);
        }

        // Anonymous posts and admin posts both show the display name with the placeholder picture
        // and no profile link; only other posts show the employee name and uploaded picture and
        // open ProfileActivity on tap.
        if (idea.isAnonymousPost()) {
            userName.setText(idea.getUserDisplayName());
            GlideApp.with(this)
                    .load(R.drawable.no_pic)
                    .circleCrop()
                    .into(userProfile);
            // Clears any listener left by an earlier call, since setIdeaDetail runs again on every
            // reload.
            userProfile.setOnClickListener(null);
        } else {
            if (idea.isAdmin() && !idea.isAnonymousPost()) {
                userName.setText(idea.getUserDisplayName());
                GlideApp.with(this)
                        .load(R.drawable.no_pic)
                        .circleCrop()
                        .into(userProfile);
                userProfile.setOnClickListener(null);
            } else {
                userName.setText(idea.getEmpName());
                // A null or blank picture path falls back to the placeholder instead of building a
                // URL from MEDIA_URL alone.
                if (idea.getProfilePic() == null || "".equals(idea.getProfilePic().trim())) {
                    GlideApp.with(this)
                            .load(R.drawable.no_pic)
                            .circleCrop()
                            .into(userProfile);
                } else {
                    GlideApp.with(this)
                            .load(AppConfig.MEDIA_URL + idea.getProfilePic())
                            .signature(new ObjectKey(idea.getPicUpdatedOn() + ""))
                            .circleCrop()
                            .into(userProfile);
                }

                userProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(InnovationDetailsActivity.this, ProfileActivity.class).putExtra("empRid", idea.getEmpRid()));
                    }
                });
            }
        }

        // The media list is copied into a new ArrayList for the adapter; with no media the pager
        // is hidden.
        if (idea.getMediaList().size() > 0) {
            slider.setVisibility(View.VISIBLE);
            slider.setAdapter(new IdeaSliderAdapter(new ArrayList<>(idea.getMediaList()), this));
            // Attached after setAdapter so the indicator can draw one dot per page.
            indicator.setViewPager(slider);
        } else {
            slider.setVisibility(View.GONE);
        }

        // The owner delete button appears only when the idea's empRid matches the signed-in
        // employee from AppData.
        if (idea.getEmpRid() == AppData.getEmployee(this).getEmpRid() ) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIHandlers.confirmDialog(InnovationDetailsActivity.this,"Are you sure you want to delete?", (dialog, which) -> deletePost() );
                }
            });
        }else {
            delete.setVisibility(View.GONE);
        }

        // Attached on every load regardless of role; whether the button can be seen is decided by
        // getAdminPost.
        inno_det_delete_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHandlers.confirmDialog(InnovationDetailsActivity.this,"Are you sure you want to delete?", (dialog, which) -> deletePostAsAdmin() );
            }
        });
    }

    /**
     * The count and the liked flag are changed locally before the server call, and changed back if
     * it fails. Before the idea has loaded a tap does nothing; the load then sets the box.
     */
    private void likeUnlikeIdea() {
        if (idea == null) return;
        // likeValue is 1 when the box is now checked and 0 when it was just unchecked, and is sent
        // to the server.
        int likeValue = 0;
        if (cbLike.isChecked()) {
            likeValue = 1;
            idea.setLikeCount(idea.getLikeCount() + 1);
            idea.setMeLiked(1);
        } else {
            idea.setLikeCount(idea.getLikeCount() - 1);
            idea.setMeLiked(0);
        }
        like.setText("" + idea.getLikeCount());
        view_likes.setText(""+idea.getLikeCount()+" Likes");
        updateInListItem(idea);

        // Captured in a final local because the callbacks run later and need the value that was
        // sent.
        final int likeVal = likeValue;
        SaadaAPI.updateNewsOrIdeaLikeCount(this, ideaRid, 4, likeValue, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse data) {
                // Only a like, not an unlike, notifies the author.
                if (likeVal == 1)
                    sendLikeNotification();
            }

            @Override
            public void onError(APIResponse err) {
                // Undoes the local change: for example a count of 5 liked locally becomes 6; on
                // error 6 - 1 gives 5 again, meLiked returns to 0 and the box is unchecked.
                idea.setLikeCount(idea.getLikeCount() + (likeVal == 1 ? -1 : 1));
                idea.setMeLiked(1 - likeVal);
                cbLike.setChecked(likeVal == 0);
                like.setText("" + idea.getLikeCount());
                view_likes.setText(""+idea.getLikeCount()+" Likes");
                updateInListItem(idea);
                UIHandlers.shortToast(InnovationDetailsActivity.this, err.getDescription());
            }
        });
    }

    /**
     * Sends a push to the idea's author only when the idea carries a non-blank firebase id and the
     * server config enables like pushes; the heading uses the current employee's name and the body
     * the idea title.
     */
    public void sendLikeNotification() {
        try {
            String firebaseId = idea.getFirebaseId();
            boolean isLikePushEnabled = ServerConfig.isLikePushEnabled(this);
            if (firebaseId != null && !firebaseId.trim().equals("") && isLikePushEnabled) {
                String meName = AppData.getEmployee(this).getEmpName();
                String heading = meName + " liked your idea!";
                String description = idea.getTitle();
                PushNotificationBody notificationBody = new PushNotificationBody(firebaseId, heading, description, Notification.LIKED_IDEA, ideaRid);
                PushNotificationAPI.sendPushNotification(notificationBody);
            }
        } catch (Throwable th) {}
    }

    /**
     * Deletes by the loaded idea's ideasRid; on success it shows the server message, opens
     * GeneralActivity and finishes, and on failure it stays on this screen.
     */
    public void deletePost() {
        UIHandlers.showLoading(this);
        SaadaAPI.deleteIdea(this, idea.getIdeasRid(), new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse data) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(InnovationDetailsActivity.this, data.getDescription());
                startActivity(new Intent(InnovationDetailsActivity.this, GeneralActivity.class));
                finish();
            }

            @Override
            public void onError(APIResponse err) {
                UIHandlers.hideLoading();
                // Logs the status code before showing the server description to the user.
                Log.e("ErrorCode", String.valueOf(err.getStatus()));
                UIHandlers.shortToast(InnovationDetailsActivity.this, err.getDescription());
            }
        });
    }
    /**
     * Same flow as deletePost, but it uses the admin endpoint.
     */
    public void deletePostAsAdmin() {
        UIHandlers.showLoading(this);
        SaadaAPI.deleteIdea_forAdmins(this, idea.getIdeasRid(), new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse data) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(InnovationDetailsActivity.this, data.getDescription());
                startActivity(new Intent(InnovationDetailsActivity.this, GeneralActivity.class));
                finish();
            }

            @Override
            public void onError(APIResponse err) {
                UIHandlers.hideLoading();
                Log.e("ErrorCode", String.valueOf(err.getStatus()));
                UIHandlers.shortToast(InnovationDetailsActivity.this, err.getDescription());
            }
        });
    }
    /**
     * Any successful response shows the admin delete button; its body is only logged as JSON. A
     * failure hides the button and shows the error.
     */
    private void getAdminPost() {
        UIHandlers.showLoading(this);
        SaadaAPI.getAdminPost(this, new IDataResponse<GetAdminPostResponse>() {
            @Override
            public void onSuccess(GetAdminPostResponse data) {
                UIHandlers.hideLoading();
                Log.e("AdminPost",new Gson().toJson(data));
                    inno_det_delete_admin.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(APIResponse err) {
                UIHandlers.hideLoading();
                inno_det_delete_admin.setVisibility(View.GONE);
                UIHandlers.shortToast(InnovationDetailsActivity.this, err.getDescription());
            }
        });
    }
}
