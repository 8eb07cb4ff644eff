/*
 * Holds one comment as Gson reads it from JSON: author, text, like and reply counts, parent and
 * context ids, and mentions. Replies go into a client-side list, and the like and reply counts
 * change in place through setters and the increment and decrement methods. Mentions arrive as a
 * JSON string and become Mention objects only when getMentionList is first called; the parsed list
 * is then cached in mentionList.
 */
package com.dravivo.carrefour.models;

import com.dravivo.carrefour.util.comment.Mention;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Comment {

    @SerializedName("adminAnonymous")
    private Boolean adminAnonymous;
    @SerializedName("mentions")
    private String mentions;
    @SerializedName("isAdmin")
    private Boolean isAdmin;
    @SerializedName("userDisplayName")
    private String userDisplayName;
    @SerializedName("commentRid")
    private int commentRid;
    @SerializedName("empRid")
    private int empRid;
    @SerializedName("empName")
    private String empName;
    @SerializedName("profilePic")
    private String profilePic;
    @SerializedName("comment")
    private String comment;
    @SerializedName("commentedOn")
    private String commentedOn;
    @SerializedName("likeCount")
    private int likeCount;
    @SerializedName("commentCount")
    private int commentCount;
    @SerializedName("meLiked")
    private int meLiked;
    @SerializedName("parentRid")
    private int parentRid;
    @SerializedName("contextType")
    private int contextType;
    @SerializedName("contextRid")
    private int contextRid;

    @SerializedName("firebaseId")
    private String firebaseId;
    @SerializedName("picUpdatedOn")
    private long picUpdatedOn;

    /**
     * Comment has no no-argument constructor, so an instance Gson builds from JSON skips this
     * initializer and starts with null here; getSubCommentList covers that case.
     */
    private List<Comment> subCommentList = new ArrayList<>();

    /**
     * Filled by the constructor for locally created comments, or parsed from mentions on first
     * read.
     */
    private List<Mention> mentionList;


    /**
     * Sets the counts and meLiked to zero and leaves the admin flags, display name and mentions
     * string null, so getMentionList returns the list passed here, or null if that list is null.
     */
    public Comment(int commentRid, int empRid, String empName, String profilePic, String comment, String commentedOn,
                   int parentRid, int contextType, int contextRid, List<Mention> mentionList) {
        this.commentRid = commentRid;
        this.empRid = empRid;
        this.empName = empName;
        this.profilePic = profilePic;
        this.comment = comment;
        this.commentedOn = commentedOn;
        this.likeCount = 0;
        this.commentCount = 0;
        this.meLiked = 0;
        this.parentRid = parentRid;
        this.contextType = contextType;
        this.contextRid = contextRid;
        this.mentionList = mentionList;
    }

    public void increaseCommentCount() {
        commentCount++;
    }

    /**
     * The count has no floor here: decreasing from 0 gives -1, so decreases must stay matched with
     * increases.
     */
    public void decreaseCommentCount() {
        commentCount--;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }


    public void setMeLiked(int meLiked) {
        this.meLiked = meLiked;
    }

    public int getCommentRid() {
        return commentRid;
    }

    public int getEmpRid() {
        return empRid;
    }

    public String getEmpName() {
        return empName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentedOn() {
        return commentedOn;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getMeLiked() {
        return meLiked;
    }


    /**
     * Never returns null, so callers can add replies to the result directly.
     */
    public List<Comment> getSubCommentList() {
        if (subCommentList == null) {
            subCommentList = new ArrayList<>();
        }
        return subCommentList;
    }

    public int getParentRid() {
        return parentRid;
    }

    public int getContextType() {
        return contextType;
    }

    public int getContextRid() {
        return contextRid;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public Boolean getAdminAnonymous() {
        return adminAnonymous;
    }

    public Boolean getIsAdmin() {
        return isAdmin;
    }

    public List<Mention> getMentionList() {
        // A list set by the constructor or by setMentionList takes priority over the JSON string.
        if (mentionList != null) {
            return mentionList;
        } else {
            // Lazily parse the JSON mentions string on first access
            if (mentions == null || "".equals(mentions.trim())) {
                // A null, empty or whitespace-only string gives null rather than an empty list,
                // and nothing is cached, so each call checks again.
                return null;
            } else {
                // The TypeToken keeps the generic element type, so Gson builds Mention objects
                // rather than plain maps; a malformed string makes fromJson throw.
                Gson gson = new Gson();
                mentionList = gson.fromJson(mentions, new TypeToken<ArrayList<Mention>>() {
                }.getType());
                return mentionList;
            }
        }
    }

    /**
     * Overrides any parsed list; passing null makes the next getMentionList parse the mentions
     * string again.
     */
    public void setMentionList(List<Mention> mentionList) {
        this.mentionList = mentionList;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public long getPicUpdatedOn() {
        return picUpdatedOn;
    }

    public void setPicUpdatedOn(long picUpdatedOn) {
        this.picUpdatedOn = picUpdatedOn;
    }
}
