/*
 * Exercises the More tab jobs of a signed-in employee against the stub server. The jobs are
 * surveys, benefit documents, vacancies, career-evaluation forms and promotion applications, staff
 * schedules, the admin anonymous-post switch, contact and link intents, and the call permission.
 * Each test starts the server and opens home with MoreSupport.openMore, starts a screen from a
 * More row, then drives it with the TestSupport click, type and waitFor helpers. Screens started
 * by other screens are taken from the queued intents (startedScreen, TestSupport.nextStarted) and
 * built with Robolectric, because starts are only recorded. Results are checked on the views and
 * in the MoreApi module's record of what the app sent.
 */
package com.dravivo.carrefour.more;

import static com.dravivo.carrefour.more.MoreSupport.openMore;
import static com.dravivo.carrefour.more.MoreSupport.row;
import static com.dravivo.carrefour.more.MoreSupport.start;
import static com.dravivo.carrefour.more.MoreSupport.startedScreen;
import static com.dravivo.carrefour.more.MoreSupport.waitForRows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravivo.carrefour.AppState;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.benefits.BenefitsActivity;
import com.dravivo.carrefour.home.ECEApplicationSelectActivity;
import com.dravivo.carrefour.home.ECECarreerEvaluationActivity;
import com.dravivo.carrefour.home.FormListingActivity;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.home.ScheduleDetailsActivity;
import com.dravivo.carrefour.home.StaffScheduleActivity;
import com.dravivo.carrefour.models.SurveyQuestion;
import com.dravivo.carrefour.survey.SurveyDetailAdapter;
import com.dravivo.carrefour.survey.SurveyDetailsActivity;
import com.dravivo.carrefour.survey.SurveyListActivity;
import com.dravivo.carrefour.util.FileUtils;
import com.dravivo.carrefour.vacancy.VacanciesActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MoreApi;
import stubserver.StubServer;

/** Jobs of the More tab (issue 10), each from the More tab of a signed-in employee against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    @Test
    public void surveyAnsweredWithLinkedQuestionIsSentAndLeavesTheList() {
        StubServer server = TestSupport.server();
        // Opens home for this employee, ready to start the More rows.
        HomeActivity home = openMore("1001", "Secret#2024");
        SurveyListActivity list = start(home, R.id.btn_morelist_survey, SurveyListActivity.class);
        RecyclerView surveys = list.findViewById(R.id.rv_survey_list);
        waitForRows(surveys, 2); // the closed survey is not offered
        assertEquals("Staff canteen", ((TextView) row(surveys, 0).findViewById(R.id.survey_row_title)).getText().toString());
        // Participate starts the details screen; its intent is kept as asked, so the result can be
        // handed back to the list later.
        row(surveys, 0).findViewById(R.id.survey_row_participate).performClick();
        Intent asked = TestSupport.nextStarted();
        SurveyDetailsActivity details = Robolectric.buildActivity(SurveyDetailsActivity.class, asked).setup().get();
        RecyclerView questions = details.findViewById(R.id.rv_survey_questions);
        // Four questions are shown before any answer brings in the linked question.
        waitForRows(questions, 4);

        // With nothing answered, the toast names the first unanswered question in list order.
        TestSupport.click(details, R.id.btn_survey_submit);
        assertEquals("Please answer [How do you rate the canteen?]", TestSupport.lastToast());

        choose(questions, 0, 0);                      // single choice: Good
        check(questions, 1, 1);                       // several choices: Lunch and Dinner
        check(questions, 1, 2);
        TestSupport.click(details, R.id.btn_survey_submit);
        // The first two questions are answered, so the third is now the first unanswered one.
        assertEquals("Please answer [Would you like new dishes?]", TestSupport.lastToast());
        choose(questions, 2, 0);                      // Yes brings in the linked question
        // A layout pass gives the newly inserted row a view before row(questions, 3) reads it.
        MoreSupport.layout(questions);
        // The linked question goes right after its parent, at position 3, which pushes the
        // free-text question to 4.
        assertEquals(5, questions.getAdapter().getItemCount());
        assertEquals("Which cuisine?", ((TextView) row(questions, 3).findViewById(R.id.question_row_question)).getText().toString());
        choose(questions, 3, 1);                      // Asian
        TestSupport.click(details, R.id.btn_survey_submit);
        // Only the free-text question is still empty.
        assertEquals("Please answer [Anything else?]", TestSupport.lastToast());
        ((EditText) row(questions, 4).findViewById(R.id.et_question_row_answer)).setText("More salads");

        TestSupport.click(details, R.id.btn_survey_submit);
        // With everything answered, submit asks for confirmation before sending.
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the survey sent", details::isFinishing);

        // The stub server's record of the response that was sent.
        JsonObject sent = server.module(MoreApi.class).surveyResponse(1, 1);
        // Answers follow question order. A multiple-choice question gives one entry for each
        // ticked option, and free text is sent with option id 0 and the typed text.
        assertEquals("[{\"qnRid\":11,\"optionRid\":111,\"optionText\":\"Good\"},"
                + "{\"qnRid\":12,\"optionRid\":122,\"optionText\":\"Lunch\"},{\"qnRid\":12,\"optionRid\":123,\"optionText\":\"Dinner\"},"
                + "{\"qnRid\":13,\"optionRid\":131,\"optionText\":\"Yes\"},{\"qnRid\":14,\"optionRid\":142,\"optionText\":\"Asian\"},"
                + "{\"qnRid\":15,\"optionRid\":0,\"optionText\":\"More salads\"}]", sent.get("answerList").toString());
        // The details screen's result is not delivered by Robolectric; passing its result code
        // makes the list reload without the answered survey.
        shadowOf(list).receiveResult(asked, shadowOf(details).getResultCode(), null);
        waitForRows(surveys, 1);
        assertEquals("Bus to work", ((TextView) row(surveys, 0).findViewById(R.id.survey_row_title)).getText().toString());

        // A free-text row recycled for another free-text question neither shows nor takes the first one's answer.
        List<SurveyQuestion> two = new Gson().fromJson("[{\"answerType\":3,\"optionList\":[{\"optionText\":\"Fish\"}]},"
                + "{\"answerType\":3,\"optionList\":[]}]", new TypeToken<List<SurveyQuestion>>() { }.getType());
        // Two free-text questions (answerType 3) are built from JSON: the first already holds the
        // answer Fish, and the second has no option yet.
        SurveyDetailAdapter adapter = new SurveyDetailAdapter(two, details);
        SurveyDetailAdapter.ViewHolder recycled = adapter.createViewHolder(questions, 0);
        // Binding the same holder to 0 and then 1 is what recycling does.
        adapter.bindViewHolder(recycled, 0);
        adapter.bindViewHolder(recycled, 1);
        EditText field = recycled.itemView.findViewById(R.id.et_question_row_answer);
        assertEquals("", field.getText().toString());
        // Text typed after the rebind goes only to the second question, whose answer option now
        // exists, while the first answer stays Fish.
        field.setText("Soup");
        assertEquals("Fish", two.get(0).getOptionList().get(0).getOptionText());
        assertEquals("Soup", two.get(1).getOptionList().get(0).getOptionText());
    }

    @Test
    public void benefitDocumentIsDownloadedOnceOpenedAndReported() throws Exception {
        StubServer server = TestSupport.server();
        AppState.forgetFileProviderRoots();
        HomeActivity home = openMore("1001", "Secret#2024");
        BenefitsActivity benefits = start(home, R.id.btn_morelist_benefits, BenefitsActivity.class);
        RecyclerView docs = benefits.findViewById(R.id.rv_benefits);
        waitForRows(docs, 2);
        // The local copy lives in the app's document folder and must not exist before the first
        // tap.
        File local = new File(FileUtils.getAppDocumentDir(benefits), "medical-insurance.pdf");
        assertFalse(local.exists());

        MoreSupport.tap(docs, 0);
        // The tap downloads the file, then starts a view intent with the PDF type.
        Intent view = waitForView();
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString().endsWith("medical-insurance.pdf"));
        // The downloaded bytes equal the server's file.
        assertArrayEquals(server.file("saada/app/docs/medical-insurance.pdf"), Files.readAllBytes(local.toPath()));
        // Each open is reported to the server, so the count reaches 1.
        TestSupport.waitFor("the open reported", () -> server.module(MoreApi.class).views(3, 1) == 1);

        // Overwrites the local copy with a marker; a second download would replace it.
        Files.write(local.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        MoreSupport.tap(docs, 0);
        assertTrue(waitForView().getData().toString().endsWith("medical-insurance.pdf"));
        // A second open is still reported, even though nothing is downloaded.
        TestSupport.waitFor("the second open reported", () -> server.module(MoreApi.class).views(3, 1) == 2);
        assertEquals("not downloaded again", "kept", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        // The other document's view count stays 0, so reports are kept per document.
        assertEquals(0, server.module(MoreApi.class).views(4, 1));
    }

    @Test
    public void vacancyIsViewedAndAppliedForAndStaysApplied() {
        StubServer server = TestSupport.server();
        AppState.forgetFileProviderRoots();
        HomeActivity home = openMore("1001", "Secret#2024");
        VacanciesActivity vacancies = start(home, R.id.btn_morelist_vacancies, VacanciesActivity.class);
        RecyclerView docs = vacancies.findViewById(R.id.rv_vacancies);
        waitForRows(docs, 2);
        assertEquals("Deputy Manager - North Store", text(row(docs, 0), R.id.doc_name));
        // another employee's application does not mark the row
        assertEquals(View.VISIBLE, row(docs, 1).findViewById(R.id.textViewapply).getVisibility());

        // View opens the vacancy's PDF and reports the open to the server.
        row(docs, 0).findViewById(R.id.textViewView).performClick();
        assertTrue(waitForView().getData().toString().endsWith("vacancy-deputy-manager.pdf"));
        TestSupport.waitFor("the open reported", () -> server.module(MoreApi.class).views(1, 1) == 1);

        row(docs, 0).findViewById(R.id.textViewapply).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // No closes the confirmation dialog without applying.
        confirm.findViewById(R.id.bt_no).performClick();
        assertFalse(confirm.isShowing());
        row(docs, 0).findViewById(R.id.textViewapply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        // Yes records the application on the server.
        TestSupport.waitFor("the application kept", () -> server.module(MoreApi.class).applied(1, 1));
        TestSupport.waitFor("the row shows applied", () -> row(docs, 0).findViewById(R.id.text_applied).getVisibility() == View.VISIBLE);
        // Once applied, the apply button is hidden and the applied label is shown instead.
        assertEquals(View.GONE, row(docs, 0).findViewById(R.id.textViewapply).getVisibility());
        // The other vacancy stays unapplied.
        assertFalse(server.module(MoreApi.class).applied(2, 1));

        // Reopening loads the list from the server again, so the applied mark must come from the
        // server, not from the old screen.
        VacanciesActivity again = start(home, R.id.btn_morelist_vacancies, VacanciesActivity.class);
        RecyclerView reloaded = again.findViewById(R.id.rv_vacancies);
        waitForRows(reloaded, 2);
        assertEquals(View.VISIBLE, row(reloaded, 0).findViewById(R.id.text_applied).getVisibility());
        assertEquals(View.VISIBLE, row(reloaded, 1).findViewById(R.id.textViewapply).getVisibility());
    }

    @Test
    public void careerEvaluationFormIsCheckedSentListedAppliedWithAndDeleted() {
        StubServer server = TestSupport.server();
        MoreApi more = server.module(MoreApi.class);
        HomeActivity home = openMore("1001", "Secret#2024");
        View eceRow = MoreSupport.more(home).getView().findViewById(R.id.btn_morelist_ece);
        // The evaluation row becomes visible only after loading, so the test waits for it.
        TestSupport.waitFor("the ECE row", () -> eceRow.getVisibility() == View.VISIBLE);

        ECEApplicationSelectActivity select = start(home, R.id.btn_morelist_ece, ECEApplicationSelectActivity.class);
        // Opening the select screen shows a disclaimer dialog that OK dismisses.
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        disclaimer.findViewById(R.id.bt_ok).performClick();
        assertFalse(disclaimer.isShowing());
        Spinner forms = select.findViewById(R.id.sp_application);
        // The spinner gets its adapter asynchronously; the test waits until both application forms
        // are listed.
        TestSupport.waitFor("the application forms", () -> forms.getAdapter() != null && forms.getAdapter().getCount() == 2);
        forms.setSelection(1);
        assertEquals("not willing to relocate unless Yes is picked", R.id.rb_no, ((RadioGroup) select.findViewById(R.id.rb_yes_no)).getCheckedRadioButtonId());
        select.findViewById(R.id.rb_yes).performClick();
        TestSupport.click(select, R.id.bt_continue);
        // The next screen is queued on the application's shadow; peek leaves it there for
        // startedScreen to take.
        TestSupport.waitFor("the next screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        // no forms yet: a new evaluation form
        ECECarreerEvaluationActivity form = startedScreen(ECECarreerEvaluationActivity.class);
        Spinner stores = form.findViewById(R.id.sp_store);
        // The store spinner lists three entries.
        assertEquals(3, stores.getAdapter().getCount());
        TestSupport.click(form, R.id.bt_add);
        // Each add reports the first missing field in a fixed order: position, To Date, From Date,
        // then country and store when the other-country choice is picked.
        assertEquals("Please enter Position", TestSupport.lastToast());
        TestSupport.type(form, R.id.et_position, "Cashier");
        TestSupport.click(form, R.id.bt_add);
        assertEquals("Please enter To Date", TestSupport.lastToast());
        TestSupport.type(form, R.id.et_to, "31/12/2019");
        TestSupport.click(form, R.id.bt_add);
        assertEquals("Please enter From Date", TestSupport.lastToast());
        TestSupport.type(form, R.id.et_from, "1/1/2017");
        ((Spinner) form.findViewById(R.id.sp_country)).setSelection(1);
        // Idling runs the selection listener, which shows the free-text country section for choice
        // 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.Ll_others).getVisibility());
        TestSupport.click(form, R.id.bt_add);
        assertEquals("Please enter Country", TestSupport.lastToast());
        TestSupport.type(form, R.id.et_country, "Oman");
        TestSupport.click(form, R.id.bt_add);
        assertEquals("Please enter Store", TestSupport.lastToast());
        TestSupport.type(form, R.id.et_store, "Muscat City Centre");
        TestSupport.click(form, R.id.bt_add);
        // Once every field is filled, add stores the form on the server.
        TestSupport.waitFor("the form kept", () -> more.experiences(1).size() == 1);
        JsonObject kept = more.experiences(1).get(0);
        // Dates typed as unpadded day/month/year are sent as padded year-month-day; 1/1/2017
        // becomes 2017-01-01.
        assertEquals("Cashier|Oman|Muscat City Centre|2017-01-01|2019-12-31", kept.get("position").getAsString() + "|"
                + kept.get("country").getAsString() + "|" + kept.get("store").getAsString() + "|"
                + kept.get("fromDate").getAsString() + "|" + kept.get("toDate").getAsString());

        // After saving, the form listing screen is started.
        FormListingActivity listing = startedScreen(FormListingActivity.class);
        RecyclerView rows = listing.findViewById(R.id.rv_listing);
        waitForRows(rows, 1);
        assertEquals("Cashier", text(row(rows, 0), R.id.tv_position));
        // The listing shows dates as padded day/month/year.
        assertEquals("01/01/2017 - 31/12/2019", text(row(rows, 0), R.id.tv_date));

        // Apply asks for confirmation; yes sends the application.
        TestSupport.click(listing, R.id.bt_apply);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        TestSupport.waitFor("the success", () -> "Your application for Department Manager promotion has been sent".equals(TestSupport.lastToast()));
        assertEquals(1, more.promotionApplications(1).size());
        JsonObject applied = more.promotionApplications(1).get(0);
        // The application carries the form id and the relocation answer Yes as 1.
        assertEquals(2, applied.get("eceFormId").getAsInt());
        assertEquals(1, applied.get("willingToRelocate").getAsInt());
        // a second application for the same form is pending: the server's reason shows
        TestSupport.click(listing, R.id.bt_apply);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        TestSupport.waitFor("the refusal", () -> "Your application for Department Manager promotion is pending".equals(TestSupport.lastToast()));
        // The refused second application leaves the count at 1.
        assertEquals(1, more.promotionApplications(1).size());

        // Deleting the only form removes it on the server, finishes the listing and starts a new
        // listing screen.
        row(rows, 0).findViewById(R.id.Ll_delete).performClick();
        TestSupport.waitFor("the form deleted", () -> more.experiences(1).isEmpty() && listing.isFinishing());
        assertEquals(FormListingActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void staffScheduleListsSchedulesAndTheirDays() {
        TestSupport.server();
        HomeActivity home = openMore("1001", "Secret#2024");
        StaffScheduleActivity schedules = start(home, R.id.btn_morelist_staffSchedule, StaffScheduleActivity.class);
        RecyclerView list = schedules.findViewById(R.id.recycler_view_staff_schedule);
        waitForRows(list, 2);
        // Each schedule row shows the cashier id and the date range.
        assertEquals("Cashier ID: C-1001", text(row(list, 0), R.id.tv_cashier_id));
        assertEquals("2024-05-05 to 2024-05-07", text(row(list, 0), R.id.tv_datefromto));
        // Tapping a schedule opens its day-by-day details.
        row(list, 0).findViewById(R.id.cl_staffmainlist).performClick();

        ScheduleDetailsActivity details = startedScreen(ScheduleDetailsActivity.class);
        RecyclerView days = details.findViewById(R.id.recycles_dates);
        waitForRows(days, 3);
        View sunday = row(days, 0);
        assertEquals("Sunday", text(sunday, R.id.tv_day_dateList));
        // Tapping a working day expands its list of shifts.
        sunday.findViewById(R.id.cc_item_background).performClick();
        RecyclerView shifts = sunday.findViewById(R.id.recycler_schedule_dateList);
        assertEquals(View.VISIBLE, shifts.getVisibility());
        assertEquals(2, shifts.getAdapter().getItemCount());
        assertEquals("Checkout 4", text(row(shifts, 0), R.id.tv_location_scheduleList));
        assertEquals("08:00 - 12:00", text(row(shifts, 0), R.id.tv_time_scheduleList));
        View monday = row(days, 1);
        assertEquals("2024-05-06", text(monday, R.id.tv_date_dateList));
        // The second day is a day off: its label is shown and the expand arrow is hidden.
        assertEquals(View.VISIBLE, monday.findViewById(R.id.tv_dayOff_dateList).getVisibility());
        assertEquals(View.GONE, monday.findViewById(R.id.iv_down_dateList).getVisibility());
    }

    @Test
    public void adminSwitchShowsAndKeepsTheServerValueAndIsHiddenForOthers() {
        TestSupport.server();
        // Account 1003 is an admin, so the anonymous-post row appears after loading.
        HomeActivity admin = openMore("1003", "Admin#2024");
        View moreView = MoreSupport.more(admin).getView();
        TestSupport.waitFor("the admin row", () -> moreView.findViewById(R.id.Ll_post_admin).getVisibility() == View.VISIBLE);
        SwitchCompat anonymous = moreView.findViewById(R.id.sc_admin_post);
        // The switch starts unchecked, matching the server value.
        assertFalse(anonymous.isChecked());
        // settle lets loading finish, so the hidden evaluation row is a final state, not just a
        // state before loading.
        TestSupport.settle();
        assertEquals("grade 7 is offered no ECE", View.GONE, moreView.findViewById(R.id.btn_morelist_ece).getVisibility());
        // Toggling sends the new value; the toast is the server's answer.
        anonymous.performClick();
        TestSupport.waitFor("the server's answer", () -> "Updated".equals(TestSupport.lastToast()));

        // Logging out and signing in again shows the switch checked, so the value comes back from
        // the server.
        MoreSupport.logout(admin);
        HomeActivity again = openMore("1003", "Admin#2024");
        SwitchCompat kept = MoreSupport.more(again).getView().findViewById(R.id.sc_admin_post);
        TestSupport.waitFor("the kept value", kept::isChecked);

        MoreSupport.logout(again);
        HomeActivity employee = openMore("1001", "Secret#2024");
        View employeeView = MoreSupport.more(employee).getView();
        // Waiting for the evaluation row and then settling makes sure loading is done before the
        // admin row is checked as hidden.
        TestSupport.waitFor("the ECE row", () -> employeeView.findViewById(R.id.btn_morelist_ece).getVisibility() == View.VISIBLE);
        TestSupport.settle();
        assertEquals(View.GONE, employeeView.findViewById(R.id.Ll_post_admin).getVisibility());
    }

    @Test
    public void contactsAndLinksStartTheirIntentsOrSayTheLinkCannotOpen() {
        TestSupport.server();
        HomeActivity home = openMore("1001", "Secret#2024");
        View v = MoreSupport.more(home).getView();
        // With CALL_PHONE granted the call starts at once, instead of going through a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals(Intent.ACTION_CALL + " tel:+15555550100", clicked(v, R.id.iv_call));
        assertEquals(Intent.ACTION_VIEW + " https://wa.me/15555550101", clicked(v, R.id.iv_whatsapp));
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@company.example", clicked(v, R.id.iv_email));
        assertEquals(Intent.ACTION_VIEW + " https://sso.example/Home/Login", clicked(v, R.id.btn_link_oic));
        // The market link is checked separately, because its intent also targets a package.
        v.findViewById(R.id.btn_link_nas).performClick();
        Intent store = TestSupport.nextStarted();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=nas.logicbeanzs.com.mynas&hl=en", store.getDataString());
        assertTrue(clicked(v, R.id.btn_link_ne).endsWith("id=com.successfactors.android&hl=en"));
        assertTrue(clicked(v, R.id.btn_link_hub).startsWith(Intent.ACTION_VIEW + " https://rink.hockeyapp.net/"));
        assertTrue(clicked(v, R.id.btn_link_vox).endsWith("id=com.voxcinemas.voxcinemasdev&hl=en"));
        assertTrue(clicked(v, R.id.btn_link_club).endsWith("id=com.aswat.dravivo"));

        // no app on the device takes the links
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int link : new int[]{R.id.btn_link_oic, R.id.btn_link_nas}) {
            // Reset before each link, so the toast read belongs to that click.
            ShadowToast.reset();
            v.findViewById(link).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Cannot open link!", TestSupport.lastToast());
        }
        // No intent was queued for either link.
        assertNull(TestSupport.nextStarted());
    }

    private static String clicked(View more, int id) {
        // Returns the action and data of the intent the click queued, taken off the queue by
        // nextStarted.
        more.findViewById(id).performClick();
        Intent started = TestSupport.nextStarted();
        return started.getAction() + " " + started.getDataString();
    }

    /** Waits for the view intent the app starts to open a file (passing over other screens started meanwhile). */
    private static Intent waitForView() {
        // One-element holder, so the waitFor lambda can hand back the intent it found.
        Intent[] view = new Intent[1];
        TestSupport.waitFor("the file opened", () -> {
            // Drains queued intents, throws away those that are not views, and stops at the first
            // view intent, leaving later ones queued.
            for (Intent next = TestSupport.nextStarted(); next != null && view[0] == null; next = TestSupport.nextStarted()) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) view[0] = next;
            }
            return view[0] != null;
        });
        return view[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the option-th radio button in a question row, then idles so posted listeners run,
     * such as the one that inserts a linked question.
     */
    private static void choose(RecyclerView questions, int question, int option) {
        ViewGroup group = row(questions, question).findViewById(R.id.rg_question_row_answer);
        ((RadioButton) group.getChildAt(option)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the option-th checkbox in a question row and idles for its listener.
     */
    private static void check(RecyclerView questions, int question, int option) {
        ViewGroup group = row(questions, question).findViewById(R.id.cb_question_row_answer);
        ((CheckBox) group.getChildAt(option)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Finds 8 and 42: a listing opened with no form shows apply once a form is added; a refused form sends what is typed next. */
    @Test
    public void formAddedAfterARefusalSendsTheNewCountryAndTheEmptyListingThenOffersApply() {
        StubServer server = TestSupport.server();
        MoreApi more = server.module(MoreApi.class);
        HomeActivity home = openMore("1001", "Secret#2024");
        ECEApplicationSelectActivity select = start(home, R.id.btn_morelist_ece, ECEApplicationSelectActivity.class);
        // Waiting for the form spinner means the select screen has finished loading before the
        // listing is built.
        TestSupport.waitFor("the application forms", () -> ((Spinner) select.findViewById(R.id.sp_application)).getAdapter() != null);
        // The listing is built with no intent while no form exists; the controller is kept to
        // drive its lifecycle later.
        ActivityController<FormListingActivity> empty = Robolectric.buildActivity(FormListingActivity.class).setup();
        // Checks are tied to the server having answered the listing call once.
        TestSupport.answered(server, "api/listECEForms", 1);
        // With an empty list the apply button is hidden.
        assertEquals(View.GONE, empty.get().findViewById(R.id.bt_apply).getVisibility());

        // Add on the empty listing starts a new evaluation form.
        TestSupport.click(empty.get(), R.id.btn_add);
        ECECarreerEvaluationActivity form = startedScreen(ECECarreerEvaluationActivity.class);
        TestSupport.type(form, R.id.et_position, "Cashier");
        TestSupport.type(form, R.id.et_from, "1/1/2020");
        TestSupport.type(form, R.id.et_to, "31/12/2019");
        ((Spinner) form.findViewById(R.id.sp_country)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.type(form, R.id.et_country, "Oman");
        TestSupport.type(form, R.id.et_store, "Muscat City Centre");
        TestSupport.click(form, R.id.bt_add);
        TestSupport.answered(server, "api/postForm", 1); // refused: From Date is after To Date
        // The refused send stored nothing.
        assertTrue(more.experiences(1).isEmpty());
        // Fields are retyped, so the second send must carry the new country and store, not the
        // refused values.
        TestSupport.type(form, R.id.et_from, "1/1/2017");
        TestSupport.type(form, R.id.et_country, "Qatar");
        TestSupport.type(form, R.id.et_store, "Doha Mall");
        TestSupport.click(form, R.id.bt_add);
        TestSupport.waitFor("the form kept", () -> more.experiences(1).size() == 1);
        assertEquals("Qatar|Doha Mall", more.experiences(1).get(0).get("country").getAsString() + "|"
                + more.experiences(1).get(0).get("store").getAsString());

        // Bringing the listing back to resumed makes it ask the server for forms a second time.
        empty.pause().stop().restart().start().resume(); // back on the listing that opened empty
        TestSupport.answered(server, "api/listECEForms", 2);
        // With one form now stored, apply is shown.
        assertEquals(View.VISIBLE, empty.get().findViewById(R.id.bt_apply).getVisibility());
    }

    /** Find 10: the row of an expanded working day is reused for a day off. */
    @Test
    public void expandedDayRowReusedForADayOffShowsNoSchedule() {
        TestSupport.server();
        HomeActivity home = openMore("1001", "Secret#2024");
        StaffScheduleActivity schedules = start(home, R.id.btn_morelist_staffSchedule, StaffScheduleActivity.class);
        RecyclerView list = schedules.findViewById(R.id.recycler_view_staff_schedule);
        waitForRows(list, 2);
        row(list, 0).findViewById(R.id.cl_staffmainlist).performClick();
        ScheduleDetailsActivity details = startedScreen(ScheduleDetailsActivity.class);
        RecyclerView days = details.findViewById(R.id.recycles_dates);
        waitForRows(days, 3);
        // Holds Sunday's holder, so the same row can be expanded and then rebound.
        RecyclerView.ViewHolder sunday = days.findViewHolderForAdapterPosition(0);
        sunday.itemView.findViewById(R.id.cc_item_background).performClick();
        // The expanded row shows its shift list.
        assertEquals(View.VISIBLE, sunday.itemView.findViewById(R.id.recycler_schedule_dateList).getVisibility());

        days.getAdapter().bindViewHolder(sunday, 1); // as the list does when it reuses the row for Monday
        // After the rebind the row shows the second day's date.
        assertEquals("2024-05-06", text(sunday.itemView, R.id.tv_date_dateList));
        // The shift list left over from Sunday is hidden for the day off.
        assertEquals(View.GONE, sunday.itemView.findViewById(R.id.recycler_schedule_dateList).getVisibility());
        assertEquals(0xff4a4a4a, ((TextView) sunday.itemView.findViewById(R.id.tv_date_dateList)).getCurrentTextColor());
        // The day-off row has no click listener, so it cannot be expanded.
        assertFalse(sunday.itemView.findViewById(R.id.cc_item_background).hasOnClickListeners());
    }

    /** Find 9: the call waits for the permission and is placed once it is granted. */
    @Test
    public void callAskedForThePermissionIsPlacedOnceItIsGranted() {
        TestSupport.server();
        HomeActivity home = openMore("1001", "Secret#2024");
        // CALL_PHONE is denied, so the click must ask for the permission first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        MoreSupport.more(home).getView().findViewById(R.id.iv_call).performClick();
        // Robolectric records the permission request as a started intent with this action; no call
        // intent is queued yet.
        assertEquals("no call yet", "android.content.pm.action.REQUEST_PERMISSIONS", TestSupport.nextStarted().getAction());
        assertNull(TestSupport.nextStarted());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not deliver the request result, so it is passed to home directly; the
        // granted result places the pending call.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_CALL + " tel:+15555550100", call.getAction() + " " + call.getDataString());
    }
}
