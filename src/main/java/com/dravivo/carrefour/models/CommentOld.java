/*
 * Holds one comment with its author, counts, date, text and profile image, plus a list of replies
 * of the same type, so comments form a tree. Every field but the reply list is set once in the
 * constructor, and the list starts empty and can only be replaced as a whole.
 */
package com.dravivo.carrefour.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serializable, so a whole comment tree can go through Java serialization, provided any list
 * passed to setSubComments is serializable too.
 */
public class CommentOld implements Serializable{
    private int id;
    private int user;
    private int likesCount;
    private int commentCount;
    private Date date;
    private String userName;
    private String commentText;
    private String profileImage;

    private List<CommentOld> subComments;

    public CommentOld(int id, int user, int likesCount, int commentCount, Date date, String userName, String commentText, String profileImage){
        this.id = id;
        this.user = user;
        this.likesCount = likesCount;
        this.commentCount = commentCount;
        this.date = date;
        this.userName = userName;
        this.commentText = commentText;
        this.profileImage = profileImage;
        subComments = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public int getUser() {
        return user;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public Date getDate() {
        return date;
    }

    public String getUserName() {
        return userName;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getProfileImage() {
        return profileImage;
    }

    /**
     * Replaces the list rather than merging into it; passing null makes getSubComments return
     * null.
     */
    public void setSubComments(List<CommentOld> subComments) {
        this.subComments = subComments;
    }

    public List<CommentOld> getSubComments() {
        return subComments;
    }
}
