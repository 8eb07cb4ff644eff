/*
 * Holds a server reply about a comment as mapped by Gson: an envelope of status, recordCount and
 * description, with the comment record in the inner Data class. Every field is boxed, so a key
 * absent from the JSON leaves null, and unboxing that null throws a NullPointerException. @Expose
 * only takes effect when the Gson instance excludes unexposed fields. Every field here carries it,
 * so both setups read the same fields.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostCommentResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("recordCount")
    @Expose
    private Integer recordCount;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * data is null when the reply has no "data" key, so check it before calling its getters.
     */
    @SerializedName("data")
    @Expose
    private Data data;

    /**
     * Each getter has a matching setter, so a response can also be built or changed in code after
     * parsing.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(Integer recordCount) {
        this.recordCount = recordCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Data is a non-static inner class, so creating one in code needs an outer instance, as in
     * response.new Data(), and each Data keeps a reference to that instance.
     */
    public class Data {

        @SerializedName("commentRid")
        @Expose
        private Integer commentRid;
        @SerializedName("empRid")
        @Expose
        private Integer empRid;
        @SerializedName("empName")
        @Expose
        private String empName;
        @SerializedName("profilePic")
        @Expose
        private String profilePic;
        /**
         * picUpdatedOn is read as an Integer, unlike the string commentedOn, so a JSON value that
         * is not a whole number makes parsing fail.
         */
        @SerializedName("picUpdatedOn")
        @Expose
        private Integer picUpdatedOn;
        @SerializedName("contextType")
        @Expose
        private Integer contextType;
        @SerializedName("comment")
        @Expose
        private String comment;
        @SerializedName("commentedOn")
        @Expose
        private String commentedOn;
        @SerializedName("likeCount")
        @Expose
        private Integer likeCount;
        @SerializedName("commentCount")
        @Expose
        private Integer commentCount;
        /**
         * meLiked is an Integer, not a Boolean, so it is tested as a number, unlike isAdmin and
         * adminAnonymous below.
         */
        @SerializedName("meLiked")
        @Expose
        private Integer meLiked;
        /**
         * Typed as Object, so Gson picks the Java type from the JSON shape: an array becomes a
         * List, an object a Map, and a number a Double. Callers must check the type before
         * casting.
         */
        @SerializedName("mentions")
        @Expose
        private Object mentions;
        @SerializedName("firebaseId")
        @Expose
        private String firebaseId;
        /**
         * Read in the same untyped way as mentions, unlike the typed List<Mention> in PostComment.
         */
        @SerializedName("mentionList")
        @Expose
        private Object mentionList;
        @SerializedName("isAdmin")
        @Expose
        private Boolean isAdmin;
        @SerializedName("userDisplayName")
        @Expose
        private String userDisplayName;
        /**
         * A JSON boolean here, while Notification takes its anonymity flag as an int where only 1
         * counts as true.
         */
        @SerializedName("adminAnonymous")
        @Expose
        private Boolean adminAnonymous;
        @SerializedName("contextRid")
        @Expose
        private Integer contextRid;
        /**
         * contextRid and parentRid use the same JSON keys as the PostComment fields, but here they
         * are boxed and may be null.
         */
        @SerializedName("parentRid")
        @Expose
        private Integer parentRid;

        public Integer getCommentRid() {
            return commentRid;
        }

        public void setCommentRid(Integer commentRid) {
            this.commentRid = commentRid;
        }

        public Integer getEmpRid() {
            return empRid;
        }

        public void setEmpRid(Integer empRid) {
            this.empRid = empRid;
        }

        public String getEmpName() {
            return empName;
        }

        public void setEmpName(String empName) {
            this.empName = empName;
        }

        public String getProfilePic() {
            return profilePic;
        }

        public void setProfilePic(String profilePic) {
            this.profilePic = profilePic;
        }

        public Integer getPicUpdatedOn() {
            return picUpdatedOn;
        }

        public void setPicUpdatedOn(Integer picUpdatedOn) {
            this.picUpdatedOn = picUpdatedOn;
        }

        public Integer getContextType() {
            return contextType;
        }

        public void setContextType(Integer contextType) {
            this.contextType = contextType;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getCommentedOn() {
            return commentedOn;
        }

        public void setCommentedOn(String commentedOn) {
            this.commentedOn = commentedOn;
        }

        public Integer getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(Integer likeCount) {
            this.likeCount = likeCount;
        }

        public Integer getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(Integer commentCount) {
            this.commentCount = commentCount;
        }

        public Integer getMeLiked() {
            return meLiked;
        }

        public void setMeLiked(Integer meLiked) {
            this.meLiked = meLiked;
        }

        public Object getMentions() {
            return mentions;
        }

        public void setMentions(Object mentions) {
            this.mentions = mentions;
        }

        public String getFirebaseId() {
            return firebaseId;
        }

        public void setFirebaseId(String firebaseId) {
            this.firebaseId = firebaseId;
        }

        public Object getMentionList() {
            return mentionList;
        }

        public void setMentionList(Object mentionList) {
            this.mentionList = mentionList;
        }

        public Boolean getIsAdmin() {
            return isAdmin;
        }

        public void setIsAdmin(Boolean isAdmin) {
            this.isAdmin = isAdmin;
        }

        public String getUserDisplayName() {
            return userDisplayName;
        }

        public void setUserDisplayName(String userDisplayName) {
            this.userDisplayName = userDisplayName;
        }

        public Boolean getAdminAnonymous() {
            return adminAnonymous;
        }

        public void setAdminAnonymous(Boolean adminAnonymous) {
            this.adminAnonymous = adminAnonymous;
        }

        public Integer getContextRid() {
            return contextRid;
        }

        public void setContextRid(Integer contextRid) {
            this.contextRid = contextRid;
        }

        public Integer getParentRid() {
            return parentRid;
        }

        public void setParentRid(Integer parentRid) {
            this.parentRid = parentRid;
        }

    }

}
