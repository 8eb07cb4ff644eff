/*
 * Shows each survey question as a RecyclerView row and records answers by changing the
 * SurveyAnswerOption objects inside the question list it was given, so any code holding the same
 * objects sees the selections. onBindViewHolder picks one of three answer widgets by answer type:
 * an EditText whose CustomTextWatcher writes option 0, check boxes that each toggle their own
 * option, or a radio group that keeps one option selected. For linked questions, the radio group
 * also inserts or removes a follow-up question in the list. Each check box and radio button
 * carries a "question-option" index tag, and its listener parses that tag to find the option it
 * belongs to.
 */
package com.dravivo.carrefour.survey;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.SurveyAnswerOption;
import com.dravivo.carrefour.models.SurveyQuestion;

import java.util.List;

public class SurveyDetailAdapter extends RecyclerView.Adapter<SurveyDetailAdapter.ViewHolder> {


    private Context context;
    private List<SurveyQuestion> surveyQuestionList;

    /**
     * The list is held by reference, not copied. The caller fills it later and calls
     * notifyDataSetChanged, and the radio listeners insert questions into it and remove them from
     * it.
     */
    public SurveyDetailAdapter(List<SurveyQuestion> surveyQuestionList, Context context) {
        this.surveyQuestionList = surveyQuestionList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.survey_question_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        SurveyQuestion question = surveyQuestionList.get(position);

        // Numbering is 1-based against the current list size. For example, position 0 of 5
        // questions passes 1 and 5 to the string resource. Inserting a linked question raises the
        // total, and the full refresh renumbers every row.
        holder.questionNo.setText(context.getResources().getString(R.string.survey_question_no, (position + 1), surveyQuestionList.size()));
        holder.question.setText(question.getQuestion());


        List<SurveyAnswerOption> options = question.getOptionList();

        // answer type 3: free text
        if (question.getAnswerType() == SurveyQuestion.ANS_FREE_TEXT) {
            holder.answerFree.setVisibility(View.VISIBLE);
            holder.answerRadio.removeAllViews();
            holder.answerCheck.removeAllViews();
            // The free-text answer always lives in option 0. When a question has no options, a
            // placeholder is added to the question's own list so the watcher always finds index 0.
            // The watcher of the question this view showed before recycling is removed first, so
            // setText and typing cannot write into that question.
            holder.answerFree.removeTextChangedListener(holder.answerWatcher);
            if (options.size() == 0)
                options.add(0, new SurveyAnswerOption(0, question.getSurveyRid(), null, question.getQnRid(), 0));
            holder.answerFree.setText(options.get(0).getOptionText());
            holder.answerFree.setTag(position);
            holder.answerWatcher = new CustomTextWatcher(holder.answerFree, position);
            holder.answerFree.addTextChangedListener(holder.answerWatcher);


        // answer type 1: multiple choice check boxes
        } else if (question.getAnswerType() == SurveyQuestion.ANS_MULTIPLE) {
            // Rows are recycled, so on every bind the unused radio group is emptied and the check
            // box container is rebuilt from scratch.
            holder.answerFree.setVisibility(View.GONE);

            holder.answerRadio.removeAllViews();

            holder.answerCheck.setVisibility(View.VISIBLE);
            holder.answerCheck.removeAllViews();
            for (int i = 0; i < options.size(); i++) {
                SurveyAnswerOption option = options.get(i);
                CheckBox checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.survey_check_box, holder.answerCheck, false);
                checkBox.setText(option.getOptionText());
                // The saved state is restored before the listener is attached, so setChecked here
                // does not write back into the option.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(option.isSelected());
                // The tag holds the question and option indexes; for example, "2-1" is the second
                // option of the third question. The listener splits it on "-" to find the option
                // again.
                checkBox.setTag(position + "-" + i);

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String tag = (String) buttonView.getTag();
                        String[] tags = tag.split("-");
                        int posQn = Integer.parseInt(tags[0]);
                        int posOption = Integer.parseInt(tags[1]);

                        SurveyQuestion question = surveyQuestionList.get(posQn);
                        List<SurveyAnswerOption> options = question.getOptionList();

                        // Each check box changes only its own option, so any number of options can
                        // be selected.
                        options.get(posOption).setSelected(isChecked);
                    }
                });
                holder.answerCheck.addView(checkBox);


            }

        } else {
            // Every other answer type, including linked questions, is shown as a RadioGroup, which
            // keeps only one of its buttons checked at a time.
            holder.answerFree.setVisibility(View.GONE);
            holder.answerRadio.setVisibility(View.VISIBLE);

            holder.answerCheck.removeAllViews();

            holder.answerRadio.removeAllViews();
            for (int i = 0; i < options.size(); i++) {
                SurveyAnswerOption option = options.get(i);
                RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.survey_radio_button, holder.answerRadio, false);
                radioButton.setText(option.getOptionText());
                radioButton.setOnCheckedChangeListener(null);
                radioButton.setChecked(option.isSelected());
                radioButton.setTag(position + "-" + i);

                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String tag = (String) buttonView.getTag();
                        String[] tags = tag.split("-");
                        int posQn = Integer.parseInt(tags[0]);
                        int posOption = Integer.parseInt(tags[1]);

                        SurveyQuestion question = surveyQuestionList.get(posQn);
                        List<SurveyAnswerOption> options = question.getOptionList();

                        SurveyAnswerOption optionToSelect = options.get(posOption);
                        // Only the newly checked button does work here. The button that the
                        // RadioGroup unchecks also fires with isChecked false, and it reaches only
                        // the refresh below.
                        if (isChecked) {
                            // All options are cleared first, so exactly one ends up selected once
                            // the chosen option is set below.
                            clearSelection(options);

                            // An earlier choice may have inserted a follow-up question. It is
                            // removed by its id before a new one can be added, so switching
                            // options does not stack follow-ups. An id of 0 means nothing is
                            // linked.
                            if (question.getLinkedQuestionID() != 0)
                                removeQuestion(question.getLinkedQuestionID());

                            // answer type 4: the selected option may bring in a linked question
                            if(question.getAnswerType() == SurveyQuestion.ANS_LINKED && optionToSelect.getLinkedQuestion() != null) {
                                question.setLinkedQuestionID(optionToSelect.getLinkedQuestion().getQnRid());
                                // The follow-up goes directly after its parent. For example, a
                                // parent at index 2 puts it at index 3 and shifts every later row
                                // down by one.
                                surveyQuestionList.add(posQn+1,optionToSelect.getLinkedQuestion());
                            }

                            optionToSelect.setSelected(true);

                        }

                        // A full refresh is needed because rows may have been inserted or removed.
                        // That shifts the positions, and so the position tags, of every later row.
                        SurveyDetailAdapter.this.notifyDataSetChanged();
                    }
                });
                holder.answerRadio.addView(radioButton);
            }

        }
    }

    private void clearSelection(List<SurveyAnswerOption> optionList) {

        for (SurveyAnswerOption option : optionList) {
            option.setSelected(false);
        }
    }

    private void linkedChange(int p) {
    }

    ;

    /**
     * Removes the first question whose id matches and returns at once, so the loop never continues
     * over the changed list. If nothing matches, the list is left as it was.
     */
    private void removeQuestion(int linkedQuestionID) {
        for (SurveyQuestion question : surveyQuestionList) {
            if(question.getQnRid() == linkedQuestionID) {
                surveyQuestionList.remove(question);
                return;
            }
        }
    }

    private boolean setObjectSelected(List<SurveyAnswerOption> options, SurveyAnswerOption optionToSelect) {
        boolean noChange = false;
        for (SurveyAnswerOption option : options) {
            if (option.equals(optionToSelect))
                if (!optionToSelect.isSelected()) {
                    optionToSelect.setSelected(true);
                    noChange = false;
                } else
                    noChange = true;
            else
                optionToSelect.setSelected(false);
        }
        return noChange;
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return surveyQuestionList == null ? 0 : surveyQuestionList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView questionNo;
        TextView question;
        EditText answerFree;
        RadioGroup answerRadio;
        LinearLayout answerCheck;
        /**
         * The watcher currently attached to answerFree. It is kept so that a rebind can detach it
         * before attaching one for the new position.
         */
        TextWatcher answerWatcher;


        public ViewHolder(View itemView) {
            super(itemView);
            questionNo = itemView.findViewById(R.id.question_row_qno);
            question = itemView.findViewById(R.id.question_row_question);
            answerFree = itemView.findViewById(R.id.et_question_row_answer);
            answerRadio = itemView.findViewById(R.id.rg_question_row_answer);
            answerCheck = itemView.findViewById(R.id.cb_question_row_answer);
        }
    }

    /**
     * Bound to one adapter position when it is created. It looks the question up again on each
     * change, so it writes into whichever question sits at that position at that moment.
     */
    private class CustomTextWatcher implements TextWatcher {
        private EditText mEditText;
        private int pos;

        public CustomTextWatcher(EditText editText, int position) {
            mEditText = editText;
            pos = position;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {


                SurveyAnswerOption option = surveyQuestionList.get(pos).getOptionList().get(0);
                // Clearing the text deselects the option but leaves its last text in place. Any
                // non-empty text selects the option and stores the text, so an empty answer counts
                // as unanswered when the activity checks for a selection.
                if (s.length() == 0)
                    option.setSelected(false);
                else {
                    option.setSelected(true);
                    option.setOptionText(s.toString());
                }


            } catch (Exception e) {

                // A failed lookup, such as a position no longer in the list, is caught and logged
                // here instead of escaping from the text change.
                if (e != null)
                    Log.e("", e.getMessage());
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }
}
