/*
 * Handles sign-in in three ways: typed credentials sent to SaadaAPI.login, a fingerprint match
 * that replays the stored authorization through login, and a forgot-password lookup. A user who is
 * already logged in goes straight to HomeActivity. A 401 from login triggers preLogin, which lets
 * an employee with STATUS_ACTIVE whose employee id equals the typed password continue to
 * RegistrationActivity. Fingerprint listening starts in onResume only when the sensor check and a
 * stored credential allow it. It is cancelled in onPause or before the screen leaves for
 * registration.
 */
package com.dravivo.carrefour.login;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.BaseActivity;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.FingerPrintUtil;
import com.dravivo.carrefour.util.SecurityUtil;

import java.net.HttpURLConnection;

/**
 * Receives fingerprint outcomes through the FingerprintHelperListener callbacks at the end of the
 * class.
 */
public class LoginActivity extends BaseActivity implements FingerprintHelper.FingerprintHelperListener {

    private final String TAG = "SAADA : Login";
    /**
     * Created in onResume only when fingerprint login is possible and null until then, which is
     * why each cancel call checks it.
     */
    private FingerprintHelper fingerprintHelper;
    private FingerprintManager fingerprintManager;
    private TextView fingerprintText;
    private CheckBox remember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        super.setupUI(getWindow().getDecorView().getRootView());
        // Returning early skips wiring the listeners, since the activity is finishing anyway.
        if (AppData.isLoggedIn(this)) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
            return;
        }

        fingerprintText = findViewById(R.id.tv_fingerprint);
        // Hidden until onResume finds fingerprint login available; INVISIBLE keeps its space in
        // the layout.
        fingerprintText.setVisibility(View.INVISIBLE);

        remember = findViewById(R.id.cb_remember);

        // Prefills the checkbox and both fields from the remembered values; when remember was off,
        // setRemember stored empty strings, so the fields start empty.
        remember.setChecked(AppData.getRememberFlag(this));
        ((EditText) findViewById(R.id.tv_login_uname)).setText(AppData.getRememberName(this));
        ((EditText) findViewById(R.id.tv_login_pass)).setText(AppData.getRememberPass(this));

        findViewById(R.id.btn_login).setOnClickListener(view -> {
            String loginID = ((EditText) findViewById(R.id.tv_login_uname)).getText().toString();
            String password = ((EditText) findViewById(R.id.tv_login_pass)).getText().toString();

            // Comparing with an empty string only tests for emptiness, so an id made only of
            // spaces passes here, unlike the trimmed check in the forgot handler.
            if (loginID.equalsIgnoreCase("")) {
                UIHandlers.shortToast(LoginActivity.this, "Enter valid Employee Id or Email");
                return;
            }

            if (password.equalsIgnoreCase("")) {
                UIHandlers.shortToast(LoginActivity.this, "Enter password");
                return;
            }
            // The loading indicator shown here is hidden on every callback path below, including
            // both outcomes of the preLogin fallback.
            UIHandlers.showLoading(LoginActivity.this);
            SaadaAPI.login(LoginActivity.this, SecurityUtil.getAuthorizationBase64(loginID, password), new IDataResponse<Employee>() {
                @Override
                public void onSuccess(Employee response) {
                    Log.e("Status", String.valueOf(response.getStatus()));
                    UIHandlers.hideLoading();
                    // Stores the logged-in flag, the employee and its systemRole before leaving,
                    // so the next launch skips this screen through isLoggedIn.
                    AppData.setLoggedIn(LoginActivity.this, true);
                    AppData.storeEmployee(LoginActivity.this, response);
                    AppData.save(LoginActivity.this, "systemRole", response.getSystemRole());
                    // With remember on, the typed id and password are saved; with it off, any
                    // earlier values are overwritten with empty strings and false.
                    if (remember.isChecked())
                        AppData.setRemember(LoginActivity.this, loginID, password, true);
                    else AppData.setRemember(LoginActivity.this, "", "", false);
                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                    finish();
                }

                @Override
                public void onError(APIResponse response) {
                    // Only a 401 falls through to preLogin, which looks the account up by the
                    // typed id alone; any other error just shows its description.
                    if (response.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        SaadaAPI.preLogin(LoginActivity.this, loginID, new IDataResponse<Employee>() {
                            @Override
                            public void onSuccess(Employee response) {
                                UIHandlers.hideLoading();
                                // Accepts the fallback only when the account is STATUS_ACTIVE and
                                // the typed password equals the returned employee id, ignoring
                                // case; for example, id A123 with password a123 passes.
                                if (response.getStatus() == Employee.STATUS_ACTIVE && response.getEmpId().equalsIgnoreCase(password)) {
                                    // Stops fingerprint listening before opening registration;
                                    // this activity is not finished, so back returns to it.
                                    if (fingerprintHelper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        fingerprintHelper.cancel();
                                    AppData.storeEmployee(LoginActivity.this, response);
                                    startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
                                } else {
                                    UIHandlers.shortToast(LoginActivity.this, "Wrong credentials");
                                }
                            }

                            @Override
                            public void onError(APIResponse response) {
                                UIHandlers.hideLoading();
                                UIHandlers.shortToast(LoginActivity.this, response.getDescription());
                            }
                        });
                    } else {
                        UIHandlers.hideLoading();
                        UIHandlers.shortToast(LoginActivity.this, response.getDescription());
                    }
                }
            });
        });

        findViewById(R.id.btn_forgot).setOnClickListener(view -> {
            String uname = ((EditText) findViewById(R.id.tv_login_uname)).getText().toString();

            // Unlike the login check, this trims the input, so an id of only spaces is rejected.
            if (uname.trim().equals("")) {
                UIHandlers.shortToast(LoginActivity.this, "Enter valid Employee Id or Email");
                return;
            }
            SaadaAPI.preLogin(LoginActivity.this, uname, new IDataResponse<Employee>() {
                @Override
                public void onSuccess(Employee response) {
                    UIHandlers.hideLoading();
                    // STATUS_ACTIVE opens RegistrationActivity without the OTP extra, and
                    // STATUS_REGISTERED opens ForgotPasswordActivity; any other status stays here
                    // with a toast. The employee is stored first in both cases because the next
                    // screen reads it back.
                    if (response.getStatus() == Employee.STATUS_ACTIVE) {
                        AppData.storeEmployee(LoginActivity.this, response);
                        startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
                    }
                    else if (response.getStatus() == Employee.STATUS_REGISTERED) {
                        AppData.storeEmployee(LoginActivity.this, response);
                        startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                    } else UIHandlers.shortToast(LoginActivity.this, "Your account is not active!");
                }

                @Override
                public void onError(APIResponse response) {
                    UIHandlers.hideLoading();
                    UIHandlers.shortToast(LoginActivity.this, response.getDescription());
                }
            });
        });

        ((EditText) findViewById(R.id.tv_login_uname)).requestFocus();
    }

    /**
     * Used after a fingerprint match: sends an authorization string that is already built and,
     * unlike the button path, stores neither systemRole nor the remember values.
     */
    private void login(String auth) {
        UIHandlers.showLoading(LoginActivity.this);
        SaadaAPI.login(this, auth, new IDataResponse<Employee>() {
            @Override
            public void onSuccess(Employee response) {
                UIHandlers.hideLoading();
                AppData.setLoggedIn(LoginActivity.this, true);
                AppData.storeEmployee(LoginActivity.this, response);
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                finish();
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(LoginActivity.this, response.getDescription());
            }
        });
    }

    /**
     * Starts fingerprint listening each time the screen resumes, provided FingerPrintUtil's check
     * passes and a credential is stored. Any Throwable is printed and ignored, so a fingerprint
     * problem never stops the screen from resuming and password login stays available.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (new FingerPrintUtil().testFingerPrintSettings(this) && AppData.isCredentialSet(this)) {
                fingerprintHelper = new FingerprintHelper(this);
                fingerprintText.setVisibility(View.VISIBLE);
                fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                fingerprintHelper.startAuth(fingerprintManager, null);
            } else {
                Log.d(TAG, "Finger print disabled due to No Login credentials or no Fingerprint");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Cancels listening whenever the screen leaves the foreground; onResume creates a new helper
     * the next time.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onPause() {
        super.onPause();
        if (fingerprintHelper != null)
            fingerprintHelper.cancel();
    }

    @Override
    public void authenticationFailed(String error) {
        // A failed match only shows a toast and leaves the typed fields as they are.
        UIHandlers.shortToast(this, "Invalid FingerPrint");
    }

    @Override
    public void authenticationSuccess(FingerprintManager.AuthenticationResult result) {
        // A matched finger replays the authorization stored in AppData through login.
        login(AppData.getAuthorization(LoginActivity.this));
    }
}
