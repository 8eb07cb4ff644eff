/*
 * Shows one employee's profile, taken from the serializable "emp" extra or fetched by the "empRid"
 * extra, then fills the header views and a three-tab pager whose fragments read the shared
 * mappedEmpList. When the profile matches the employee stored in AppData, it offers picture, bio
 * and phone editing, each sent through SaadaAPI; other profiles get call, email and chat actions.
 * A call goes through a CALL_PHONE permission check whose grant comes back in
 * onRequestPermissionsResult. A picked picture returns through onActivityResult, is compressed and
 * uploaded, and the stored employee and the header are refreshed from the response.
 */
package com.dravivo.carrefour.profile;

import com.dravivo.carrefour.api.AppConfig;
import android.Manifest;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.AppInstance;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.chat.ChatDetailActivity;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.MappedEmployees;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.GlideApp;
import com.dravivo.carrefour.util.ZoomImageDialogFragment;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    private ViewPager viewPager;

    public static final int REQUEST_CODE_ASK_CALL_PERMISSION = 1001;
    public static final String EXTRA_EMP_RID = "empRid";

    /**
     * Null until onCreate takes the extra or loadProfile's response arrives; loadViews and
     * everything it wires up assume it is set.
     */
    Employee curEmpProfile;
    ImageView profileImage;
    private ManagesFragment managesFragment;
    private ReportingToFragment reportingToFragment;
    private ColleaguesFragment colleaguesFragment;
    private ProfilePagerAdapter viewPagerAdapter;

    /**
     * Single model shared by the three tab fragments; its lists are appended to, never replaced,
     * and its isLoading and dataLoaded flags decide whether a fragment starts a fetch.
     */
    MappedEmployees mappedEmpList = new MappedEmployees();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        UIHandlers.finishOnSlideRight(this);

        // use the employee passed in the intent, otherwise load by record id
        curEmpProfile = (Employee) getIntent().getSerializableExtra("emp");
        // An employee handed over by a list tap is shown at once with no network call.
        if (curEmpProfile != null) {
            loadViews();
        } else {
            int empRid = getIntent().getIntExtra("empRid", 0);
            // With neither extra, or an empRid of 0, nothing is loaded and the views stay
            // unpopulated.
            if (empRid != 0) {
                loadProfile(empRid);
            }
        }
    }

    // load employee's profile data from remote
    private void loadProfile(int empRid) {
        UIHandlers.showLoading(ProfileActivity.this);
        SaadaAPI.getProfile(ProfileActivity.this, empRid, new IDataResponse<Employee>() {
            @Override
            public void onSuccess(Employee emp) {
                curEmpProfile = emp;
                UIHandlers.hideLoading();
                // A null response only hides the spinner, leaving the screen without data.
                if (curEmpProfile != null) {
                    loadViews();
                }
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(ProfileActivity.this, response.getDescription());
            }
        });
    }

    // populate the views for the profile activity
    public void loadViews() {
        Employee curEmp = AppData.getEmployee(ProfileActivity.this);
        // Matching record ids means the viewer is on their own profile, so editing controls get
        // listeners and contact buttons are hidden.
        if (curEmpProfile.getEmpRid() == curEmp.getEmpRid()) {
            findViewById(R.id.ib_sel_profile_pic).setOnClickListener(this);
            findViewById(R.id.btn_profile_call).setVisibility(View.GONE);
            findViewById(R.id.btn_profile_email).setVisibility(View.GONE);
            findViewById(R.id.btn_profile_chat).setVisibility(View.GONE);
            findViewById(R.id.btn_edit_bio).setOnClickListener(this);
            findViewById(R.id.btn_edit_phone).setOnClickListener(this);
            findViewById(R.id.tv_mobile).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_mobile)).setText(curEmpProfile.getMobileNo() == null ? "" : curEmpProfile.getMobileNo());
        } else {
            findViewById(R.id.ib_sel_profile_pic).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_edit_bio).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_edit_phone).setVisibility(View.GONE);
            findViewById(R.id.btn_profile_call).setOnClickListener(this);
            findViewById(R.id.btn_profile_email).setOnClickListener(this);
            findViewById(R.id.btn_profile_chat).setOnClickListener(this);
            findViewById(R.id.tv_mobile).setVisibility(View.GONE);
        }
        // Chat is only offered when both employees share a grade and the profiled one has
        // STATUS_REGISTERED; anything else makes the button invisible.
        if (!(curEmpProfile.getGrade() == curEmp.getGrade() && curEmpProfile.getStatus() == Employee.STATUS_REGISTERED)) {
            findViewById(R.id.btn_profile_chat).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.btn_profile_back).setOnClickListener(this);

        profileImage = findViewById(R.id.iv_profile_image);
        // The pager, and with it the tab fragments and their fetch, only exists after a profile is
        // known, so getCurEmployeeRid normally finds curEmpProfile set.
        viewPagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.profile_pager);
        viewPager.setAdapter(viewPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.profile_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        ((TextView) findViewById(R.id.tv_profile_name)).setText(curEmpProfile.getEmpName());
        ((TextView) findViewById(R.id.tv_profile_desg)).setText(curEmpProfile.getDesignation());
        ((TextView) findViewById(R.id.tv_profile_dept)).setText(curEmpProfile.getDepartment() + " - " + curEmpProfile.getBusinessUnit());
        ((TextView) findViewById(R.id.tv_bio_detail)).setText(curEmpProfile.getBioData() == null ? "" : curEmpProfile.getBioData());

        setProfilePic();
    }

    // load profile pic for current profile
    private void setProfilePic() {
        if (curEmpProfile.getProfilePic() != null && !"".equals(curEmpProfile.getProfilePic().trim())) {
            // The signature is picUpdatedOn as a string, so a new upload under the same URL gets a
            // new Glide cache key and is fetched again rather than served stale.
            GlideApp.with(ProfileActivity.this).load(AppConfig.MEDIA_URL + curEmpProfile.getProfilePic())
                    .signature(new ObjectKey(curEmpProfile.getPicUpdatedOn() + ""))
                    .circleCrop().into(profileImage);
            // The click listener is only attached when a picture exists; the no_pic placeholder
            // cannot be zoomed.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomImage(AppConfig.MEDIA_URL + curEmpProfile.getProfilePic(), curEmpProfile.getPicUpdatedOn() + "");
                }
            });
        } else {
            GlideApp.with(ProfileActivity.this).load(R.drawable.no_pic).circleCrop().into(profileImage);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_profile_call:
                // Either calls at once when permission is already held or asks for it and finishes
                // in onRequestPermissionsResult.
                checkPermission(REQUEST_CODE_ASK_CALL_PERMISSION);
                break;
            case R.id.btn_profile_email:
                // A mailto URI with ACTION_SENDTO lets the chooser list only apps that handle
                // email.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", curEmpProfile.getEmail(), null));
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                break;
            case R.id.btn_profile_chat:
                startActivity(new Intent(this, ChatDetailActivity.class).putExtra("emp", curEmpProfile));
                break;

            case R.id.btn_profile_back:
                onBackPressed();
                break;

            case R.id.ib_sel_profile_pic:
                // The cropper reports back through onActivityResult with
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
                break;
            case R.id.btn_edit_bio:
                openBioEditDialog();
                break;
            case R.id.btn_edit_phone:
                openPhoneEditDialog();
                break;
        }
    }

    /**
     * Only reachable on the viewer's own profile, so the text is prefilled from the employee
     * stored in AppData rather than from curEmpProfile.
     */
    private void openBioEditDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View editView = inflater.inflate(R.layout.edit_bio, null);
        // Tapping outside the field closes the keyboard; returning false lets the touch continue
        // to the dialog's views.
        editView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIHandlers.hideSoftKeyboard(ProfileActivity.this, v);
                return false;
            }
        });
        dialogBuilder.setView(editView);
        final EditText et_bio = editView.findViewById(R.id.et_edit_bio);
        Employee curEmp = AppData.getEmployee(ProfileActivity.this);
        et_bio.setText(curEmp.getBioData() == null ? "" : curEmp.getBioData());
        dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String bio = et_bio.getText().toString();
                // The text is sent unchanged, even if empty; the screen and stored employee only
                // change once the server replies successfully.
                updateBio(bio);
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Same layout as the bio dialog, editing the stored employee's mobile number and saving
     * through updatePhone.
     */
    private void openPhoneEditDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View editView = inflater.inflate(R.layout.edit_phone, null);
        editView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIHandlers.hideSoftKeyboard(ProfileActivity.this, v);
                return false;
            }
        });
        dialogBuilder.setView(editView);
        final EditText et_phone = editView.findViewById(R.id.et_edit_phone);
        Employee curEmp = AppData.getEmployee(ProfileActivity.this);
        et_phone.setText(curEmp.getMobileNo() == null ? "" : curEmp.getMobileNo());
        dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String mobileNo = et_phone.getText().toString();
                updatePhone(mobileNo);
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Falls back to the "empRid" extra while no profile object exists, and to 0 when that extra is
     * missing too.
     */
    public int getCurEmployeeRid() {
        if (curEmpProfile != null) {
            return curEmpProfile.getEmpRid();
        } else {
            return getIntent().getIntExtra(EXTRA_EMP_RID, 0);
        }
    }

    /**
     * Callers check the model's flags before calling; this method does not check them itself and
     * always starts a request.
     */
    public synchronized void getMappedEmployees(IDataResponse<MappedEmployees> callBack) {

        // Set before the request goes out so a fragment created in the meantime sees a running
        // load and skips its own.
        mappedEmpList.setIsLoading(1);
        UIHandlers.showLoading(ProfileActivity.this);
        SaadaAPI.getMappedEmployees(ProfileActivity.this, getCurEmployeeRid(), new IDataResponse<MappedEmployees>() {
            @Override
            public void onSuccess(MappedEmployees mpList) {
                mappedEmpList.setIsLoading(0);
                UIHandlers.hideLoading();
                if (mpList != null) {
                    // Each non-null list is appended into the existing model list, keeping the
                    // list objects the fragments and adapters already hold.
                    if (mpList.getManagesList() != null) {
                        mappedEmpList.getManagesList().addAll(mpList.getManagesList());
                    }
                    if (mpList.getColleaguesList() != null) {
                        mappedEmpList.getColleaguesList().addAll(mpList.getColleaguesList());
                    }
                    if (mpList.getReportingList() != null) {
                        mappedEmpList.getReportingList().addAll(mpList.getReportingList());
                    }
                }
                // Marked loaded even when mpList is null, so an empty reply stops further fetches;
                // an error leaves dataLoaded at 0 so a later fragment can retry.
                mappedEmpList.setDataLoaded(1);
                if (callBack != null) {
                    callBack.onSuccess(mappedEmpList);
                }
            }

            @Override
            public void onError(APIResponse response) {
                mappedEmpList.setIsLoading(0);
                UIHandlers.hideLoading();
                if (callBack != null) {
                    callBack.onError(response);
                }
            }
        });
    }

    public MappedEmployees getMappedEmpList() {
        return mappedEmpList;
    }

    /**
     * The permission is checked again here because this can run from the permission callback;
     * without it, no call is placed.
     */
    private void callPhone() {
        if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + curEmpProfile.getMobileNo())));
        }
    }

    /**
     * Only REQUEST_CODE_ASK_CALL_PERMISSION triggers an action; any other code is ignored when
     * permission is already granted.
     */
    public void checkPermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
        } else {
            switch (requestCode) {
                case REQUEST_CODE_ASK_CALL_PERMISSION:
                    callPhone();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_CALL_PERMISSION) {
            // Exactly one permission is requested, so anything other than a single granted result
            // counts as refusal and shows a toast.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                UIHandlers.shortToast(ProfileActivity.this, "Please Grant Permission for phone calls");
                return;
            } else {
                if (requestCode == REQUEST_CODE_ASK_CALL_PERMISSION) {
                    callPhone();
                }
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // On success the cropped file is shown right away from its local URI, before any
            // upload.
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                GlideApp.with(ProfileActivity.this).load(resultUri).circleCrop().into(profileImage);
                File oriFile = new File(resultUri.getPath());
                try {
                    // Compressor writes a smaller copy of the crop; if it throws IOException the
                    // original file is uploaded instead after a toast.
                    updateProfilePic(new Compressor(this).compressToFile(oriFile));
                } catch (IOException e) {
                    e.printStackTrace();
                    UIHandlers.shortToast(ProfileActivity.this, "Compression failed - " + e.getMessage());
                    updateProfilePic(oriFile);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                if (error != null) {
                    UIHandlers.shortToast(ProfileActivity.this, error.getMessage());
                }
            }
        }
    }

    /**
     * The server's returned Employee replaces the stored one, so the new picture path and
     * picUpdatedOn come from the response rather than the local file.
     */
    private void updateProfilePic(File imgFile) {
        UIHandlers.showLoading(ProfileActivity.this);
        SaadaAPI.updateProfilePic(ProfileActivity.this, imgFile, new IDataResponse<Employee>() {
            @Override
            public void onSuccess(Employee emp) {
                AppData.storeEmployee(ProfileActivity.this, emp);
                UIHandlers.hideLoading();
                UIHandlers.shortToast(ProfileActivity.this, "Profile picture updated!");
                // Re-reading from AppData makes curEmpProfile and the stored employee the same
                // data; setProfilePic then swaps the local preview for the server copy under the
                // new signature.
                curEmpProfile = AppData.getEmployee(ProfileActivity.this);
                setProfilePic();
                ((AppInstance) getApplicationContext()).setProfilePicUpdated(true);
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(ProfileActivity.this, response.getDescription());
            }
        });
    }

    private void updateBio(String bio) {
        UIHandlers.showLoading(ProfileActivity.this);
        SaadaAPI.updateBio(ProfileActivity.this, bio, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse response) {
                UIHandlers.hideLoading();
                ((TextView) findViewById(R.id.tv_bio_detail)).setText(bio);
                // The stored employee is updated too, so a later bio dialog opens with the saved
                // text.
                Employee curEmp = AppData.getEmployee(ProfileActivity.this);
                curEmp.setBioData(bio);
                AppData.storeEmployee(ProfileActivity.this, curEmp);
                UIHandlers.shortToast(ProfileActivity.this, "Bio updated!");
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(ProfileActivity.this, response.getDescription());
            }
        });
    }

    /**
     * Only the on-screen number changes on success; the number was sent to the server with
     * updateMobileNo.
     */
    private void updatePhone(String mobileNo) {
        UIHandlers.showLoading(ProfileActivity.this);
        SaadaAPI.updateMobileNo(ProfileActivity.this, mobileNo, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse response) {
                UIHandlers.hideLoading();
                ((TextView) findViewById(R.id.tv_mobile)).setText(mobileNo);
                UIHandlers.shortToast(ProfileActivity.this, "Mobile number updated!");
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(ProfileActivity.this, response.getDescription());
            }
        });
    }

    /**
     * Fragments are only known here after the pager adapter created them; any not yet created are
     * skipped and read the filled lists when they are.
     */
    public void notifyModelChangeToAll() {
        if (managesFragment != null) {
            managesFragment.notifyModelChange();
        }
        if (colleaguesFragment != null) {
            colleaguesFragment.notifyModelChange();
        }
        if (reportingToFragment != null) {
            reportingToFragment.notifyModelChange();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Position order is fixed at 0 Manages, 1 Reporting To, 2 Colleagues, and getItem and
     * getPageTitle must keep the same order.
     */
    public class ProfilePagerAdapter extends FragmentPagerAdapter {

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Each created fragment is kept in a field so notifyModelChangeToAll can reach
                    // it.
                    managesFragment = new ManagesFragment();
                    return managesFragment;
                case 1:
                    reportingToFragment = new ReportingToFragment();
                    return reportingToFragment;
                case 2:
                    colleaguesFragment = new ColleaguesFragment();
                    return colleaguesFragment;
            }
            // Unreachable while getCount returns 3, since the pager only asks for positions 0 to
            // 2.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Manages";
                case 1:
                    return "Reporting To";
                case 2:
                    return "Colleagues";
            }
            return "";
        }
    }

    /**
     * Passes the same URL and picUpdatedOn string used for the header image to the zoom dialog
     * through its argument keys.
     */
    private void zoomImage(String imgUrl, String picUpdatedOn) {
        ZoomImageDialogFragment zoomImageDialog = new ZoomImageDialogFragment();
        zoomImageDialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ZoomImageDialogStyle);
        Bundle bundle = new Bundle();
        bundle.putString(ZoomImageDialogFragment.ARGS_IMAGE_URL, imgUrl);
        bundle.putString(ZoomImageDialogFragment.ARGS_UPDATED_ON, picUpdatedOn);
        zoomImageDialog.setArguments(bundle);
        // Uses the framework fragment manager, because ZoomImageDialogFragment is shown with an
        // android.app FragmentTransaction rather than the support one used for the pager.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        zoomImageDialog.show(transaction, "SAADA");
    }

}
