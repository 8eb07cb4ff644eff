/*
 * Shows a list of top-level comments and their replies in an ExpandableListView: each top-level
 * comment is a group, and its loaded replies are that group's children. Each row is bound with its
 * author, avatar, relative date, text with mentions, like state and the buttons for delete, reply
 * and paging. Click handlers call SaadaAPI, change commentList or a reply list in place, and then
 * call notifyDataSetChanged so the rows bind again. Row positions reach the listeners through view
 * tags and are read back at click time. The CommentFragment cf is called back to open the reply
 * field, list likers, send like notifications, close the reply and mark the list as updated.
 */
package com.dravivo.carrefour.news;

import com.dravivo.carrefour.api.AppConfig;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Comment;
import com.dravivo.carrefour.models.DeleteComment;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.PostComment;
import com.dravivo.carrefour.models.PostCommentResponse;
import com.dravivo.carrefour.models.ServerConfig;
import com.dravivo.carrefour.profile.ProfileActivity;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.ConstantVariable;
import com.dravivo.carrefour.util.DateUtil;
import com.dravivo.carrefour.util.GlideApp;
import com.dravivo.carrefour.util.StringUtil;
import com.dravivo.carrefour.util.comment.CommentEditText;
import com.dravivo.carrefour.util.comment.CommentTextView;
import com.dravivo.carrefour.util.comment.Mention;

import java.util.List;

/**
 * Group rows use R.layout.comment_row and child rows use R.layout.sub_comment_row. Replies are
 * fetched only when asked for, through loadSubComments.
 */
public class CommentsAdapter extends BaseExpandableListAdapter {

    /**
     * The Activity is used for inflating rows, showing dialogs and toasts, loading images with
     * Glide and starting ProfileActivity.
     */
    private Activity context;
    /**
     * The constructor stores the caller's list reference, so the removals and inserts made here
     * change that same list.
     */
    private List<Comment> commentList;
    ExpandableListView expView;
    /**
     * contextType and contextRid identify what the comments belong to. They are sent with the
     * reply fetch, reply post and like calls.
     */
    int contextType;
    int contextRid;
    /**
     * Read once in the constructor. Each row compares it with the comment's empRid to decide
     * whether the delete button is shown.
     */
    Employee loggedIn;
    CommentFragment cf;

    public CommentsAdapter(Activity context, List<Comment> commentList, ExpandableListView expView, int contextRid, int contextType,CommentFragment cf) {
        this.context = context;
        this.commentList = commentList;
        this.expView = expView;
        this.contextRid = contextRid;
        this.contextType = contextType;
        loggedIn = AppData.getEmployee(context);
        this.cf=cf;
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups, so the view shows nothing.
        return commentList == null ? 0 : commentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null reply list counts as zero children.
        List<Comment> subCommentList = commentList.get(groupPosition).getSubCommentList();
        return subCommentList == null ? 0 : subCommentList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return commentList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only called for positions below getChildrenCount, so the reply list is non-null here.
        return commentList.get(groupPosition).getSubCommentList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0. hasStableIds returns false, so the list view does not
        // rely on these ids.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup group) {
        View rowView = convertView;
        // A recycled row keeps the text, visibility, checked state and listeners of whatever it
        // showed before. That is why every such property is set again below on each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.comment_row, group, false);
        }


        final Comment c = commentList.get(groupPosition);
        // This writes a static flag from each comment as it is bound, so afterwards it holds the
        // value of the last group row bound.
        ConstantVariable.ISAdminAnnoymous=c.getAdminAnonymous();

        TextView tvName = rowView.findViewById(R.id.tv_cmrow_name);
        TextView tvDate = rowView.findViewById(R.id.tv_cmrow_date);
        CommentTextView tvComment = rowView.findViewById(R.id.tv_cmrow_comment);
        TextView tvLikesCount = rowView.findViewById(R.id.tv_cmrow_likes_count);
        TextView tvReplyCount = rowView.findViewById(R.id.tv_cmrow_reply_count);

        Button btnAddComment = rowView.findViewById(R.id.btn_cmrow_comment);
        Button btnViewReplies = rowView.findViewById(R.id.btn_cmrow_view_replies);
        ImageButton btnDelete = rowView.findViewById(R.id.btn_cmrow_delete);
        ImageView ivImage = rowView.findViewById(R.id.iv_cmrow_image);

        // Delete is offered to the comment's author or to a super admin. INVISIBLE keeps the
        // button's space so the row layout does not shift.
        if (c.getEmpRid() == loggedIn.getEmpRid() || loggedIn.isSuperAdmin()) {
            btnDelete.setVisibility(View.VISIBLE);
            // The position is read back from the tag at click time rather than captured from this
            // call.
            btnDelete.setTag(groupPosition);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    String confirmText;
                    // The prompt mentions replies when the comment has any. DeleteComment also
                    // carries commentCount to the server.
                    if (commentList.get(pos).getCommentCount() > 0) {
                        confirmText = "Are you sure you want to delete comment and reply?";
                    } else {
                        confirmText = "Are you sure you want to delete?";
                    }
                    // The lambda passed to confirmDialog is the handler that calls deleteComment
                    // with the tagged position.
                    UIHandlers.confirmDialog(context, confirmText, (dialog, which) -> {
                        deleteComment(pos);
                    });
                }
            });
        } else {
            btnDelete.setVisibility(View.INVISIBLE);
        }
        // Comments from anonymous admins do not open a profile. Other comments open
        // ProfileActivity with the author's empRid.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!c.getAdminAnonymous()) {
                    context.startActivity(new Intent(context, ProfileActivity.class)
                            .putExtra("empRid", c.getEmpRid()));
                }
            }
        });

        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!c.getAdminAnonymous()) {
                    context.startActivity(new Intent(context, ProfileActivity.class)
                            .putExtra("empRid", c.getEmpRid()));
                }
            }
        });
        // A null or blank picture path falls back to the no_pic drawable.
        if (c.getProfilePic() != null
                && !"".equals(c.getProfilePic().trim())) {

            // The ObjectKey built from picUpdatedOn is part of Glide's cache key. The same path
            // with a new update value is therefore fetched again instead of coming from cache.
            GlideApp
                    .with(context)
                    .load(AppConfig.MEDIA_URL + c.getProfilePic())
                    .signature(new ObjectKey(c.getPicUpdatedOn() + ""))
                    .circleCrop()
                    .into(ivImage);
        } else {

            GlideApp
                    .with(context)
                    .load(R.drawable.no_pic)
                    .circleCrop()
                    .into(ivImage);
        }


        Log.e("Date_comment",c.getCommentedOn());

        tvName.setText(c.getUserDisplayName());

            // The date is shown as a relative span computed by DateUtil from the commentedOn
            // string.
            tvDate.setText(DateUtil.getRelativeTimeSpanDays(c.getCommentedOn()));
            tvLikesCount.setText(String.valueOf(c.getLikeCount()) + " Likes");
            tvReplyCount.setText(String.valueOf(c.getCommentCount()) + " Reply");

            rowView.setClickable(false);

            // With a mention list, CommentTextView builds the mention text. Otherwise the raw
            // comment is shown.
            if (c.getMentionList() != null){
                tvComment.showWithMentions(context, c.getComment(), c.getMentionList());
            } else {
                tvComment.setText(c.getComment());
            }
            // LinkMovementMethod makes clickable spans in the text, such as mentions, respond to
            // taps.
            tvComment.setMovementMethod(LinkMovementMethod.getInstance());

        // With at least one like, the comment's rid is put in the static
        // ConstantVariable.Comment_rid before cf.showLikes is called. With zero likes, only a
        // toast is shown.
        tvLikesCount.setOnClickListener(view -> {
            if(c.getLikeCount()>0){
                ConstantVariable.Comment_rid=c.getCommentRid();
                cf.showLikes();
            }else {
                UIHandlers.shortToast(context,"No Likes");
            }

        });

        // Replies can only be toggled when commentCount is above 0. The label follows isExpanded,
        // so a recycled row shows the right text.
        if (c.getCommentCount() > 0) {
            btnViewReplies.setTag(groupPosition);
            if (isExpanded){
                btnViewReplies.setText("Hide Replies");
            }else {
                btnViewReplies.setText("View Replies");
            }


            btnViewReplies.setVisibility(View.VISIBLE);
            tvReplyCount.setVisibility(View.VISIBLE);
            btnViewReplies.setOnClickListener(view -> {

                    // The parent ViewGroup handed to getGroupView is the ExpandableListView
                    // itself. The tag holds the group position to toggle.
                    ExpandableListView eLV = (ExpandableListView)group;
                    if (eLV.isGroupExpanded((Integer) view.getTag())) {
                        eLV.collapseGroup((Integer) view.getTag());
                        ((Button)view).setText("View Replies");
                    } else {
                        eLV.expandGroup((Integer) view.getTag());
                        // After expanding, the list scrolls by one item so the newly shown replies
                        // come into view.
                        eLV.smoothScrollByOffset(1);
                        ((Button)view).setText("Hide Replies");
                    }
                    // Runs after either toggle direction. viewRepliesClick fetches only when the
                    // group has no loaded replies.
                    viewRepliesClick(view);
            });
        } else {
            btnViewReplies.setVisibility(View.GONE);
            tvReplyCount.setVisibility(View.GONE);
        }

        CheckBox likeBox = rowView.findViewById(R.id.cb_cmrow_like);
        likeBox.setTag(groupPosition);

        // The box is reset first because a recycled row may still show a previous comment's state.
        likeBox.setChecked(false);
        if (c.getMeLiked() == 1) {
            likeBox.setChecked(true);
        }
        // The like is applied locally before the server answers. For example, a comment with 4
        // likes that gets checked shows 5 at once with meLiked 1, and isLiked 1 is sent.
        likeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                CheckBox cb = (CheckBox) v;

                int isLiked = 0;
                final Comment cm=commentList.get(pos);
                if (cb.isChecked()) {
                    cm.setLikeCount(cm.getLikeCount() + 1);
                    cm.setMeLiked(1);
                    isLiked = 1;
                } else {
                    cm.setLikeCount(cm.getLikeCount() - 1);
                    cm.setMeLiked(0);
                }
                notifyDataSetChanged();
                // The callbacks need this value after the click handler has returned, so it is
                // copied into an effectively final variable.
                final int finalIsLiked = isLiked;
                SaadaAPI.updateCommentLikeCount(context, contextType, cm.getCommentRid(), isLiked, new IDataResponse<APIResponse>() {
                    @Override
                    public void onSuccess(APIResponse data) {
                        // Only a like, not an unlike, triggers cf.sendLikeNotification.
                        if(finalIsLiked==1){
                            cf.sendLikeNotification(cm);
                        }
                    }

                    @Override
                    public void onError(APIResponse data) {
                        // The server kept the old state, so the local change is undone.
                        cm.setLikeCount(cm.getLikeCount() + (finalIsLiked == 1 ? -1 : 1));
                        // 1 - finalIsLiked restores the earlier flag. For example, a failed like
                        // takes the count back from 5 to 4 and meLiked from 1 to 0.
                        cm.setMeLiked(1 - finalIsLiked);
                        notifyDataSetChanged();
                        UIHandlers.shortToast(context, data.getDescription());
                    }
                });

            }
        });

        // cf receives the group position and this comment, and it handles the reply field from
        // there.
        btnAddComment.setTag(groupPosition);
        btnAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                cf.setETReplyContext(pos, c);
            }
        });


        return rowView;
    }

    /**
     * Fetches only when the group's reply list is empty. It passes add false so the first page is
     * loaded with afterId 0, and -1 is ignored because the view is non-null.
     */
    private void viewRepliesClick(View v) {
        int pos = (int) v.getTag();
        if (commentList.get(pos).getSubCommentList().size() <= 0) {
            loadSubComments(v, -1, false);
        }
    }

    /**
     * Deletes a top-level comment at the position taken from the delete button's tag. The position
     * stays fixed from the click through to the server's reply.
     */
    private void deleteComment(int pos) {

        // Any open reply is closed before the comment it may target is deleted.
        cf.closeReply();
        Comment c = commentList.get(pos);
        DeleteComment dc = new DeleteComment(c.getCommentRid(), c.getParentRid(), c.getContextType(), c.getContextRid(), c.getCommentCount());
        // A loading indicator is shown here, and both callbacks hide it before doing anything
        // else.
        UIHandlers.showLoading(context);
        SaadaAPI.deleteComment(context, dc, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse data) {
                UIHandlers.hideLoading();

                // The comment and its loaded replies leave the list only after the server confirms
                // the delete.
                commentList.remove(pos);
                notifyDataSetChanged();
                UIHandlers.shortToast(context,"Deleted!");
                // cf is told that the comments changed.
                cf.markAsUpdated();
            }

            @Override
            public void onError(APIResponse data) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(context, data.getDescription());
            }
        });
    }

    /**
     * Deletes one reply, using the group and child positions parsed from the delete button's tag.
     */
    private void deleteSubComment(int groupPos, int childPos) {
        Comment c = commentList.get(groupPos).getSubCommentList().get(childPos);
        DeleteComment dc = new DeleteComment(c.getCommentRid(), c.getParentRid(), c.getContextType(), c.getContextRid(), c.getCommentCount());
        UIHandlers.showLoading(context);
        SaadaAPI.deleteComment(context, dc, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse data) {
                UIHandlers.hideLoading();
                // The parent's commentCount goes down along with the list removal. This keeps
                // loaded size and total in step, which getChildView uses to decide whether More is
                // shown.
                commentList.get(groupPos).decreaseCommentCount();
                commentList.get(groupPos).getSubCommentList().remove(childPos);
                notifyDataSetChanged();
            }

            @Override
            public void onError(APIResponse data) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(context, data.getDescription());
            }
        });
    }

    /**
     * Opens a dialog that shows the parent comment and a mention-aware field, and posts the
     * entered text as a reply to that comment. On success, the new reply is added locally unless
     * it was flagged as abusive.
     */
    private void addSubComment(int groupPosition, Comment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.comment_reply, null);

        // Touching the dialog body hides the keyboard. Returning false lets the touch carry on to
        // other handlers.
        dialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                UIHandlers.hideSoftKeyboard(context, view);
                return false;
            }
        });

        builder.setView(dialogView);

        TextView tvName = dialogView.findViewById(R.id.tv_crrow_name);
        TextView tvComment = dialogView.findViewById(R.id.tv_crrow_comment);
        ImageView ivImage = dialogView.findViewById(R.id.iv_crrow_image);

        if (comment.getProfilePic() != null
                && !"".equals(comment.getProfilePic().trim())) {

            GlideApp
                    .with(context)
                    .load(AppConfig.MEDIA_URL + comment.getProfilePic())
                    .signature(new ObjectKey(comment.getPicUpdatedOn() + ""))
                    .circleCrop()
                    .into(ivImage);
        } else {

            GlideApp
                    .with(context)
                    .load(R.drawable.no_pic)
                    .circleCrop()
                    .into(ivImage);
        }

        tvName.setText(comment.getEmpName());
        tvComment.setText(comment.getComment());

        final CommentEditText etReply = dialogView.findViewById(R.id.et_crrow_field);
        etReply.initMentions(context);
        builder.setPositiveButton("Post", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String s = etReply.getText().toString();
                List<Mention> mentions = etReply.getMentions();
                // Whitespace-only input is rejected with a toast and nothing is posted.
                if (s.trim().equals("")) {
                    UIHandlers.shortToast(context, "Enter comment!");
                    return;
                }

                // The text is checked locally for abusive words, and the flag is sent with the
                // post. It also decides whether the reply is shown locally afterwards.
                boolean hasAbusiveWords = StringUtil.hasAbusiveWords(context, s);

                PostComment pc = new PostComment(comment.getEmpRid(), contextRid, comment.getCommentRid(), s, hasAbusiveWords, mentions);

                UIHandlers.showLoading(context);
                SaadaAPI.postComment(context, contextType, pc, new IDataResponse<PostCommentResponse.Data>() {
                    @Override
                    public void onSuccess(PostCommentResponse.Data data) {
                        UIHandlers.hideLoading();

                        etReply.setText("");
                        // A flagged reply is not inserted. Instead, the message from ServerConfig
                        // is shown.
                        if (!hasAbusiveWords) {
                            Employee e = AppData.getEmployee(context);
                            // The local copy is built from the logged-in employee, the id the
                            // server returned, the current time and the parent's rid. This way it
                            // shows without a refetch.
                            Comment c = new Comment(data.getCommentRid(), e.getEmpRid(), e.getEmpName(), e.getProfilePic(), s, DateUtil.getNOW(), comment.getCommentRid(), contextType, contextRid,
                                    pc.getMentionList());
                            // Inserted at index 0 so the new reply appears first, and the parent's
                            // count is raised by one to match.
                            commentList.get(groupPosition).getSubCommentList().add(0, c);
                            commentList.get(groupPosition).increaseCommentCount();

                            notifyDataSetChanged();
                        } else {
                            UIHandlers.shortToast(context, ServerConfig.getAbusiveWordDisplayMessage(context));
                        }
                    }

                    @Override
                    public void onError(APIResponse data) {
                        UIHandlers.hideLoading();
                        UIHandlers.shortToast(context, data.getDescription());
                    }
                });

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Gets the group from the view's tag, or from gPosition when v is null. With add false it
     * replaces the group's replies. With add true it appends the next page.
     */
    public void loadSubComments(View v, int gPosition, boolean add) {
        // When a view is given, its tag must hold an int group position.
        int pos = v != null ? (int) v.getTag() : gPosition;
        final Comment c = commentList.get(pos);

        int afterId = 0;
        // add true needs at least one loaded reply to take the rid from. For example, if the last
        // loaded reply has rid 42, the request uses afterId 42.
        if (add) {
            // next page starts after the last loaded reply
            afterId = (c.getSubCommentList().get(c.getSubCommentList().size() - 1)).getCommentRid();
        }
        SaadaAPI.getSubComments(context, contextType, c.getCommentRid(), afterId, new IDataResponseList<Comment>() {


            @Override
            public void onSuccess(List<Comment> data) {
                // A first load replaces whatever was in the list instead of appending to it.
                if (!add) {
                    c.getSubCommentList().clear();
                }
                // The list changes only in this callback, so each call waits for the server before
                // the rows update.
                c.getSubCommentList().addAll(data);
                notifyDataSetChanged();
            }

            @Override
            public void onError(APIResponse data) {
                UIHandlers.shortToast(context, data.getDescription());
            }
        });
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.sub_comment_row, parent, false);
        }

        final Comment c = commentList.get(groupPosition).getSubCommentList().get(childPosition);

        TextView tvName = rowView.findViewById(R.id.tv_csubrow_name);
        TextView tvDate = rowView.findViewById(R.id.tv_csubrow_date);
        final CommentTextView tvComment = rowView.findViewById(R.id.tv_csubrow_comment);
        Button btnMore = rowView.findViewById(R.id.btn_cmsubrow_more);

        if (c.getMentionList() != null){
            tvComment.showWithMentions(context, c.getComment(), c.getMentionList());
        } else {
            tvComment.setText(c.getComment());
        }
        tvComment.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tvLikes = rowView.findViewById(R.id.tv_csubrow_likes_count);
        CheckBox cb = rowView.findViewById(R.id.cb_csubrow_like);
        ImageView ivImage = rowView.findViewById(R.id.iv_csubrow_image);
        ImageButton btnDelete = rowView.findViewById(R.id.btn_cmsubrow_delete);
        ImageButton btnReply = rowView.findViewById(R.id.btn_cmsubrow_reply);
        // Same behavior as the group row: the rid goes into the static before showLikes, or a
        // toast appears when there are no likes.
        tvLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(c.getLikeCount()>0){
                    ConstantVariable.Comment_rid=c.getCommentRid();
                    cf.showLikes();
                }else {
                    UIHandlers.shortToast(context,"No Likes");
                }
            }
        });
        // Anonymous admin replies do not link to a profile.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!c.getAdminAnonymous()) {
                    context.startActivity(new Intent(context, ProfileActivity.class)
                            .putExtra("empRid", c.getEmpRid()));
                }
            }
        });
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!c.getAdminAnonymous()) {
                    context.startActivity(new Intent(context, ProfileActivity.class)
                            .putExtra("empRid", c.getEmpRid()));
                }
            }
        });

        // Delete is shown for the reply's author or a super admin. The tag is a "group-child"
        // string, for example "2-5".
        if (c.getEmpRid() == loggedIn.getEmpRid() || loggedIn.isSuperAdmin()) {
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setTag(groupPosition + "-" + childPosition);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s = (String) v.getTag();
                    if (s != null) {
                        // Both parts are needed. The confirm handler parses them back into
                        // positions for deleteSubComment.
                        String[] sc = s.split("-");
                        if (sc.length > 1) {
                            UIHandlers.confirmDialog(context, "Do you want to delete?", (dialog, which) -> {
                                deleteSubComment(Integer.parseInt(sc[0]), Integer.parseInt(sc[1]));
                            });
                        }
                    }
                }
            });
        } else {
            btnDelete.setVisibility(View.INVISIBLE);
        }

        if (c.getProfilePic() != null
                && !"".equals(c.getProfilePic().trim())) {

            GlideApp
                    .with(context)
                    .load(AppConfig.MEDIA_URL + c.getProfilePic())
                    .signature(new ObjectKey(c.getPicUpdatedOn() + ""))
                    .circleCrop()
                    .into(ivImage);
        } else {

            GlideApp
                    .with(context)
                    .load(R.drawable.no_pic)
                    .circleCrop()
                    .into(ivImage);
        }


        // The box is reset before the comment's own meLiked value is applied, for recycled rows.
        cb.setChecked(false);
        if (c.getMeLiked() == 1) {
            cb.setChecked(true);
        }

        // The tag encodes both positions, so the handler finds the reply in the current lists at
        // click time.
        cb.setTag(groupPosition + "-" + childPosition);
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] p = ((String) v.getTag()).split("-");
                int isLiked = 0;
                int groupPos = Integer.parseInt(p[0]);
                int childPos = Integer.parseInt(p[1]);
                CheckBox cb = (CheckBox) v;
                final Comment cm = commentList.get(groupPos).getSubCommentList().get(childPos);
                // The change is made locally before the server answers, in the same way as the
                // group like box. For example, a reply with 0 likes shows 1 once checked.
                if (cb.isChecked()) {
                    cm.setLikeCount(cm.getLikeCount() + 1);
                    cm.setMeLiked(1);
                    isLiked = 1;
                } else {
                    cm.setLikeCount(cm.getLikeCount() - 1);
                    cm.setMeLiked(0);
                }
                notifyDataSetChanged();
                final int finalIsLiked = isLiked;
                SaadaAPI.updateCommentLikeCount(context, contextType, cm.getCommentRid(), isLiked, new IDataResponse<APIResponse>() {
                    @Override
                    public void onSuccess(APIResponse data) {
                        // A notification is sent only for a successful like.
                        if(finalIsLiked==1){
                            cf.sendLikeNotification(cm);
                        }
                    }

                    @Override
                    public void onError(APIResponse data) {
                        // The server kept the old state, so the local change is undone.
                        cm.setLikeCount(cm.getLikeCount() + (finalIsLiked == 1 ? -1 : 1));
                        // The earlier like flag is restored. A failed unlike gives meLiked 1 again
                        // and adds back the removed like.
                        cm.setMeLiked(1 - finalIsLiked);
                        notifyDataSetChanged();
                        UIHandlers.shortToast(context, data.getDescription());
                    }
                });
            }
        });
        tvName.setText(c.getUserDisplayName());

        tvDate.setText(DateUtil.getRelativeTimeSpanDays(c.getCommentedOn()));
        tvLikes.setText(String.valueOf(c.getLikeCount()) + " Likes");

        // The reply button on a child tags the group position but passes the child comment to cf.
        btnReply.setTag(groupPosition);
        btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                cf.setETReplyContext(pos, c);
            }
        });


        // More appears only on the last loaded reply, and only while fewer replies are loaded than
        // commentCount. For example, with commentCount 12 and 10 loaded, child 9 shows More; when
        // all 12 are loaded it is hidden.
        if (childPosition == commentList.get(groupPosition).getSubCommentList().size() - 1) {
            if (commentList.get(groupPosition).getSubCommentList().size() == commentList.get(groupPosition).getCommentCount()) {

                btnMore.setVisibility(View.GONE);
            } else {
                btnMore.setVisibility(View.VISIBLE);
                btnMore.setTag(groupPosition);
                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int) view.getTag();
                        // A null view makes loadSubComments use pos, and add true fetches the page
                        // after the last loaded reply.
                        loadSubComments(null, pos, true);
                    }
                });
            }
        } else {
            btnMore.setVisibility(View.GONE);
        }


        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable as a whole. All their actions go through the buttons and
        // views bound above.
        return false;
    }
}
