/*
 * Builds the "more" menu screen: it inflates the layout, gives almost every button and icon one
 * shared click handler, loads the profile picture with Glide, and asks the server whether to show
 * the admin-post switch row and the ECE button. onClick dispatches on the view id to in-app
 * screens, to external links, or to a phone call that first requests the call permission on newer
 * Android versions. Each onResume refreshes the notification icon and re-checks ECE visibility.
 * Switch changes are sent to the server, and the listener is detached while the server's own value
 * is applied.
 */
package com.dravivo.carrefour.home;

import com.dravivo.carrefour.api.AppConfig;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.signature.ObjectKey;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.benefits.BenefitsActivity;
import com.dravivo.carrefour.db.DBAccessException;
import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.login.LoginActivity;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.GetAdminPostResponse;
import com.dravivo.carrefour.models.More_ECE_Response;
import com.dravivo.carrefour.notification.NotificationsActivity;
import com.dravivo.carrefour.profile.ProfileActivity;
import com.dravivo.carrefour.survey.SurveyListActivity;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.ConstantVariable;
import com.dravivo.carrefour.util.GlideApp;
import com.dravivo.carrefour.vacancy.VacanciesActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Objects;

public class MoreFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * notif is the notification button, whose image setNotificationIcon swaps between a plain icon
     * and a layered one.
     */
    private ImageButton ibProfile, notif;
    ImageView iv_whatsapp;
    SwitchCompat sc_admin_post;
    /**
     * Hidden or shown only by the outcome of getadminPost.
     */
    LinearLayout Ll_post_admin;
    Button btn_morelist_ece;
    Button btn_morelist_staffSchedule;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up before setProfilePic and getadminPost run, because those calls
        // and their callbacks write to ibProfile, sc_admin_post and Ll_post_admin.
        View v = inflater.inflate(R.layout.fragment_more, container, false);
        notif = v.findViewById(R.id.btn_more_notification);
        v.findViewById(R.id.btn_more_notification).setOnClickListener(this);
        ibProfile = v.findViewById(R.id.btn_more_profile);
        iv_whatsapp = v.findViewById(R.id.iv_whatsapp);
        sc_admin_post = v.findViewById(R.id.sc_admin_post);
        // Attached here and briefly removed by getadminPost while it applies the server value, so
        // only user toggles reach onCheckedChanged.
        sc_admin_post.setOnCheckedChangeListener(this);
        Ll_post_admin = v.findViewById(R.id.Ll_post_admin);
        btn_morelist_ece = v.findViewById(R.id.btn_morelist_ece);
        btn_morelist_staffSchedule = v.findViewById(R.id.btn_morelist_staffSchedule);
        v.findViewById(R.id.btn_more_profile).setOnClickListener(this);
        v.findViewById(R.id.btn_morelist_ece).setOnClickListener(this);
        v.findViewById(R.id.btn_morelist_staffSchedule).setOnClickListener(this);
        v.findViewById(R.id.btn_morelist_profile).setOnClickListener(this);
        v.findViewById(R.id.btn_morelist_survey).setOnClickListener(this);
        v.findViewById(R.id.btn_morelist_vacancies).setOnClickListener(this);
        v.findViewById(R.id.btn_morelist_benefits).setOnClickListener(this);
        v.findViewById(R.id.btn_morelist_logout).setOnClickListener(this);
        v.findViewById(R.id.iv_call).setOnClickListener(this);
        v.findViewById(R.id.btn_link_oic).setOnClickListener(this);
        v.findViewById(R.id.btn_link_nas).setOnClickListener(this);
        v.findViewById(R.id.btn_link_ne).setOnClickListener(this);
        v.findViewById(R.id.btn_link_hub).setOnClickListener(this);
        v.findViewById(R.id.btn_link_vox).setOnClickListener(this);
        v.findViewById(R.id.btn_link_club).setOnClickListener(this);
        v.findViewById(R.id.iv_whatsapp).setOnClickListener(this);
        v.findViewById(R.id.iv_email).setOnClickListener(this);
        setProfilePic();

        // Runs each time the view is created, so recreating the view fetches the switch state
        // again and shows the loading indicator.
        getadminPost();


        return v;
    }

    /**
     * Picks the remote picture only when the stored file name is non-null and not blank; otherwise
     * the placeholder drawable is loaded, still circle-cropped.
     */
    public void setProfilePic() {
        Employee employee = AppData.getEmployee(getActivity());
        if (employee.getProfilePic() != null && !"".equals(employee.getProfilePic().trim())) {
            // The signature built from picUpdatedOn becomes part of Glide's cache key, so when
            // that stamp changes a new picture saved under the same file name is fetched again
            // instead of being served from cache.
            GlideApp.with(this)
                    .load(AppConfig.MEDIA_URL + employee.getProfilePic())
                    .signature(new ObjectKey("" + employee.getPicUpdatedOn()))
                    .circleCrop()
                    .into(ibProfile);
        } else {
            GlideApp.with(this)
                    .load(R.drawable.no_pic)
                    .circleCrop()
                    .into(ibProfile);
        }
    }


    @Override
    public void onClick(View v) {
        // Both profile ids fall through to one case; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.btn_more_profile:
            case R.id.btn_morelist_profile:
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                // The current employee travels as the "emp" extra, so Employee must be a type
                // putExtra accepts.
                intent.putExtra("emp", AppData.getEmployee(getActivity()));
                startActivity(intent);
                break;
            case R.id.btn_more_notification:
                startActivity(new Intent(getActivity(), NotificationsActivity.class));
                break;
            case R.id.btn_morelist_vacancies:
                startActivity(new Intent(getActivity(), VacanciesActivity.class));
                break;
            case R.id.btn_morelist_benefits:
                startActivity(new Intent(getActivity(), BenefitsActivity.class));
                break;
            case R.id.btn_morelist_survey:
                startActivity(new Intent(getActivity(), SurveyListActivity.class));
                break;
            case R.id.btn_morelist_logout:
                // Clears the stored login and the local broadcast and notification tables, then
                // starts login with CLEAR_TASK | NEW_TASK. That clears the existing activities
                // from the task, so Back cannot return to signed-in screens. requireNonNull throws
                // if the fragment is no longer attached.
                AppData.clearLoginDetails(getActivity());
                SAADADB.clearBroadcast(getActivity());
                SAADADB.clearNotification(getActivity());
                startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                Objects.requireNonNull(getActivity()).finish();
                break;
            case R.id.btn_morelist_ece:
                ConstantVariable.success_bak = false;
                startActivity(new Intent(getActivity(), ECEApplicationSelectActivity.class));
                break;
            case R.id.btn_morelist_staffSchedule:
                startActivity(new Intent(getActivity(), StaffScheduleActivity.class));
                break;
            case R.id.iv_call:
                // May only ask for the permission; the call then happens from
                // onRequestPermissionsResult.
                callPhoneNumber();
                break;
            case R.id.iv_whatsapp:
                Uri uri = Uri.parse("https://wa.me/15555550101");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));

                break;
            case R.id.iv_email:
                // ACTION_SENDTO with a mailto URI resolves only to apps that handle email
                // addresses; if none is installed the exception is swallowed and nothing is shown.
                Intent intent1 = new Intent(Intent.ACTION_SENDTO);

                intent1.setData(Uri.parse("mailto:support@company.example"));

                try {
                    startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                }
                break;
            case R.id.btn_link_oic:
                try {
                    // Any failure to start the view, such as no app handling the URL, ends in a
                    // short "Cannot open link!" toast.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(ConstantVariable.Oic_url)));
                } catch (Throwable ignored) {
                    UIHandlers.shortToast(getActivity(), "Cannot open link!");
                }

                break;
            case R.id.btn_link_nas:
                // Two attempts. The first pins the Play Store package, so resolution fails and
                // throws if that app is missing. The second sends the same web URL to any handler,
                // such as a browser. Only if both fail does the toast appear.
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                try {
                    intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=nas.logicbeanzs.com.mynas&hl=en"));
                    intent2.setPackage("com.android.vending");
                    startActivity(intent2);
                } catch (Throwable ignored) {
                    // Play Store not available, fall back to any browser
                    try {
                        Intent intent3 = new Intent(Intent.ACTION_VIEW);
                        intent3.setData(Uri.parse("https://play.google.com/store/apps/details?id=nas.logicbeanzs.com.mynas&hl=en"));
                        startActivity(intent3);
                    } catch (Throwable ignored1) {
                        UIHandlers.shortToast(getActivity(), "Cannot open link!");

                    }
                }

                break;
            case R.id.btn_link_ne:
                // Same two-step Play Store then any-handler fallback as the previous case.
                Intent intent3 = new Intent(Intent.ACTION_VIEW);
                try {
                    intent3.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.successfactors.android&hl=en"));
                    intent3.setPackage("com.android.vending");
                    startActivity(intent3);
                } catch (Throwable ignored) {
                    try {
                        Intent intent4 = new Intent(Intent.ACTION_VIEW);
                        intent4.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.successfactors.android&hl=en"));
                        startActivity(intent4);
                    } catch (Throwable ignored1) {
                        UIHandlers.shortToast(getActivity(), "Cannot open link!");
                    }
                }

                break;
            case R.id.btn_link_hub:
                // Single attempt with no package pinned, so any app that handles the URL may open
                // it.
                try {
                    Intent intent4 = new Intent(Intent.ACTION_VIEW);
                    intent4.setData(Uri.parse("https://rink.hockeyapp.net/apps/YOUR_HOCKEYAPP_APP_ID"));
                    startActivity(intent4);
                } catch (Throwable ignored) {
                    UIHandlers.shortToast(getActivity(), "Cannot open link!");
                }
                break;
            case R.id.btn_link_vox:
                // Same Play Store first, any-handler second pattern.
                Intent intent5 = new Intent(Intent.ACTION_VIEW);
                try {
                    intent5.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.voxcinemas.voxcinemasdev&hl=en"));
                    intent5.setPackage("com.android.vending");
                    startActivity(intent5);
                } catch (Throwable ignored) {
                    try {
                        Intent intent6 = new Intent(Intent.ACTION_VIEW);
                        intent6.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.voxcinemas.voxcinemasdev&hl=en"));
                        startActivity(intent6);
                    } catch (Throwable ignored1) {
                        UIHandlers.shortToast(getActivity(), "Cannot open link!");

                    }
                }

                break;
            case R.id.btn_link_club:
                // Same two-step fallback, with a listing URL that carries no language parameter.
                Intent intent7 = new Intent(Intent.ACTION_VIEW);
                try {
                    intent7.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.aswat.dravivo"));
                    intent7.setPackage("com.android.vending");
                    startActivity(intent7);
                } catch (Throwable ignored) {
                    try {
                        Intent intent8 = new Intent(Intent.ACTION_VIEW);
                        intent8.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.aswat.dravivo"));
                        startActivity(intent8);
                    } catch (Throwable ignored1) {
                        UIHandlers.shortToast(getActivity(), "Cannot open link!");
                    }
                }

                break;

        }
    }

    /**
     * Request code shared by requestPermissions in callPhoneNumber and the check in
     * onRequestPermissionsResult; the two must stay equal.
     */
    private static final int REQUEST_PHONE_CALL = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only index 0 is read because a single permission is requested. An empty result, as when
        // the request is interrupted, or a denial does nothing. A grant calls callPhoneNumber
        // again, which now passes the check and dials.
        if (requestCode == REQUEST_PHONE_CALL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhoneNumber();
            }
        }
    }

    public void callPhoneNumber() {
        try {
            // Above API 22, CALL_PHONE is granted at runtime and must be checked. On older
            // versions it is granted at install time, so the call starts directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Asked through the fragment, so the answer comes back to this fragment.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
                    return;
                }

                // ACTION_CALL dials immediately without the dialer's confirmation step, which is
                // why it needs CALL_PHONE.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:+15555550100"));
                startActivity(callIntent);
            } else {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:+15555550100"));
                startActivity(callIntent);
            }

        } catch (Exception ex) {
            // A failing launch, such as a security error or no handling activity, is only logged.
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Runs on first display and on every return from a launched screen, so the badge and ECE
        // button reflect changes made there.
        super.onResume();
        setNotificationIcon();
    }

    public void setNotificationIcon() {
        // Skipped when the fragment is detached, because the lookups below need an activity
        // context.
        if (getActivity() != null) {
            try {
                // Sends an asynchronous request before the database check, so it goes out even if
                // that check throws.
                getECE();
                // Either source reporting new notifications selects the layered icon. If the
                // database read throws DBAccessException, the icon keeps its current image.
                if (SAADADB.hasNewNotifications(getActivity()) || AppData.hasNewNotifications(getActivity())) {
                    notif.setImageResource(R.drawable.icon_notification_layer);
                } else {
                    notif.setImageResource(R.drawable.icon_notification);
                }

            } catch (DBAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.sc_admin_post) {
            // The new value goes to the server at once. The toast shows "true" or "false" before
            // the server answers, and the switch is not reverted if the update fails.
            updateAdminPost(isChecked);
            Toast.makeText(getActivity(), String.valueOf(isChecked), Toast.LENGTH_SHORT).show();
        }


    }

    private void getadminPost() {
        UIHandlers.showLoading(getActivity());
        SaadaAPI.getAdminPost(getActivity(), new IDataResponse<GetAdminPostResponse>() {
            @Override
            public void onSuccess(GetAdminPostResponse getAdminPostResponse) {
                UIHandlers.hideLoading();
                Log.e("AdminPost",new Gson().toJson(getAdminPostResponse));
                // The row appears only after a successful fetch; on error it is hidden.
                Ll_post_admin.setVisibility(View.VISIBLE);

                // The listener is off while the server's value is shown, so it is not sent back.
                sc_admin_post.setOnCheckedChangeListener(null);
                // The server's boolean sets the switch while no listener is attached, so
                // setChecked does not trigger updateAdminPost.
                sc_admin_post.setChecked(getAdminPostResponse.getData().getAdminAnonymous());
                sc_admin_post.setOnCheckedChangeListener(MoreFragment.this);

            }

            @Override
            public void onError(APIResponse data) {
                UIHandlers.hideLoading();
                Ll_post_admin.setVisibility(View.GONE);
                UIHandlers.shortToast(getActivity(), data.getDescription());
            }
        });
    }

    /**
     * The server's boolean decides whether the ECE entry is offered. Any error hides the button as
     * well as showing the server's description.
     */
    private void getECE() {
        UIHandlers.showLoading(getActivity());
        SaadaAPI.getMoreECE(getActivity(), new IDataResponse<More_ECE_Response>() {
            @Override
            public void onSuccess(More_ECE_Response response) {
                UIHandlers.hideLoading();
                Log.e("GEtECE",new Gson().toJson(response));
                if(response.getData()){
                    btn_morelist_ece.setVisibility(View.VISIBLE);
                }else{
                    btn_morelist_ece.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(APIResponse data) {
                UIHandlers.hideLoading();

                UIHandlers.shortToast(getActivity(), data.getDescription());
                btn_morelist_ece.setVisibility(View.GONE);

            }
        });
    }

    private void updateAdminPost(Boolean adminAnonymous) {
        UIHandlers.showLoading(getActivity());
        // Both outcomes hide the loading indicator and toast the server's description; nothing
        // else on screen changes.
        SaadaAPI.update_admin_post(getActivity(), adminAnonymous, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse response) {
                UIHandlers.hideLoading();

                UIHandlers.shortToast(getActivity(), response.getDescription());
            }

            @Override
            public void onError(APIResponse data) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(getActivity(), data.getDescription());

            }
        });
    }

    private void Logout_Api() {

        // The device id is read from stored app data under "DEVICE_ID" and sent with the logout
        // request.
        String deviceId = AppData.get(getActivity(), "DEVICE_ID");
        UIHandlers.showLoading(getActivity());
        SaadaAPI.logout(getActivity(), deviceId, new IDataResponse<APIResponse>() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        // Only a non-null response signs out: local login, broadcast and
                        // notification data are cleared, and the Firebase instance id is deleted
                        // so this install's push token is dropped. Login then restarts as a fresh
                        // task. A null response only hides the loading indicator, and the user
                        // stays signed in.
                        if (response != null) {
                            UIHandlers.shortToast(getActivity(), response.getDescription());
                            UIHandlers.hideLoading();
                            AppData.clearLoginDetails(getActivity());
                            SAADADB.clearBroadcast(getActivity());
                            SAADADB.clearNotification(getActivity());
                            try {
                                FirebaseInstanceId.getInstance().deleteInstanceId();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                            getActivity().finish();
                        } else {
                            UIHandlers.hideLoading();
                        }

                    }

                    @Override
                    public void onError(APIResponse data) {
                        UIHandlers.hideLoading();
                        UIHandlers.shortToast(getActivity(), data.getDescription());

                    }
                }
        );
    }

}
