/*
 * Lists the user's surveys and opens one in SurveyDetailsActivity when its participate button is
 * tapped. The list is fetched in onCreate and fetched again only when the detail screen returns
 * SURVEY_SUBMITTED, so a submission shows up without reopening this screen. A null server list
 * hides the RecyclerView and shows the empty-state layout instead.
 */
package com.dravivo.carrefour.survey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Survey;

import java.util.ArrayList;
import java.util.List;

public class SurveyListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the detail screen. onActivityResult matches on the result code alone, not
     * on this value.
     */
    public static final int SURVEY_QUESTIONS = 1;
    public static final int SURVEY_SUBMITTED = 2;
    private List<Survey> surveyList;
    private RecyclerView recyclerView;
    private SurveyListAdapter adapter;
    LinearLayout Ll_no_survey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_list);

        UIHandlers.finishOnSlideRight(this);

        Ll_no_survey = findViewById(R.id.Ll_no_survey);
        findViewById(R.id.btn_survey_list_back).setOnClickListener(this);

        surveyList = new ArrayList<>();

        recyclerView = findViewById(R.id.rv_survey_list);
        adapter = new SurveyListAdapter(surveyList, this, new SurveyListAdapter.SurveyOnClick() {
            @Override
            public void handleClick(int position) {

                Intent surveyActivity = new Intent(SurveyListActivity.this, SurveyDetailsActivity.class);
                // The Survey travels as a Serializable extra, which the detail screen reads back
                // under EXTRA_SURVEY.
                surveyActivity.putExtra(SurveyDetailsActivity.EXTRA_SURVEY, surveyList.get(position));
                startActivityForResult(surveyActivity, SURVEY_QUESTIONS);

            }
        });
        recyclerView.setAdapter(adapter);
        loadSurveys();

        UIHandlers.clearAllPushNotifications(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the detail screen, keeps the list as it is.
        if(resultCode == SURVEY_SUBMITTED)
            loadSurveys();
    }

    private void loadSurveys() {
        UIHandlers.showLoading(this);
        SaadaAPI.getSurveyList(this, new IDataResponseList<Survey>() {
            @Override
            public void onSuccess(List<Survey> responseList) {

                UIHandlers.hideLoading();

                // The list is cleared before the null check, so a null response also removes any
                // surveys shown before.
                surveyList.clear();

                // Only null shows the empty state. An empty but non-null list keeps the
                // RecyclerView visible with no rows.
                if (responseList != null) {

                    recyclerView.setVisibility(View.VISIBLE);
                    Ll_no_survey.setVisibility(View.GONE);
                    surveyList.addAll(responseList);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    Ll_no_survey.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(APIResponse apiResponse) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(SurveyListActivity.this, apiResponse.getDescription());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_survey_list_back:
                onBackPressed();
        }
    }
}
