/*
 * Collects the selected options of a survey into a list of SurveyAnswer objects kept alongside the
 * survey id.
 */
package com.dravivo.carrefour.models;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO class for Survey Response
 *
 */

public class SurveyResponse {

    private int surveyRid;

    private List<SurveyAnswer> answerList;

    public SurveyResponse(int surveyRid) {
        this.surveyRid = surveyRid;
        answerList = new ArrayList<>();
    }

    /**
     * Appends answers in question order, then option order, placing the selected options of a
     * linked question right after the option that links it; linked questions are checked one level
     * deep only. Example: options A (selected, linking a question whose option X is selected) and
     * B (not selected) give [A, X]. The list is never cleared, so a second call adds duplicates,
     * and a null argument throws.
     */
    public void addSelectedOptionsFromSurvey(List<SurveyQuestion> surveyQuestionList) {
        for (SurveyQuestion surveyQuestion : surveyQuestionList) {
            if (surveyQuestion.getOptionList() != null) {
                for (SurveyAnswerOption optionSelected : surveyQuestion.getOptionList()) {
                    if (optionSelected.isSelected()) {
                        answerList.add(new SurveyAnswer(optionSelected.getQnRid(), optionSelected.getOptionRid(), optionSelected.getOptionText()));
                    }
                    if (optionSelected.getLinkedQuestion() != null) {
                        for (SurveyAnswerOption linkedOptionSelected : optionSelected.getLinkedQuestion().getOptionList()) {
                            if (linkedOptionSelected.isSelected()) {
                                answerList.add(new SurveyAnswer(linkedOptionSelected.getQnRid(), linkedOptionSelected.getOptionRid(), linkedOptionSelected.getOptionText()));
                            }
                        }
                    }
                }
            }
        }
    }
}
