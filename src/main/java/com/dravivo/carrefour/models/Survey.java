/*
 * Gson-mapped survey together with its questions. It is Serializable, as are SurveyQuestion and
 * SurveyAnswerOption, so the whole question tree can be serialized as one. Only the question list
 * and the creator id can be replaced after parsing; the other fields are read-only.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Survey implements Serializable {

    @SerializedName("surveyRid")
    private int surveyRid;

    @SerializedName("title")
    private String title;

    @SerializedName("bannerImagePath")
    private String bannerImagePath;

    @SerializedName("endDate")
    private String endDate;

    @SerializedName("startDate")
    private String startDate;

    /**
     * Null when the key is absent from the JSON, so check before iterating.
     */
    @SerializedName("surveyQuestionList")
    private List<SurveyQuestion> surveyQuestionList;

    @SerializedName("createdBy")
    private int createdBy;

    @SerializedName("status")
    private int status;

    /**
     * Values for status; an absent status reads as 0 and so counts as DRAFT.
     */
    public static final int DRAFT = 0;
    public static final int SUBMITTED = 1;
    public static final int CLOSED = 2;

    public int getSurveyRid() {
        return surveyRid;
    }

    public String getTitle() {
        return title;
    }

    public String getBannerImagePath() {
        return bannerImagePath;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public List<SurveyQuestion> getSurveyQuestionList() {
        return surveyQuestionList;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public void setSurveyQuestionList(List<SurveyQuestion> surveyQuestionList) {
        this.surveyQuestionList = surveyQuestionList;
    }

    public int getStatus() {
        return status;
    }
}
