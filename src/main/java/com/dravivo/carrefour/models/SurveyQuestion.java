/*
 * A survey question parsed by Gson, with its answer type, an optional parent id and a list of
 * options. It is Serializable along with its options, so a question and any question linked from
 * one of its options serialize as one tree.
 */
package com.dravivo.carrefour.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * POJO class for Question
 *
 */

public class SurveyQuestion implements Serializable {

    @SerializedName("qnRid")
    private int qnRid;

    @SerializedName("surveyRid")
    private int surveyRid;

    @SerializedName("question")
    private String question;

    @SerializedName("answerType")
    private int answerType;

    /**
     * Initialized to 0 and left at 0 when the JSON has no parentRid, since Gson only overwrites
     * fields present in the input.
     */
    @SerializedName("parentRid")
    private int parentRid = 0;

    private List<SurveyAnswerOption> optionList;

    // not from server
    private int linkedQuestionID = 0;

    /**
     * Possible answerType values; answerType is 0 when absent and then matches none of them.
     */
    public static final int ANS_MULTIPLE = 1;
    public static final int ANS_SINGLE = 2;
    public static final int ANS_FREE_TEXT = 3;
    public static final int ANS_LINKED = 4;


    public int getQnRid() {
        return qnRid;
    }

    public int getSurveyRid() {
        return surveyRid;
    }

    public String getQuestion() {
        return question;
    }

    public int getAnswerType() {
        return answerType;
    }

    public List<SurveyAnswerOption> getOptionList() {
        return optionList;
    }

    public void setSurveyRid(int surveyRid) {
        this.surveyRid = surveyRid;
    }

    public int getParentRid() {
        return parentRid;
    }

    public void setParentRid(int parentRid) {
        this.parentRid = parentRid;
    }

    public void setOptionList(List<SurveyAnswerOption> optionList) {
        this.optionList = optionList;
    }


    public int getLinkedQuestionID() {
        return linkedQuestionID;
    }

    public void setLinkedQuestionID(int linkedQuestionID) {
        this.linkedQuestionID = linkedQuestionID;
    }


}
