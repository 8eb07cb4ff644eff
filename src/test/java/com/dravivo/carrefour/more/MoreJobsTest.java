package com.dravivo.carrefour.more;

import static com.dravivo.carrefour.more.MoreSupport.openMore;
import static com.dravivo.carrefour.more.MoreSupport.row;
import static com.dravivo.carrefour.more.MoreSupport.start;
import static com.dravivo.carrefour.more.MoreSupport.startedScreen;
import static com.dravivo.carrefour.more.MoreSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.survey.SurveyDetailsActivity;
import com.dravivo.carrefour.survey.SurveyListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MoreApi;
import stubserver.StubServer;

/** Jobs of the More tab (issue 10), each from the More tab of a signed-in employee against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    @Test
    public void surveyAnsweredWithLinkedQuestionIsSentAndLeavesTheList() {
        StubServer server = TestSupport.server();
        HomeActivity home = openMore("1001", "Secret#2024");
        SurveyListActivity list = start(home, R.id.btn_morelist_survey, SurveyListActivity.class);
        RecyclerView surveys = list.findViewById(R.id.rv_survey_list);
        waitForRows(surveys, 2); // the closed survey is not offered
        assertEquals("Staff canteen", ((TextView) row(surveys, 0).findViewById(R.id.survey_row_title)).getText().toString());
        row(surveys, 0).findViewById(R.id.survey_row_participate).performClick();
        Intent asked = TestSupport.nextStarted();
        SurveyDetailsActivity details = org.robolectric.Robolectric.buildActivity(SurveyDetailsActivity.class, asked).setup().get();
        RecyclerView questions = details.findViewById(R.id.rv_survey_questions);
        waitForRows(questions, 4);

        TestSupport.click(details, R.id.btn_survey_submit);
        assertEquals("Please answer [How do you rate the canteen?]", TestSupport.lastToast());

        choose(questions, 0, 0);                      // single choice: Good
        check(questions, 1, 1);                       // several choices: Lunch and Dinner
        check(questions, 1, 2);
        TestSupport.click(details, R.id.btn_survey_submit);
        assertEquals("Please answer [Would you like new dishes?]", TestSupport.lastToast());
        choose(questions, 2, 0);                      // Yes brings in the linked question
        MoreSupport.layout(questions);
        assertEquals(5, questions.getAdapter().getItemCount());
        assertEquals("Which cuisine?", ((TextView) row(questions, 3).findViewById(R.id.question_row_question)).getText().toString());
        choose(questions, 3, 1);                      // Asian
        TestSupport.click(details, R.id.btn_survey_submit);
        assertEquals("Please answer [Anything else?]", TestSupport.lastToast());
        ((EditText) row(questions, 4).findViewById(R.id.et_question_row_answer)).setText("More salads");

        TestSupport.click(details, R.id.btn_survey_submit);
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the survey sent", details::isFinishing);

        JsonObject sent = server.module(MoreApi.class).surveyResponse(1, 1);
        assertEquals("[{\"qnRid\":11,\"optionRid\":111,\"optionText\":\"Good\"},"
                + "{\"qnRid\":12,\"optionRid\":122,\"optionText\":\"Lunch\"},{\"qnRid\":12,\"optionRid\":123,\"optionText\":\"Dinner\"},"
                + "{\"qnRid\":13,\"optionRid\":131,\"optionText\":\"Yes\"},{\"qnRid\":14,\"optionRid\":142,\"optionText\":\"Asian\"},"
                + "{\"qnRid\":15,\"optionRid\":0,\"optionText\":\"More salads\"}]", sent.get("answerList").toString());
        shadowOf(list).receiveResult(asked, shadowOf(details).getResultCode(), null);
        waitForRows(surveys, 1);
        assertEquals("Bus to work", ((TextView) row(surveys, 0).findViewById(R.id.survey_row_title)).getText().toString());
    }

    private static void choose(RecyclerView questions, int question, int option) {
        ViewGroup group = row(questions, question).findViewById(R.id.rg_question_row_answer);
        ((RadioButton) group.getChildAt(option)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void check(RecyclerView questions, int question, int option) {
        ViewGroup group = row(questions, question).findViewById(R.id.cb_question_row_answer);
        ((CheckBox) group.getChildAt(option)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
