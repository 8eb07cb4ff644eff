/*
 * Lets the user pick an application form and answer a yes/no relocation question, then sends them
 * either to the list of existing forms or to a new evaluation form. onCreate wires the views and
 * starts getForms. When that request succeeds, it fills the spinner from the form list and stores
 * the forms and business units in ConstantVariable for later screens. Continue looks up the chosen
 * name's id and the radio answer and writes both to ConstantVariable. checkList then picks the
 * next screen by whether the server already holds entries. Each resume shows the disclaimer, and
 * the screen leaves itself if ConstantVariable.success_bak is set.
 */
package com.dravivo.carrefour.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.FormDetailsECE;
import com.dravivo.carrefour.models.ListECEFormsResponse;
import com.dravivo.carrefour.util.ConstantVariable;

import java.util.ArrayList;
import java.util.List;

public class ECEApplicationSelectActivity  extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
    Spinner sp_application;
    Button bt_continue;
    RadioGroup rb_yes_no;
    RadioButton rb;
    String applicationName;
    /**
     * This list backs arrayAdapter, so spinner positions index it directly; it is filled in the
     * same order as application_form.
     */
    ArrayList<String> application_name=new ArrayList<>();
    ArrayList<FormDetailsECE.EceForm> application_form=new ArrayList<>();
    ArrayAdapter arrayAdapter;
    AlertDialog alertDialog;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eceapplication_select);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,  WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Toolbar toolbar_top = findViewById(R.id.toolbar);
        toolbar_top.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        toolbar_top.setNavigationOnClickListener(v -> onBackPressed());
        sp_application=findViewById(R.id.sp_application);
        bt_continue=findViewById(R.id.bt_continue);
        rb_yes_no=findViewById(R.id.rb_yes_no);
        sp_application.setOnItemSelectedListener(this);
        // The adapter is built over the still-empty list here and is attached to the spinner only
        // once getForms succeeds.
        arrayAdapter = new ArrayAdapter<>(ECEApplicationSelectActivity.this, android.R.layout
                .simple_spinner_item, application_name);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getForms();


        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no break, so if two forms share a name (ignoring case) the last one's
                // id wins; if none matches, FormID keeps whatever value it held before.
                for (int i=0;i<application_form.size();i++){
                    if (application_form.get(i).getName().equalsIgnoreCase(applicationName)){
                        ConstantVariable.FormID=application_form.get(i).getId();
                        }
                }
                int selectedId = rb_yes_no.getCheckedRadioButtonId();
                rb = findViewById(selectedId);
                // Any checked button whose text is not "yes", ignoring case, counts as not willing
                // and gives 0.
                if (rb.getText().toString().equalsIgnoreCase("yes")){
                    ConstantVariable.willingTorelocate=1;

                    }else{
                    ConstantVariable.willingTorelocate=0;
                }
              checkList();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into application_name because that list backs the spinner's
        // adapter.
        applicationName=application_name.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void getForms() {
        UIHandlers.showLoading(this);
        SaadaAPI.getFormDetails(this,new IDataResponse<FormDetailsECE.Data>() {
            @Override
            public void onSuccess(FormDetailsECE.Data responseData) {
                UIHandlers.hideLoading();
                // The old list is emptied before the reference is replaced by the new response
                // list.
                if (ConstantVariable.eceForms!=null){
                    ConstantVariable.eceForms.clear();
                }
                ConstantVariable.eceForms=responseData.getEceForms();
                ConstantVariable.businessUnits=responseData.getBusinessUnits();
                    application_form.addAll(responseData.getEceForms());
                    // setAdapter runs once per name, and after the loop the spinner shows every
                    // name. With an empty form list it never runs, so the spinner has no adapter
                    // and applicationName stays null.
                    for (int i=0;i<application_form.size();i++){
                        application_name.add(application_form.get(i).getName());
                        sp_application.setAdapter(arrayAdapter);
                        }
            }
            @Override
            public void onError(APIResponse errorResponse) {
                // On failure only the loading indicator is hidden, and the spinner stays empty.
                UIHandlers.hideLoading();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs before the flag check, so the disclaimer is requested on every resume,
        // including one that then goes back.
        DisclaimerDialog();
        // When the flag is set, this screen closes on resume; ECECarreerEvaluationActivity reacts
        // to the same flag by opening this screen and finishing itself.
        if(ConstantVariable.success_bak){
            onBackPressed();
        }
    }
 /**
  * Each call builds a new dialog and overwrites alertDialog, unless the last one is still
  * showing. The OK handler dismisses whatever alertDialog refers to when it is clicked.
  */
 public void DisclaimerDialog(){
     if (alertDialog != null && alertDialog.isShowing()) {
         return;
     }
     AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
     LayoutInflater inflater = this.getLayoutInflater();
     View dialogView = inflater.inflate(R.layout.alert_disclaimer, null);
     Button bt_ok=dialogView.findViewById(R.id.bt_ok);
    bt_ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        alertDialog.dismiss();
        }
    });
     dialogBuilder.setView(dialogView);
     alertDialog = dialogBuilder.create();
     alertDialog.show();
 }
 public void checkList(){
     UIHandlers.showLoading(this);
     SaadaAPI.getListECE(this,  new IDataResponseList<ListECEFormsResponse.Datum>() {
         @Override
         public void onSuccess(List<ListECEFormsResponse.Datum> responseData) {
             UIHandlers.hideLoading();
             // A non-empty list means entries already exist, so the listing opens; an empty list
             // opens a blank evaluation form. Only the list's size is read.
             if (responseData.size()>0){
                 Intent formsList = new Intent(ECEApplicationSelectActivity.this, FormListingActivity.class);
                 startActivity(formsList);
             }else{
                 Intent newForm = new Intent(ECEApplicationSelectActivity.this, ECECarreerEvaluationActivity.class);
                 startActivity(newForm);
             }
         }
         @Override
         public void onError(APIResponse errorResponse) {
             // Errors only hide the loading indicator, leaving the user on this screen to press
             // Continue again.
             UIHandlers.hideLoading();
         }
     });
 }
    }
