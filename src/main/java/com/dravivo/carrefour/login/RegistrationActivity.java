/*
 * Collects date of birth, mobile number and a new password for the stored employee, plus a
 * one-time code when started with the OTP extra. It sends them through SaadaAPI.register and then
 * logs in right away with the new password. DatePickerFragment supplies the date: it writes the
 * display text into the date field and the server form into the static dbDate, and register reads
 * only dbDate. Because the date fields are static, a chosen date survives recreation of the
 * fragment and the activity and prefills the next picker in the same process.
 */
package com.dravivo.carrefour.login;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.BaseActivity;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.Register;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.SecurityUtil;

import java.util.Calendar;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last picked date, with the month zero-based as Calendar and DatePicker use it; -1 means none
     * yet, so the picker opens on today.
     */
    static int year = -1, month = -1, day = -1;
    /**
     * Date sent to the server as year-month-day without zero padding; it stays null until a date
     * is picked, and register treats null as missing.
     */
    static String dbDate = null;
    private RelativeLayout otpLayout;
    /**
     * Set from the OTP intent extra; it shows the code field, locks the mobile number and adds the
     * code to the request.
     */
    private boolean otp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        super.setupUI(getWindow().getDecorView().getRootView());
        otp = getIntent().getBooleanExtra("OTP", false);
        if (otp) {
            otpLayout = findViewById(R.id.rl_otp);
            otpLayout.setVisibility(View.VISIBLE);
        }
        Employee emp = AppData.getEmployee(this);
        EditText mobileField = findViewById(R.id.et_reg_mob);
        mobileField.setText(emp.getMobileNo());
        // In OTP mode the number comes from the stored employee and cannot be edited.
        if (otp)
            mobileField.setEnabled(false);

        findViewById(R.id.et_reg_dob).setOnClickListener(this);
        findViewById(R.id.iv_date_picker).setOnClickListener(this);
        findViewById(R.id.btn_reg_login).setOnClickListener(this);
        findViewById(R.id.btn_registration_back).setOnClickListener(this);
    }

    private void register() {
        // Read from the static field rather than the EditText, so only a date chosen in the picker
        // counts.
        final String dob = dbDate;
        final String pass = ((EditText) findViewById(R.id.et_reg_pass)).getText().toString();
        final String confPass = ((EditText) findViewById(R.id.et_reg_conf_pass)).getText().toString();
        final String mobile = ((EditText) findViewById(R.id.et_reg_mob)).getText().toString();
        String otpCode = null;
        if (otp)
            otpCode = ((EditText) findViewById(R.id.et_reg_otp)).getText().toString();

        // Checks run in a fixed order and stop at the first failure: date, password present,
        // mobile, length of at least 8, confirmation match, then OTP. For example, a 7-character
        // password fails at the length check even if its confirmation also differs.
        if (dob == null) {
            UIHandlers.shortToast(this, "Enter date of birth");
            return;
        }

        if (pass.equals("")) {
            UIHandlers.shortToast(this, "Enter password");
            return;
        }

        if (mobile.equals("")) {
            UIHandlers.shortToast(this, "Enter mobile number");
            return;
        }

        if (pass.length() < 8) {
            UIHandlers.shortToast(this, "Password should not be less than 8 characters!");
            return;
        }

        if (!pass.equals(confPass)) {
            UIHandlers.shortToast(this, "Passwords should match!");
            return;
        }

        // otpCode is only read in OTP mode, where it was filled above, so it is never null when
        // this comparison runs.
        if (otp && otpCode.equals("")) {
            UIHandlers.shortToast(this, "Enter OTP");
            return;
        }

        Register reg = new Register(AppData.getEmployee(this).getEmpId(), dob, mobile, pass);
        if (otp) {
            reg.setOtp(otpCode);
            reg.setVerifyOTP(1);
        }

        UIHandlers.showLoading(this);
        SaadaAPI.register(this, reg, new IDataResponse<Employee>() {
            @Override
            public void onSuccess(Employee response) {
                // After a successful registration, logs in with the empId and password just sent,
                // building the same authorization string as the login screen; the register
                // response itself is not used.
                SaadaAPI.login(RegistrationActivity.this, SecurityUtil.getAuthorizationBase64(reg.getEmpId(), reg.getPassword()), new IDataResponse<Employee>() {
                    @Override
                    public void onSuccess(Employee response) {
                        UIHandlers.hideLoading();
                        // Shows the numeric status of the login response as a toast.
                        Toast.makeText(RegistrationActivity.this,String.valueOf(response.getStatus()),Toast.LENGTH_SHORT).show();
                        AppData.setLoggedIn(RegistrationActivity.this, true);
                        AppData.storeEmployee(RegistrationActivity.this, response);
                        // Opens HomeActivity with CLEAR_TOP and NEW_TASK and then finishes; unlike
                        // the login screen, this path saves neither the remember values nor
                        // systemRole.
                        startActivity(new Intent(RegistrationActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }

                    @Override
                    public void onError(APIResponse response) {
                        UIHandlers.hideLoading();
                        UIHandlers.shortToast(RegistrationActivity.this, response.getDescription());
                    }
                });
            }

            @Override
            public void onError(APIResponse response) {
                // The loading shown before register is hidden in whichever of the four callbacks
                // ends the chain.
                UIHandlers.hideLoading();
                UIHandlers.shortToast(RegistrationActivity.this, response.getDescription());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both the date field and the calendar icon open the picker.
        switch (view.getId()) {
            case R.id.et_reg_dob:
            case R.id.iv_date_picker:
                showDatePickerDialog();
                break;
            case R.id.btn_reg_login:
                register();
                break;
            case R.id.btn_registration_back:
                onBackPressed();
                break;
        }
    }

    public void showDatePickerDialog() {

        DatePickerFragment datePicker = new DatePickerFragment();

        // Each new fragment is handed the date field directly; a fragment recreated by the system
        // looks the field up itself in onDateSet.
        datePicker.setDateField(findViewById(R.id.et_reg_dob));

        datePicker.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Static nested class, so the system can recreate it; it holds only the date field and reads
     * and writes the outer class's static date.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        EditText edDate = null;

        public void setDateField(EditText dateField) {
            edDate = dateField;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // If any part is -1 there is no saved date, so all three are reset to today.
            if (year == -1 || month == -1 || day == -1) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }
            // Uses FixedDatePickerDialog with the datepicker style, so the API 24 spinner swap
            // applies to this picker.
            return new FixedDatePickerDialog(getActivity(), R.style.datepicker, this, year, month, day);
        }

        // Called when the user picks a date
        @Override
        public void onDateSet(DatePicker view, int yr, int monthOfYear,
                              int dayOfMonth) {
            // Builds dd/MM/yyyy for display: for 5 March 2001 (monthOfYear 2) the field shows
            // 05/03/2001, while dbDate becomes 2001-3-5.
            String date_selected = "";

            if (dayOfMonth < 10) {
                date_selected = "0" + dayOfMonth;
            } else {
                date_selected = "" + dayOfMonth;
            }
            // DatePicker months are zero-based, so one is added for both strings.
            int mon = monthOfYear + 1;
            if (mon < 10)
                date_selected += "/0" + mon + "/" + yr;
            else
                date_selected += "/" + mon + "/" + yr;

            dbDate = yr + "-" + mon + "-" + dayOfMonth;

            // A fragment the system recreated has no field yet; it finds the activity's one.
            if (edDate == null)
                edDate = getActivity().findViewById(R.id.et_reg_dob);
            if (edDate != null)
                edDate.setText(date_selected);

            // Stored so the next picker opens on this date.
            year = yr;
            month = monthOfYear;
            day = dayOfMonth;
        }
    }
}
