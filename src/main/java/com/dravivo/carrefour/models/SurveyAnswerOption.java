/*
 * One answer option of a survey question, parsed by Gson, that can open a follow-up question
 * through linkedQnRid and linkedQuestion and carries a local selected flag. SurveyResponse reads
 * the flag, the ids and optionText of each option, and of each option in a linked question's list,
 * to build its answers.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * POJO class for Answer Options
 *
 */

public class SurveyAnswerOption implements Serializable {

    @SerializedName("optionRid")
    private int optionRid;

    @SerializedName("surveyRid")
    private int surveyRid;

    @SerializedName("optionText")
    private String optionText;

    @SerializedName("qnRid")
    private int qnRid;

    @SerializedName("linkedQnRid")
    private int linkedQnRid;

    /**
     * Null unless the JSON includes it or setLinkedQuestion is called; when non-null,
     * SurveyResponse walks its option list, so that list must not be null.
     */
    @SerializedName("linkedQuestion")
    private SurveyQuestion linkedQuestion;


    // not from server
    private boolean isSelected;

    /**
     * Leaves linkedQuestion null and the selection false.
     */
    public SurveyAnswerOption(int optionRid, int surveyRid, String optionText, int qnRid, int linkedQnRid) {
        this.optionRid = optionRid;
        this.surveyRid = surveyRid;
        this.optionText = optionText;
        this.qnRid = qnRid;
        this.linkedQnRid = linkedQnRid;
    }

    /**
     * Whatever text is set here when answers are collected is copied into the SurveyAnswer.
     */
    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public int getOptionRid() {
        return optionRid;
    }

    public String getOptionText() {
        return optionText;
    }

    public int getLinkedQnRid() {
        return linkedQnRid;
    }

    public SurveyQuestion getLinkedQuestion() {
        return linkedQuestion;
    }

    public int getQnRid() {
        return qnRid;
    }

    public void setQnRid(int qnRid) {
        this.qnRid = qnRid;
    }

    public void setLinkedQnRid(int linkedQnRid) {
        this.linkedQnRid = linkedQnRid;
    }

    public int getSurveyRid() {
        return surveyRid;
    }

    public void setSurveyRid(int surveyRid) {
        this.surveyRid = surveyRid;
    }

    public void setLinkedQuestion(SurveyQuestion linkedQuestion) {
        this.linkedQuestion = linkedQuestion;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
