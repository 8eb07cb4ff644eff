/*
 * Shows one survey's questions, lets the user answer them and submits the answers. onCreate reads
 * the Survey passed in the intent, attaches a SurveyDetailAdapter to an empty list and asks the
 * server for the full survey. On success, the response replaces the survey and its questions fill
 * the list. Submitting checks that every question of the survey has a selected option, asks for
 * confirmation and builds a SurveyResponse from the selections. If the server accepts it, the
 * activity returns SURVEY_SUBMITTED to the caller and closes.
 */
package com.dravivo.carrefour.survey;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.BaseActivity;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Survey;
import com.dravivo.carrefour.models.SurveyAnswerOption;
import com.dravivo.carrefour.models.SurveyQuestion;
import com.dravivo.carrefour.models.SurveyResponse;

import java.util.ArrayList;
import java.util.List;

public class SurveyDetailsActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_SURVEY = "survey";
    private Survey survey;
    private int survey_id;
    private RecyclerView recyclerView;
    private SurveyDetailAdapter adapter;
    private List<SurveyQuestion> surveyQuestionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_details);

        super.setupUI(getWindow().getDecorView().getRootView());
        UIHandlers.finishOnSlideRight(this);

        Toolbar toolbar = findViewById(R.id.survey_details_header_layout);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Before the fetch, only the survey id is used from this extra. The whole object is
        // replaced once the questions arrive.
        survey = (Survey) getIntent().getSerializableExtra(EXTRA_SURVEY);

        findViewById(R.id.btn_survey_submit).setOnClickListener(this);


        // The adapter holds this same list, so filling it later and notifying is enough to show
        // the questions.
        surveyQuestionsList = new ArrayList<>();

        recyclerView = findViewById(R.id.rv_survey_questions);
        adapter = new SurveyDetailAdapter(surveyQuestionsList, this);
        recyclerView.setAdapter(adapter);
        loadSurveyQuestions();

    }

    private void loadSurveyQuestions() {
        UIHandlers.showLoading(this);
        SaadaAPI.getSurveyQuestions(this, survey.getSurveyRid(), new IDataResponse<Survey>() {
            @Override
            public void onSuccess(Survey responseData) {
                UIHandlers.hideLoading();
                // A response without a question list leaves the passed-in survey and the empty
                // list in place.
                if (responseData.getSurveyQuestionList() != null) {

                    survey = responseData;
                    // The same question objects sit in both survey and the adapter's list. Answers
                    // the adapter records are therefore visible when submit reads survey's
                    // questions.
                    surveyQuestionsList.addAll(responseData.getSurveyQuestionList());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(APIResponse apiResponse) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(SurveyDetailsActivity.this, apiResponse.getDescription());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_survey_submit:
                validateAndSubmitSurvey();

        }
    }

    private void validateAndSubmitSurvey() {

        // Stops at the first question with nothing selected and names it in a toast. A free-text
        // question counts as answered only while its text is non-empty, because the adapter
        // deselects option 0 when the text is empty.
        for (SurveyQuestion question : survey.getSurveyQuestionList()
        ) {

            if (!isSelected(question.getOptionList())) {
                UIHandlers.shortToast(SurveyDetailsActivity.this, "Please answer [" + question.getQuestion() + "]");
                return;
            }

        }

        // Submission happens only through the dialog's positive callback.
        UIHandlers.confirmDialog(this, "Are you sure?", (dialogInterface, i) -> submitSurvey());

    }

    private void submitSurvey() {
        SurveyResponse surveyResponse = new SurveyResponse(survey.getSurveyRid());
        surveyResponse.addSelectedOptionsFromSurvey(survey.getSurveyQuestionList());

        UIHandlers.showLoading(this);
        SaadaAPI.submitSurvey(this, surveyResponse, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse apiResponse) {
                UIHandlers.hideLoading();
                // This result code tells SurveyListActivity to reload its list.
                SurveyDetailsActivity.this.setResult(SurveyListActivity.SURVEY_SUBMITTED);
                finish();
            }

            @Override
            public void onError(APIResponse apiResponse) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(SurveyDetailsActivity.this, apiResponse.getDescription());
            }
        });
    }

    /**
     * A null or empty option list counts as unanswered.
     */
    private boolean isSelected(List<SurveyAnswerOption> options) {
        if (options != null) {
            for (SurveyAnswerOption option : options) {
                if (option.isSelected())
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
