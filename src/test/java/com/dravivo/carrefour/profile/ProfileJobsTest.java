/*
 * Robolectric tests of the profile screen, run against a stub server. Each test first builds a
 * fresh server with TestSupport.server(), then signs in, then opens ProfileActivity, either from
 * the dashboard button or directly with an "empRid" extra. That order matters: sign-in needs the
 * server, and the profile reads the signed-in employee. The checks cover three places: the shown
 * views, the server's employee records (read through AuthApi), and the employee AppData stores.
 * The screen loads its data asynchronously, so every check on server answers first waits with
 * waitFor or TestSupport.settle.
 */
package com.dravivo.carrefour.profile;

import static com.dravivo.carrefour.TestSupport.click;
import static com.dravivo.carrefour.TestSupport.lastToast;
import static com.dravivo.carrefour.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.api.AppConfig;
import com.dravivo.carrefour.base.AppInstance;
import com.dravivo.carrefour.chat.ChatDetailActivity;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.ZoomImageDialogFragment;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AuthApi;
import stubserver.StubServer;

/** Issue 9: own profile, picture, bio and mobile, another employee's profile with his relations, contact. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * The Robolectric application. It is the context for files and AppData, and it is cast to
     * AppInstance to read the picture-updated flag the dashboard consumes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Throws if the id is missing or is not a TextView, so a wrong id fails loudly rather than
     * reading an empty text.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The profile screen the dashboard's picture opens. */
    private static ActivityController<HomeActivity> home(Intent homeIntent) {
        // setup() runs create, start and resume. The controller is returned, not the activity, so
        // a test can later pause and resume the dashboard.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        // The profile button exists only once the dashboard's layout has been built, so waiting
        // here keeps openFromDashboard from clicking a view that is not there yet.
        waitFor("the dashboard", () -> c.get().findViewById(R.id.btn_home_profile) != null);
        return c;
    }

    private static ProfileActivity openFromDashboard(HomeActivity home) {
        // The click only records the intent; nothing starts until the activity is built from that
        // very intent below, which keeps its extras.
        click(home, R.id.btn_home_profile);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
    }

    private static ProfileActivity openByRid(int empRid) {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("empRid", empRid)).setup().get();
        // curEmpProfile is filled only when getProfile answers. Until then the views still show
        // whatever the layout holds.
        waitFor("getProfile", () -> p.curEmpProfile != null);
        return p;
    }

    /** Edits the text of the dialog a profile button opens and saves it. */
    private static void editInDialog(ProfileActivity p, int button, int field, String value) {
        click(p, button);
        // getLatestDialog returns the most recently shown dialog, so this must follow the click
        // directly.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, which includes the
        // server call whose toast the tests then wait for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the cropper stand-in started by the picture button, handing it the picked image (null: none). */
    private static void pickPicture(ProfileActivity p, File picked) {
        click(p, R.id.ib_sel_profile_pic);
        // The crop screen is started for a result. Its request code is kept so the final result
        // can be handed back to the profile screen under the same code.
        ShadowActivity.IntentForResult cropStart = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropStart.intent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropStart.intent).setup().get();
        // The crop screen in turn starts a picker for a result. The test plays the picker:
        // RESULT_OK with the file's URI, or with an intent without data when picked is null.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, picked == null ? new Intent() : new Intent().setData(Uri.fromFile(picked)));
        // Robolectric does not route the crop screen's finishing result back by itself, so it is
        // delivered to onActivityResult by hand.
        p.onActivityResult(cropStart.requestCode, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void ownProfileFromTheDashboardShowsTheEmployeeAndZoomsThePicture() {
        StubServer server = TestSupport.server();
        JsonObject amina = server.module(AuthApi.class).record("1001");
        amina.addProperty("profilePic", "profile/1001.png");
        amina.addProperty("picUpdatedOn", 1700000000000L);
        // The picture's bytes are stored under a fixed prefix plus the record's profilePic, the
        // same key scheme the upload test reads back.
        server.putFile("saada/app/profile/1001.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        HomeActivity home = home(TestSupport.signIn("1001", "Secret#2024")).get();
        ProfileActivity p = openFromDashboard(home);

        assertEquals("Amina Haddad", text(p, R.id.tv_profile_name));
        assertEquals("Store Manager", text(p, R.id.tv_profile_desg));
        assertEquals("Operations - Hypermarkets", text(p, R.id.tv_profile_dept));
        assertEquals("Runs the flagship store.", text(p, R.id.tv_bio_detail));
        assertEquals("0501234567", text(p, R.id.tv_mobile));
        // On one's own profile the call and chat buttons are GONE. The colleague test shows them
        // for another employee.
        assertEquals(View.GONE, p.findViewById(R.id.btn_profile_call).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.btn_profile_chat).getVisibility());

        p.findViewById(R.id.iv_profile_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The zoom dialog is a framework fragment, so it is found through getFragmentManager
        // rather than the support manager, under the tag "SAADA".
        ZoomImageDialogFragment zoom = (ZoomImageDialogFragment) p.getFragmentManager().findFragmentByTag("SAADA");
        assertNotNull("zoom dialog", zoom);
        assertEquals(AppConfig.MEDIA_URL + "profile/1001.png", zoom.getArguments().getString("IMAGE_URL"));
        // UPDATED_ON carries picUpdatedOn as a decimal string. This ties the zoomed image to the
        // picture's version.
        assertEquals("1700000000000", zoom.getArguments().getString("UPDATED_ON"));
        assertTrue(zoom.getDialog().isShowing());
    }

    @Test
    public void newPictureIsUploadedStoredAndRefreshesTheOtherTabs() throws Exception {
        StubServer server = TestSupport.server();
        ActivityController<HomeActivity> home = home(TestSupport.signIn("1001", "Secret#2024"));
        ProfileActivity p = openFromDashboard(home.get());
        File picked = new File(app.getCacheDir(), "picked.png");
        // A real 64 by 48 PNG is written, so the compressor gets an image it can decode.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picked);

        pickPicture(p, picked);
        waitFor("updateProfileImage", () -> "Profile picture updated!".equals(lastToast()));
        JsonObject amina = server.module(AuthApi.class).record("1001");
        String path = amina.get("profilePic").getAsString();
        // The upload gets a new name that begins "profile/1001_", so it never reuses the earlier
        // path.
        assertTrue(path, path.startsWith("profile/1001_"));
        byte[] uploaded = server.file("saada/app/" + path);
        // A non-empty upload whose bytes differ from the picked file shows that a processed image
        // went to the server.
        assertTrue("the Compressor's output was sent, not the picked file", uploaded.length > 0
                && !Arrays.equals(Files.readAllBytes(picked.toPath()), uploaded));
        Employee stored = AppData.getEmployee(app);
        assertEquals(path, stored.getProfilePic());
        assertEquals(amina.get("picUpdatedOn").getAsLong(), stored.getPicUpdatedOn());
        assertEquals(path, p.curEmpProfile.getProfilePic());
        // The flag is raised after a successful upload, so other screens know to reload the
        // picture.
        assertTrue(((AppInstance) app).isProfilePicUpdated());

        home.pause().resume();
        // Pausing and resuming the dashboard must clear the flag: the resume consumes it.
        assertTrue("the dashboard took the new picture", !((AppInstance) app).isProfilePicUpdated());

        pickPicture(p, null);
        assertEquals("No image was picked", lastToast());
        // A pick without data only shows a toast. The record keeps the path from the first upload.
        assertEquals(path, server.module(AuthApi.class).record("1001").get("profilePic").getAsString());
    }

    @Test
    public void bioAndMobileAreSavedOnTheServerAndInTheStoredEmployee() {
        StubServer server = TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        // Opening with the stored employee in the "emp" extra needs no server fetch, so the edit
        // buttons can be used at once.
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("emp", AppData.getEmployee(app))).setup().get();

        editInDialog(p, R.id.btn_edit_bio, R.id.et_edit_bio, "Opening the new branch.");
        waitFor("updateBioDescription", () -> "Bio updated!".equals(lastToast()));
        assertEquals("Opening the new branch.", text(p, R.id.tv_bio_detail));
        assertEquals("Opening the new branch.", AppData.getEmployee(app).getBioData());

        editInDialog(p, R.id.btn_edit_phone, R.id.et_edit_phone, "0559876543");
        waitFor("updateMobileNo", () -> "Mobile number updated!".equals(lastToast()));
        assertEquals("0559876543", text(p, R.id.tv_mobile));
        assertEquals("0559876543", AppData.getEmployee(app).getMobileNo());

        JsonObject amina = server.module(AuthApi.class).record("1001");
        assertEquals("Opening the new branch.", amina.get("bioData").getAsString());
        assertEquals("0559876543", amina.get("mobileNo").getAsString());
        // The profile is read anew from the server under record id 1. The checks expect this to be
        // the employee just edited, so they prove the server kept both edits.
        ProfileActivity fresh = openByRid(1);
        assertEquals("Opening the new branch.", text(fresh, R.id.tv_bio_detail));
        assertEquals("0559876543", text(fresh, R.id.tv_mobile));
    }

    @Test
    public void anotherProfileListsHisMappedEmployeesAndEachOpensHisProfile() {
        StubServer server = TestSupport.server();
        TestSupport.signIn("1005", "Nadia#2024");
        ProfileActivity p = openByRid(1);
        assertEquals("Amina Haddad", text(p, R.id.tv_profile_name));
        // Edit controls are INVISIBLE, keeping their space, while the mobile number is GONE.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.ib_sel_profile_pic).getVisibility());
        assertEquals(View.INVISIBLE, p.findViewById(R.id.btn_edit_bio).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.tv_mobile).getVisibility());

        TabLayout tabs = p.findViewById(R.id.profile_tabs);
        assertEquals("Manages", tabs.getTabAt(0).getText().toString());
        assertEquals("Reporting To", tabs.getTabAt(1).getText().toString());
        assertEquals("Colleagues", tabs.getTabAt(2).getText().toString());
        // getDataLoaded() becomes 1 once getMappedEmployees has answered. settle then lets the
        // list lay out its rows.
        waitFor("getMappedEmployees", () -> p.getMappedEmpList().getDataLoaded() == 1);
        TestSupport.settle();
        RecyclerView manages = p.findViewById(R.id.rv_manages);
        // The 2 rows are the employees who report directly to the viewed employee, in the order
        // the server sends them.
        assertEquals(2, manages.getChildCount());
        assertEquals("Omar Farouk", ((TextView) manages.getChildAt(0).findViewById(R.id.tv_profile_list_name)).getText().toString());
        assertEquals("Nadia Saleh", ((TextView) manages.getChildAt(1).findViewById(R.id.tv_profile_list_name)).getText().toString());
        // The reporting list holds exactly one manager, checked again on the second tab below.
        assertEquals(1, p.getMappedEmpList().getReportingList().size());
        // Her colleagues are the rest of her department (other jobs' seeds may add some): none is
        // one she manages, her manager or herself.
        for (Employee c : p.getMappedEmpList().getColleaguesList()) {
            // Each colleague's record must lie in department 2. It must not be the viewed
            // employee, employee 1003, or anyone reporting directly to the viewed employee.
            JsonObject r = server.module(AuthApi.class).record(c.getEmpId());
            assertEquals(c.getEmpName(), 2, r.get("depRid").getAsInt());
            assertFalse(c.getEmpName(), Arrays.asList("1001", "1003").contains(c.getEmpId()) || "1001".equals(r.get("directManagerId").getAsString()));
        }

        // Selecting the second tab shows the reporting list. settle lays it out before its first
        // row is read.
        tabs.getTabAt(1).select();
        TestSupport.settle();
        RecyclerView reporting = p.findViewById(R.id.rv_reporting);
        assertEquals("Layla Nasser", ((TextView) reporting.getChildAt(0).findViewById(R.id.tv_profile_list_name)).getText().toString());
        // Tapping the manager's row starts another ProfileActivity. The test then checks the
        // relation from the other side: the viewed employee appears in that manager's managed
        // list.
        TestSupport.tapRow(reporting, 0);
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ProfileActivity layla = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        assertEquals("HR Director", text(layla, R.id.tv_profile_desg));
        waitFor("Layla's relations", () -> layla.getMappedEmpList().getDataLoaded() == 1);
        assertEquals("Amina Haddad", layla.getMappedEmpList().getManagesList().get(0).getEmpName());
    }

    @Test
    public void colleagueIsCalledMailedAndChattedWithWherePermitted() {
        TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        ProfileActivity p = openByRid(5);
        assertEquals(View.VISIBLE, p.findViewById(R.id.btn_profile_chat).getVisibility());

        click(p, R.id.btn_profile_call);
        // Without the CALL_PHONE grant, the first click only asks for the permission.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(p).getLastRequestedPermission().requestedPermissions);
        p.onRequestPermissionsResult(ProfileActivity.REQUEST_CODE_ASK_CALL_PERMISSION,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please Grant Permission for phone calls", lastToast());
        // After a denial, the only started activity is the permission request itself, and no call
        // follows.
        assertEquals("only the permission request", PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(p).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(p).getNextStartedActivity());
        // Once the permission is granted, the same click starts ACTION_CALL with the employee's
        // number as a tel: URI.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(p, R.id.btn_profile_call);
        Intent call = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0504445566", call.getDataString());

        click(p, R.id.btn_profile_email);
        // The mail intent arrives wrapped in a chooser. The mailto intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getScheme());
        assertEquals("nadia.saleh@example.com", mail.getData().getSchemeSpecificPart());

        click(p, R.id.btn_profile_chat);
        Intent chat = shadowOf(p).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the whole Employee as a serializable extra, not just an id.
        assertEquals("1005", ((Employee) chat.getSerializableExtra("emp")).getEmpId());

        ProfileActivity otherGrade = openByRid(3);
        // For record 3 the chat button is INVISIBLE, while email stays VISIBLE.
        assertEquals(View.INVISIBLE, otherGrade.findViewById(R.id.btn_profile_chat).getVisibility());
        assertEquals(View.VISIBLE, otherGrade.findViewById(R.id.btn_profile_email).getVisibility());
    }
}
