/*
 * Shows a full-screen dialog of comments for one item, named by the contextRid and contextType
 * arguments. It lets the user post a comment or a reply with @-mentions, and swap to a panel of
 * users who liked a comment. Comments come in pages from SaadaAPI.getComments; each later page is
 * asked for with the rid of the last loaded comment. A post goes through SaadaAPI.postComment and
 * then either reloads the list or refreshes one reply group in CommentsAdapter, using the reply
 * state that setETReplyContext fills and postComment resets. Mention and like pushes go out
 * through PushNotificationAPI when the server config allows, and the update flag reaches the
 * callback on dismiss.
 */
package com.dravivo.carrefour.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.BaseFragment;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Comment;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.Notification;
import com.dravivo.carrefour.models.PostComment;
import com.dravivo.carrefour.models.PostCommentResponse;
import com.dravivo.carrefour.models.PushNotificationBody;
import com.dravivo.carrefour.models.ServerConfig;
import com.dravivo.carrefour.models.UsersLiked;
import com.dravivo.carrefour.pushnotification.PushNotificationAPI;
import com.dravivo.carrefour.userlikes.UserLikesAdapter;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.ConstantVariable;
import com.dravivo.carrefour.util.EndlessScrollListener;
import com.dravivo.carrefour.util.GenericCallback;
import com.dravivo.carrefour.util.StringUtil;
import com.dravivo.carrefour.util.comment.CommentEditText;
import com.dravivo.carrefour.util.comment.Mention;
import com.dravivo.carrefour.util.comment.MentionSpan;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment {

    public static final String TAG = "SAADA : Comment";

    private Context context;

    View view;
    private CommentEditText etComment;
    private RecyclerView userLikedRecyclerView;
    private ExpandableListView expView;
    private ImageButton postCommentIB;

    private RelativeLayout layoutCommentReply;
    private TextView tvCommentReplyHeader;

    private CommentsAdapter adapter;
    private TextView tvCommentCount;
    private List<Comment> commentList;
    /**
     * Read from the arguments in onCreateView; 3 and 4 pick distinct send icons and notification
     * types, and any other value falls back to the plain icon and type 0.
     */
    private int contextRid, contextType;
    /**
     * Rid of the top-level comment the next post goes under; 0 means the next post is a new
     * top-level comment.
     */
    private int commentParent = 0;
    /**
     * Group index of the comment being replied to, used after a successful reply to refresh that
     * group; -1 when no reply is open.
     */
    private int replyGroupPosition = -1;

    /**
     * Passed to callback on dismiss: 0 if nothing changed, 1 once a post got a reply from the
     * server or markAsUpdated was called.
     */
    private int update = 0;

    public void markAsUpdated() {
        update = 1;
    }

    /**
     * Leaves reply mode: postComment only checks commentParent to tell a reply from a top-level
     * post, so zeroing it makes the next post top-level.
     */
    public void closeReply() {
        commentParent = 0;
        etComment.setText("");
        layoutCommentReply.setVisibility(View.GONE);
    }

    GenericCallback callback;

    public void setCallback(GenericCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs however the dialog closes, including the close button's dismiss(), so the caller learns
     * through callback whether comments changed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (callback != null) {
            callback.done(update);
        }
    }

    /**
     * List owned by this fragment and handed to likesAdapter; loadLikes clears and refills this
     * same object.
     */
    private ArrayList<UsersLiked.Datum> mDataSet = new ArrayList<UsersLiked.Datum>();
    UserLikesAdapter likesAdapter;

    CardView cv_like, cv_comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Translucent theme without a title bar, set in onCreate before the dialog is built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

        // getDialog may still be null here, so the full-screen layout is only applied when a
        // window exists.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Made once per fragment instance and handed to CommentsAdapter in onCreateView;
        // loadComments and postComment change this same list.
        commentList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_comment, container, false);
        super.setupUI(view);
        context = getActivity();
        // Both keys must be in the arguments; a missing key reads as 0.
        contextRid = getArguments().getInt("contextRid");
        contextType = getArguments().getInt("contextType");

        // Context type used when loading the users who liked a comment
        if (contextType == 4) {
            // Static value read by loadLikes: contextType 4 maps to 7, 3 maps to 6, and any other
            // type leaves whatever value was there before.
            ConstantVariable.Context_Type = 7;
        } else if (contextType == 3) {
            ConstantVariable.Context_Type = 6;
        }

        userLikedRecyclerView = view.findViewById(R.id.recycler_user_liked);
        userLikedRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        userLikedRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Attaches an adapter over the still-empty mDataSet now, so showLikes only has to refill
        // the list.
        setLikeList(mDataSet);

        cv_like = view.findViewById(R.id.cv_like);
        cv_comment = view.findViewById(R.id.cv_comment);

        tvCommentCount = view.findViewById(R.id.tv_comment_count);

        expView = view.findViewById(R.id.exp_view_comments);

        view.findViewById(R.id.btn_cs_close).setOnClickListener(v -> {
            dismiss();
        });

        // Returns from the likes panel to the comments panel without reloading anything.
        view.findViewById(R.id.btn_cs_close_like).setOnClickListener(v -> {
            cv_like.setVisibility(View.GONE);
            cv_comment.setVisibility(View.VISIBLE);

        });

        layoutCommentReply = view.findViewById(R.id.comment_reply);
        tvCommentReplyHeader = view.findViewById(R.id.tv_comment_reply);

        // Same reset as closeReply.
        view.findViewById(R.id.btn_reply_comment_close).setOnClickListener(v -> {
            commentParent = 0;
            etComment.setText("");
            layoutCommentReply.setVisibility(View.GONE);
        });

        postCommentIB = view.findViewById(R.id.btn_post_comment);
        etComment = view.findViewById(R.id.et_comment_field);

        etComment.initMentions(context);

        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The send button shows the icon from getImageID while there is any text, from the
                // first typed character, and the plain comment icon once the field is empty again.
                if (s.length() > 0) {
                    postCommentIB.setImageResource(getImageID());
                } else {
                    postCommentIB.setImageResource(R.drawable.ic_comment);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Hides the keyboard when the comment field loses focus.
        etComment.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (v.getId() == etComment.getId() && !hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        postCommentIB.setOnClickListener(v -> {
            postComment();
        });

        adapter = new CommentsAdapter(getActivity(), commentList, expView, contextRid, contextType, this);
        expView.setAdapter(adapter);
        // Further pages start from the rid of the last loaded comment, so at least one comment
        // must be loaded; the method returns true only when it asked for a page.
        expView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                if (moreCommentsAvailable) {
                    loadComments(contextRid, commentList.get(commentList.size() - 1).getCommentRid());
                    return true;
                }

                return false;
            }
        });

        // First page: a start rid of 0 makes loadComments replace the list.
        loadComments(contextRid, 0);

        return view;
    }

    int replyEmpRid;

    /**
     * Puts the field into reply mode for the comment at groupPosition; postComment then sends the
     * reply under commentParent, addressed to replyEmpRid.
     */
    public void setETReplyContext(int groupPosition, Comment comment) {
        int empRid;
        int commentRid;
        String firebaseId;
        String name;

        // Replies stay one level deep: a reply to a reply goes under its parent. For example,
        // comment 42 with parentRid 10 gives commentParent 10, and comment 10 with parentRid 0
        // also gives 10.
        commentRid = comment.getParentRid() == 0 ? comment.getCommentRid() : comment.getParentRid();

        name = comment.getUserDisplayName();
        empRid = comment.getEmpRid();
        firebaseId = comment.getFirebaseId();
        // The author of the tapped comment, which may be a reply, not the author of the parent.
        replyEmpRid = empRid;
        commentParent = commentRid;
        replyGroupPosition = groupPosition;

        layoutCommentReply.setVisibility(View.VISIBLE);
        tvCommentReplyHeader.setText("Add a reply to " + name);

        Employee emp = new Employee();
        emp.setEmpRid(empRid);
        emp.setEmpName(name);
        emp.setFirebaseId(firebaseId);


        // Prefills '@Name ' and marks the name as a mention: for 'Ann' the text is '@Ann ' and the
        // span covers indices 1 to 4, the name without the '@'. SPAN_INCLUSIVE_INCLUSIVE lets text
        // typed at either edge join the span. The leading '@' also makes postComment send a push.
        etComment.setText("@" + name + " ");
        etComment.getEditableText()
                .setSpan(new MentionSpan(Color.BLUE, emp), 1, name.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Puts the cursor after the trailing space so typing continues the reply.
        etComment.setSelection(etComment.getText().length());

        if (getActivity() != null) {
            UIHandlers.showSoftKeyboard(getActivity());
        }
    }

    private int getImageID() {
        switch (contextType) {
            case 3:
                return R.drawable.ic_send_comment_news;
            case 4:
                return R.drawable.ic_sendcomment_innovation;
            default:
                return R.drawable.ic_comment;
        }
    }

    private void postComment() {
        // Both stay null unless the text starts with '@', in which case PostComment gets null
        // mentions.
        List<Mention> mentions = null;
        List<String> fbIdList = null;

        String comment = etComment.getText().toString();

        Boolean pushEnabled = false;

        // A mention push is only prepared when the very first character is '@', even if mentions
        // appear later in the text; null or blank firebase ids are left out of the recipients.
        if (comment.startsWith("@")) {

            pushEnabled = true;
            fbIdList = new ArrayList<>();

            mentions = etComment.getMentions();

            if (mentions != null && mentions.size() > 0) {
                for (Mention m : mentions) {
                    if (m.getFirebaseId() != null && !m.getFirebaseId().trim().equals(""))
                        fbIdList.add(m.getFirebaseId());
                }
            }
        } else {
            etComment.setTextColor(getResources().getColor(R.color.colorGreyLight));
        }

        // Checked after the mention scan, so a blank or whitespace-only comment gets a toast and
        // nothing is sent.
        if (comment.trim().equals("")) {
            UIHandlers.shortToast(getActivity(), "Enter comment!");
            return;
        }


        int notificationType;

        // The push type for a mention depends on contextType; any other type sends 0.
        if (contextType == 4) {
            notificationType = Notification.REPLIED_IDEA_COMMENT;
        } else if (contextType == 3) {
            notificationType = Notification.REPLIED_NEWS_COMMENT;
        } else {
            notificationType = 0;
        }

        // Copies into effectively final locals, since the anonymous callback below can only
        // capture such variables.
        Boolean finalPush = pushEnabled;
        // Checked on the device and sent with the request; the success handler also branches on
        // this local result.
        boolean hasAbusiveWords = StringUtil.hasAbusiveWords(getActivity(), comment);

        // With commentParent 0 this posts top-level; otherwise it posts under that parent, with
        // replyEmpRid as the author replied to.
        final PostComment postCommentRequest = new PostComment(replyEmpRid, contextRid, commentParent, comment, hasAbusiveWords, mentions);

        UIHandlers.showLoading(getActivity());
        List<String> finalFbIdList = fbIdList;
        SaadaAPI.postComment(getActivity(), contextType, postCommentRequest, new IDataResponse<PostCommentResponse.Data>() {
            @Override
            public void onSuccess(PostCommentResponse.Data pcr) {

                // Set before the rid check, so even a response without a rid makes onDismiss
                // report 1.
                update = 1;
                UIHandlers.hideLoading();
                UIHandlers.hideSoftInputFragment(getActivity().getApplicationContext(), view);

                // Only a positive commentRid counts as saved; otherwise the field and reply state
                // stay as they were.
                if (pcr.getCommentRid() != null && pcr.getCommentRid() > 0) {
                    etComment.setText("");

                    // Clean comment: a top-level post reloads from rid 0, while a reply reloads
                    // only its group, raises that group's count and clears reply mode.
                    // commentParent is read here, when the response arrives, not when the request
                    // was sent.
                    if (!hasAbusiveWords) {

                        Employee emp = AppData.getEmployee(getActivity());
                        String summary = pcr.getEmpName() + ": " + pcr.getUserDisplayName();

                        if (commentParent == 0) {
                            loadComments(contextRid, 0);
                        } else {
                            adapter.loadSubComments(null, replyGroupPosition, false);
                            commentList.get(replyGroupPosition).increaseCommentCount();
                            commentParent = 0;
                            replyGroupPosition = -1;
                            tvCommentReplyHeader.setText("");
                            layoutCommentReply.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();

                        // The push goes out only after the server saved a comment with no abusive
                        // words.
                        if (finalPush) {
                            sendCommentPushNotification(finalFbIdList, pcr.getEmpName(), comment, notificationType);
                        }
                    } else {

                        // Abusive comment: no reload and no push; the configured message is shown
                        // and any reply mode is dropped.
                        UIHandlers.shortToast(getActivity(), ServerConfig.getAbusiveWordDisplayMessage(getActivity()));

                        if (commentParent > 0) {
                            commentParent = 0;
                            replyGroupPosition = -1;
                            tvCommentReplyHeader.setText("");
                            layoutCommentReply.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError(APIResponse aPIResponse) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(getActivity(), aPIResponse.getDescription());
            }
        });
    }

    /**
     * Set false by an empty page; onLoadMore then stops asking until a later non-empty page sets
     * it true again.
     */
    private boolean moreCommentsAvailable = true;

    /**
     * startCommentRid 0 asks for the first page; otherwise onLoadMore passes the last loaded rid
     * to ask for the page that follows it.
     */
    private void loadComments(final int contextRid, final int startCommentRid) {
        UIHandlers.showLoading(getActivity());
        SaadaAPI.getComments(getActivity(), contextRid, contextType, startCommentRid, new IDataResponseList<Comment>() {
            @Override
            public void onSuccess(List<Comment> response) {
                UIHandlers.hideLoading();

                // An empty or null reply, even for start rid 0, leaves the list untouched and only
                // turns paging off.
                if (response != null && response.size() > 0) {
                    // A reload from the start replaces the current list
                    if (startCommentRid == 0) {
                        commentList.clear();
                    }
                    commentList.addAll(response);
                    adapter.notifyDataSetChanged();

                    moreCommentsAvailable = true;
                } else {
                    moreCommentsAvailable = false;
                }
            }

            @Override
            public void onError(APIResponse aPIResponse) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(getActivity(), aPIResponse.getDescription());
            }
        });
    }

    /**
     * Sends one push to every mentioned id, titled with the poster's name, when the server config
     * enables comment pushes. Any Throwable is caught, so a push failure never affects the comment
     * that was already posted.
     */
    private void sendCommentPushNotification(List<String> firebaseIdList, String empName, String comment, int notificationType) {
        try {
            if (!ServerConfig.isCommentPushEnabled(getActivity())) {
                return;
            }

            PushNotificationBody pushNotificationBody = new PushNotificationBody(firebaseIdList, empName + " mentioned you in a comment!", comment, notificationType, contextRid);

            PushNotificationAPI.sendPushNotification(pushNotificationBody);
        } catch (Throwable t) {

        }
    }

    /**
     * Tells the comment's author that it was liked, using the author's firebase id. Nothing is
     * sent when that id is null or blank or like pushes are off; the type is LIKED_NEWS_COMMENT
     * for 3, LIKED_IDEA_COMMENT for 4, else 0.
     */
    public void sendLikeNotification(Comment comment) {
        try {


            String firebaseId = comment.getFirebaseId();
            boolean pushEnabled = ServerConfig.isLikePushEnabled(getActivity());

            if (firebaseId == null || firebaseId.trim().equals("") || !pushEnabled) {
                return;
            }

            String msg = comment.getComment();
            // The title uses the name of the employee stored in AppData, not the comment author's
            // name.
            Employee myEmp = AppData.getEmployee(getActivity());
            String name = myEmp.getEmpName();
            int notificationType;
            if (contextType == 3) {
                notificationType = Notification.LIKED_NEWS_COMMENT;
            } else if (contextType == 4) {
                notificationType = Notification.LIKED_IDEA_COMMENT;
            } else {
                notificationType = 0;
            }

            PushNotificationBody body = new PushNotificationBody(firebaseId, name + " liked your comment!", msg, notificationType, contextRid);

            PushNotificationAPI.sendPushNotification(body);
        } catch (Throwable t) {

        }
    }

    /**
     * Swaps to the likes panel and loads the users for ConstantVariable.Comment_rid, with the
     * static context type set in onCreateView.
     */
    public void showLikes() {

        cv_comment.setVisibility(View.GONE);
        cv_like.setVisibility(View.VISIBLE);
        loadLikes();
    }

    /**
     * Called once in onCreateView with mDataSet; loadLikes refills that list and notifies this
     * adapter.
     */
    private void setLikeList(ArrayList<UsersLiked.Datum> mDataSet) {
        likesAdapter = new UserLikesAdapter(context, mDataSet);
        userLikedRecyclerView.setAdapter(likesAdapter);
    }

    private void loadLikes() {
        UIHandlers.showLoading(getActivity());
        SaadaAPI.getUsersLiked(getActivity(), ConstantVariable.Comment_rid, ConstantVariable.Context_Type, new IDataResponseList<UsersLiked.Datum>() {
            @Override
            public void onSuccess(List<UsersLiked.Datum> response) {
                UIHandlers.hideLoading();

                // A null or empty reply keeps the likes shown before; a non-empty one replaces
                // them.
                if (response != null && response.size() > 0) {

                    mDataSet.clear();
                    mDataSet.addAll(response);
                    likesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(APIResponse aPIResponse) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(getActivity(), aPIResponse.getDescription());
            }
        });
    }


}
