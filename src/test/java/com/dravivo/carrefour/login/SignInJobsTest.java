/*
 * Drives the sign-in flows against the stub server that TestSupport.server() starts. The flows are
 * credential login with remember-me, local and server refusals, first-time activation through the
 * registration screen, password reset with an OTP taken from the server's log, fingerprint login,
 * and logout from the More tab. Each test builds a screen with Robolectric, types and clicks
 * through the TestSupport helpers, and waits with waitFor for asynchronous answers. It then checks
 * the next started intent, the session values kept in AppData and the stub server's stored
 * records. A screen started by another is built from the captured intent, because Robolectric only
 * records starts and never launches them.
 */
package com.dravivo.carrefour.login;

import static com.dravivo.carrefour.TestSupport.click;
import static com.dravivo.carrefour.TestSupport.lastToast;
import static com.dravivo.carrefour.TestSupport.type;
import static com.dravivo.carrefour.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.home.HomeSteps;
import com.dravivo.carrefour.models.BroadcastMessage;
import com.dravivo.carrefour.models.Notification;
import com.dravivo.carrefour.util.AppData;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import stubserver.AuthApi;
import stubserver.StubServer;

/** Issue 3: sign in, first-time activation, password reset with an OTP, fingerprint login, log out. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Application context used for every AppData and SAADADB check; Robolectric gives each test a
     * fresh one, so session values from one test do not reach the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Types the id and password on a new login screen and taps login; the screen is returned. */
    private static LoginActivity submit(String id, String password) {
        // setup() runs create, start and resume, so the fields exist before typing; each call
        // builds a new screen with empty fields unless remember-me refills them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.tv_login_uname, id);
        type(login, R.id.tv_login_pass, password);
        // Returns at once without waiting, because the server answer may come later; callers wait
        // for the toast or the next screen themselves.
        click(login, R.id.btn_login);
        return login;
    }

    private static Intent nextOf(Activity a) {
        // peekNextStartedActivity leaves the intent queued, and getNextStartedActivity then
        // removes it, so the caller receives the same intent that ended the wait.
        waitFor("the next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void toast(String text) {
        // Polls until the most recent toast has exactly this text; the quoted text only names the
        // wait.
        waitFor("toast \"" + text + "\"", () -> text.equals(lastToast()));
    }

    /**
     * Reads the stub server's stored account for an id, so tests check what the app actually sent
     * rather than what it displayed.
     */
    private static JsonObject record(StubServer server, String id) {
        return server.module(AuthApi.class).record(id);
    }

    /** Picks the date of birth through the date dialog and fills the password fields. */
    private static void fillRegistration(RegistrationActivity reg, String pass, String confirm) {
        click(reg, R.id.et_reg_dob);
        // The click on the date field opens a DatePickerDialog, which is the latest shown dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is the fifth month: the field later shows it as
        // 05, and the server keeps it unpadded as 5.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date-set callback, so the date field is filled before
        // the password fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(reg, R.id.et_reg_pass, pass);
        type(reg, R.id.et_reg_conf_pass, confirm);
    }

    @Test
    public void logInWithEmailStoresTheSessionAndRememberMeRefillsTheForm() {
        StubServer server = TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.tv_login_uname, "amina.haddad@example.com");
        type(login, R.id.tv_login_pass, "Secret#2024");
        ((CheckBox) login.findViewById(R.id.cb_remember)).setChecked(true);
        // Remember-me is checked before login, so the credentials are kept for the refill check at
        // the end of the test.
        click(login, R.id.btn_login);
        // The login screen finishes itself only after sign-in succeeds and the home screen has
        // been started.
        waitFor("sign-in", login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppData.isLoggedIn(app));
        assertEquals("1001", AppData.getEmployee(app).getEmpId());
        assertEquals("EMPLOYEE", AppData.get(app, "systemRole"));
        // The token only has to be non-empty here; the update call below proves that the server
        // accepts it.
        assertFalse(AppData.get(app, AppData.X_AUTH_TOKEN).isEmpty());

        // An authenticated call carries the header token: the server applies it to Amina.
        boolean[] done = new boolean[1];
        // The one-element array lets the anonymous callback set a flag that the waitFor lambda
        // reads, because captured locals must be effectively final. onError throws so that a
        // rejected token fails the test.
        SaadaAPI.updateBio(app, "Token check", new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse response) {
                done[0] = true;
            }

            @Override
            public void onError(APIResponse response) {
                throw new AssertionError(response.getDescription());
            }
        });
        waitFor("updateBioDescription", () -> done[0]);
        assertEquals("Token check", record(server, "1001").get("bioData").getAsString());

        // Only the logged-in flag is cleared, so the remembered id and password survive, and the
        // new login screen must prefill both fields and the checkbox.
        AppData.setLoggedIn(app, false);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("amina.haddad@example.com", ((EditText) again.findViewById(R.id.tv_login_uname)).getText().toString());
        assertEquals("Secret#2024", ((EditText) again.findViewById(R.id.tv_login_pass)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_remember)).isChecked());
    }

    @Test
    public void loginMistakesAreToldAndNothingOpens() {
        TestSupport.server();
        // An empty id is refused on the device before any server call, so the toast is already
        // there and is read without waiting.
        LoginActivity login = submit("", "x");
        assertEquals("Enter valid Employee Id or Email", lastToast());
        // An empty password is refused the same way, after the id check has passed.
        login = submit("1001", "");
        assertEquals("Enter password", lastToast());
        // The server answers 401: preLogin follows, and the employee is registered, so no activation.
        login = submit("1001", "wrong-password");
        // This toast comes after server round trips, so it is waited for instead of read at once.
        toast("Wrong credentials");
        assertFalse(login.isFinishing());
        // No queued intent means that neither the home screen nor the registration screen was
        // opened.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Any other refusal shows the server's own words.
        login = submit("1004", "Samir#2024");
        toast("Your account is not active!");
        assertFalse(AppData.isLoggedIn(app));
    }

    @Test
    public void firstLoginWithTheIdActivatesTheAccountAndTheNewPasswordWorks() {
        StubServer server = TestSupport.server();
        // An account that is not yet activated, signed in with its own id as the password, is sent
        // to the registration screen instead of home.
        Intent next = nextOf(submit("1002", "1002"));
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is passed on, so the registration screen gets the employee's
        // details, such as the prefilled mobile number asserted next.
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        assertEquals("0507654321", ((EditText) reg.findViewById(R.id.et_reg_mob)).getText().toString());

        // A five-character password fails the eight-character minimum, which is checked before the
        // match rule.
        fillRegistration(reg, "short", "short");
        assertEquals("17/05/1990", ((TextView) reg.findViewById(R.id.et_reg_dob)).getText().toString());
        click(reg, R.id.btn_reg_login);
        assertEquals("Password should not be less than 8 characters!", lastToast());
        // The two passwords differ in one character, so only the match rule can fail.
        fillRegistration(reg, "Omar#2025", "Omar#2026");
        click(reg, R.id.btn_reg_login);
        assertEquals("Passwords should match!", lastToast());
        // Status still 1 shows that neither refused attempt reached the server; after the
        // successful registration the session reports status 2.
        assertEquals(1, record(server, "1002").get("status").getAsInt());

        fillRegistration(reg, "Omar#2025", "Omar#2025");
        // The mobile number is edited, so the server must store the new number, not the prefilled
        // one.
        type(reg, R.id.et_reg_mob, "0551112222");
        click(reg, R.id.btn_reg_login);
        waitFor("register and login", reg::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppData.isLoggedIn(app));
        assertEquals(2, AppData.getEmployee(app).getStatus());
        JsonObject omar = record(server, "1002");
        assertEquals("0551112222", omar.get("mobileNo").getAsString());
        // The server keeps the picked date as year-month-day without zero padding.
        assertEquals("1990-5-17", omar.get("dob").getAsString());

        // Clearing the stored login makes the next login screen start signed out, without
        // remembered values.
        AppData.clearLoginDetails(app);
        // After activation the id no longer works as a password.
        submit("1002", "1002");
        toast("Wrong credentials");
        assertEquals(HomeActivity.class.getName(), TestSupport.signIn("1002", "Omar#2025").getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetWithTheOtpFromTheSms() {
        StubServer server = TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Forgot-password uses whatever id is in the username field; no password is needed.
        type(login, R.id.tv_login_uname, "1001");
        click(login, R.id.btn_forgot);
        Intent next = nextOf(login);
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        // The reset screen masks the stored mobile number, leaving only its last four digits
        // readable.
        assertEquals("******4567", ((TextView) forgot.findViewById(R.id.fp_number)).getText().toString());
        click(forgot, R.id.btn_fp_confirm);
        // The reset screen finishes after the server confirms, and starts registration with the
        // OTP extra set to true.
        waitFor("forgotPassword", forgot::isFinishing);
        assertEquals("An OTP has been sent to your mobile number", lastToast());
        next = shadowOf(forgot).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("OTP", false));
        // The stub server logs the SMS it would send; the newest log entry is the OTP message.
        List<String> log = server.log();
        String sms = log.get(log.size() - 1);
        // Takes the six characters that follow "OTP "; for example, "... OTP 123456 ..." gives
        // 123456.
        String otp = sms.substring(sms.indexOf("OTP ") + 4, sms.indexOf("OTP ") + 10);

        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        // With the OTP extra the OTP row is shown, and the mobile number is locked.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.rl_otp).getVisibility());
        assertFalse(reg.findViewById(R.id.et_reg_mob).isEnabled());
        fillRegistration(reg, "Renewed#2025", "Renewed#2025");
        click(reg, R.id.btn_reg_login);
        // An empty OTP is refused on the device, so the toast is read at once.
        assertEquals("Enter OTP", lastToast());
        // Picks a six-digit value that is sure to differ from the real OTP, so the server must
        // refuse it.
        type(reg, R.id.et_reg_otp, otp.equals("000000") ? "111111" : "000000");
        click(reg, R.id.btn_reg_login);
        // The server's refusal of a wrong OTP appears as a generic message.
        toast("Unable to process your request!");
        // The stored password is unchanged after the refused attempt.
        assertEquals("Secret#2024", record(server, "1001").get("password").getAsString());
        type(reg, R.id.et_reg_otp, otp);
        click(reg, R.id.btn_reg_login);
        waitFor("register and login", reg::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

        AppData.clearLoginDetails(app);
        // The old password is refused once the reset has gone through.
        submit("1001", "Secret#2024");
        toast("Wrong credentials");
        assertEquals(HomeActivity.class.getName(), TestSupport.signIn("1001", "Renewed#2025").getComponent().getClassName());

        AppData.clearLoginDetails(app);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An account the server reports as not active cannot reset: a toast appears and no screen
        // opens.
        type(login, R.id.tv_login_uname, "1004");
        click(login, R.id.btn_forgot);
        toast("Your account is not active!");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedCredentialLogsInWithAMatchingFingerprint() {
        TestSupport.server();
        // Signs in once, so a stored credential exists for fingerprint login, then clears the
        // session.
        TestSupport.signIn("1001", "Secret#2024");
        AppData.clearLoginDetails(app);
        LoginActivity plain = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without sensor setup the fingerprint hint stays invisible.
        assertEquals("no finger enrolled", View.INVISIBLE, plain.findViewById(R.id.tv_fingerprint).getVisibility());

        // Hardware, an enrolled fingerprint, a secure lock screen and the permission are all set
        // before the next screen is built, so that screen shows the fingerprint hint.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_fingerprint).getVisibility());
        // A failed match only toasts and keeps the login screen open.
        sensor.authenticationFails();
        assertEquals("Invalid FingerPrint", lastToast());
        assertFalse(login.isFinishing());
        // A successful match signs in with the stored credential and opens home for the same
        // employee.
        sensor.authenticationSucceeds();
        waitFor("fingerprint login", login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppData.isLoggedIn(app));
        assertEquals("1001", AppData.getEmployee(app).getEmpId());
    }

    @Test
    public void logoutClearsTheSessionAndLocalMessagesAndHomeThenSendsToLogin() throws Exception {
        TestSupport.server();
        // signIn returns the intent that starts home, which HomeSteps.enter then uses.
        Intent homeIntent = TestSupport.signIn("1001", "Secret#2024");
        // Seeds a local broadcast message, a notification and the fetch timestamp, so that wiping
        // them on logout can be checked.
        SAADADB.storeBroadcastMessages(app, Collections.singletonList(new BroadcastMessage(7, "Hello", "2024-01-01 10:00:00", 0, "")));
        SAADADB.storeNotifications(app, Collections.singletonList(new Notification(9, "liked", "", 3, 1, 5, "Nadia", "2024-01-01 10:00:00", 0, "Nadia", 0)));
        AppData.save(app, "BM_FETCH_DATE_TIME", "2024-01-01 10:00:00");

        // The first tab comes with the configuration's answer; More is chosen after it, as a person would.
        HomeActivity home = HomeSteps.enter(homeIntent);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_more);
        // settle lets the More tab's content load before its logout row is clicked.
        TestSupport.settle();
        click(home, R.id.btn_morelist_logout);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Both flags together make login the start of a new task, with the old back stack cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(home.isFinishing());
        assertFalse(AppData.isLoggedIn(app));
        assertNull(AppData.getEmployee(app));
        // After logout, AppData.get gives an empty string for the cleared token and fetch time.
        assertEquals("", AppData.get(app, AppData.X_AUTH_TOKEN));
        assertTrue(SAADADB.getMessages(app).isEmpty());
        assertTrue(SAADADB.getNotifications(app, 1).isEmpty());
        assertEquals("", AppData.get(app, "BM_FETCH_DATE_TIME"));

        // Home built with no session finishes at once and sends the user to login.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
