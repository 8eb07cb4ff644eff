package com.dravivo.carrefour.util.comment;

import com.google.gson.annotations.SerializedName;

/**
 * One @mention inside a comment: who is mentioned and where. start/end are character offsets of
 * the mentioned name in the comment text (end exclusive, the '@' before the name not included).
 * Sent in PostComment.mentionList and received as the JSON string Comment.mentions.
 */
public class Mention {

    @SerializedName("empRid")
    private int empRid;

    @SerializedName("empName")
    private String empName;

    @SerializedName("firebaseId")
    private String firebaseId;

    @SerializedName("start")
    private int start;

    @SerializedName("end")
    private int end;

    public Mention(int empRid, String empName, String firebaseId, int start, int end) {
        this.empRid = empRid;
        this.empName = empName;
        this.firebaseId = firebaseId;
        this.start = start;
        this.end = end;
    }

    public int getEmpRid() {
        return empRid;
    }

    public String getEmpName() {
        return empName;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
