/*
 * Comment payload mapped to JSON by Gson. Each field's key comes from its @SerializedName, so
 * renaming a Java field leaves the JSON unchanged. The single constructor sets every field,
 * replacing the defaults of 0 for parentRid and false for flagged; empRid has no getter.
 */
package com.dravivo.carrefour.models;

import com.dravivo.carrefour.util.comment.Mention;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostComment {

    @SerializedName("contextRid")
    int contextRid;

    @SerializedName("parentRid")
    int parentRid = 0;

    @SerializedName("comment")
    String comment;

    @SerializedName("flagged")
    boolean flagged = false;

    /**
     * The list is written as given; a null list is left out under Gson's default settings.
     */
    @SerializedName("mentionList")
    private List<Mention> mentionList;

    @SerializedName("empRid")
    int empRid;

    public PostComment(int empRid, int contextRid, int parentRid, String comment, boolean flagged, List<Mention> mentionList) {
        this.contextRid = contextRid;
        this.parentRid = parentRid;
        this.comment = comment;
        this.flagged = flagged;
        this.mentionList = mentionList;
        this.empRid = empRid;
    }

    public int getContextRid() {
        return contextRid;
    }

    public int getParentRid() {
        return parentRid;
    }

    public String getComment() {
        return comment;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public List<Mention> getMentionList() {
        return mentionList;
    }
}
