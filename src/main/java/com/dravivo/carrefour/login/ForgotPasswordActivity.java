/*
 * Shows the stored employee's mobile number in masked form and, on confirm, asks the server to
 * send a new password for that employee id. On success it opens registration with the OTP flag
 * set, where the received code has to be entered with the new password.
 */
package com.dravivo.carrefour.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.StringUtil;

public class ForgotPasswordActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        TextView number = findViewById(R.id.fp_number);
        // Relies on an employee that the login screen stored before starting this activity; 4 is
        // passed to maskString.
        number.setText(StringUtil.maskString(AppData.getEmployee(this).getMobileNo(), 4));
        findViewById(R.id.btn_fp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendNewPassword();
            }
        });

        findViewById(R.id.btn_forgotpasss_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void sendNewPassword(){
        SaadaAPI.forgotPassword(this, AppData.getEmployee(this).getEmpId(), new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse response) {
                UIHandlers.longToast(ForgotPasswordActivity.this, response.getDescription());
                // The OTP extra makes RegistrationActivity show and require the one-time code
                // field; finishing takes this screen off the back stack.
                startActivity(new Intent(ForgotPasswordActivity.this, RegistrationActivity.class).putExtra("OTP", true));
                finish();
            }

            @Override
            public void onError(APIResponse response) {
                // A failure keeps the user on this screen to try again.
                UIHandlers.shortToast(ForgotPasswordActivity.this, response.getDescription());
            }
        });
    }
}
