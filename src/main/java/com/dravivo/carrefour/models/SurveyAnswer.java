/*
 * Holds one chosen option as question id, option id and option text; SurveyResponse creates one
 * per selected option, and with no @SerializedName the field names are what a reflective
 * serializer would emit.
 */
package com.dravivo.carrefour.models;

/**
 * POJO class for Survey Answer
 *
 */

public class SurveyAnswer {

    private int qnRid;

    private int optionRid;

    private String optionText;

    public SurveyAnswer(int qnRid, int optionRid, String optionText) {
        this.qnRid = qnRid;
        this.optionRid = optionRid;
        this.optionText = optionText;
    }

    public int getQnRid() {
        return qnRid;
    }

    public int getOptionRid() {
        return optionRid;
    }

    public String getOptionText() {
        return optionText;
    }
}
