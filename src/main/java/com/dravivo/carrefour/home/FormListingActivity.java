/*
 * Shows the user's ECE forms from the server in a vertical list and lets the user add a form,
 * delete one, or apply for promotion. Each onResume calls getList, which refills datumArrayList in
 * place; the adapter holds that same list, and the apply button is shown or hidden by whether the
 * result is empty. Applying runs through a chain of dialogs: confirm, then applyPromotion, whose
 * callback opens a success or pending dialog. These dialogs all share the single alertDialog
 * field, so each button dismisses whichever dialog the field holds when it is tapped. A delete is
 * started from a row in the adapter and, on success, restarts this activity so the list is fetched
 * again.
 */
package com.dravivo.carrefour.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Application;
import com.dravivo.carrefour.models.ApplyPromotionBody;
import com.dravivo.carrefour.models.Experience;
import com.dravivo.carrefour.models.ListECEFormsResponse;
import com.dravivo.carrefour.util.ConstantVariable;

import java.util.ArrayList;
import java.util.List;

public class FormListingActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    FormListingAdapter formListingAdapter;
    ImageButton btn_add, btn_back;
    AlertDialog alertDialog;
    Button bt_apply;
    /**
     * Request objects created once in onCreate and reused; each applyPromotion call overwrites
     * their fields before sending.
     */
    ApplyPromotionBody applyPromotionBody;
    Application application;
    Experience experience;

    ArrayList<Experience> experiences = new ArrayList<>();
    /**
     * Backing list shared by reference with formListingAdapter, so getList changes it in place
     * instead of building a new adapter.
     */
    ArrayList<ListECEFormsResponse.Datum> datumArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_listing);

        // Only on Lollipop and later is the status bar made translucent, so the layout can draw
        // behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        applyPromotionBody = new ApplyPromotionBody();
        application = new Application();
        experience = new Experience();
        recyclerView = findViewById(R.id.rv_listing);
        btn_add = findViewById(R.id.btn_add);
        btn_back = findViewById(R.id.btn_back);
        bt_apply = findViewById(R.id.bt_apply);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        bt_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmApplyDialog();
            }
        });
        // The adapter receives this activity as its context and later casts it back to
        // FormListingActivity to call Delete_post, so it must be built with this activity.
        formListingAdapter = new FormListingAdapter(datumArrayList, FormListingActivity.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(formListingAdapter);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the user returns from the evaluation screen, onResume runs getList and
                // picks up any new form.
                Intent i = new Intent(FormListingActivity.this, ECECarreerEvaluationActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Copies the form id and relocation choice from static ConstantVariable fields at the moment
     * of the call, then posts the request; the loading overlay stays up until either callback
     * hides it.
     */
    private void applyPromotion() {
        application.setEceFormId(ConstantVariable.FormID);
        application.setWillingToRelocate(ConstantVariable.willingTorelocate);
        applyPromotionBody.setApplication(application);

        UIHandlers.showLoading(FormListingActivity.this);
        SaadaAPI.applyPromotion(this, applyPromotionBody, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse response) {
                UIHandlers.hideLoading();
                // On success the server's description is shown as a toast before the success
                // dialog is opened.
                Toast.makeText(FormListingActivity.this, response.getDescription().toString(), Toast.LENGTH_SHORT).show();
                SuccessApplyDialog();
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(FormListingActivity.this, response.getDescription());
                // On failure the user stays on the list; the pending dialog only closes itself.
                PendingApplyDialog();
            }
        });

    }

    /**
     * Builds the yes/no dialog and stores it in alertDialog. Both button listeners read that field
     * when tapped, and show() comes only after the field is assigned, so the field is set before
     * any tap can happen.
     */
    public void ConfirmApplyDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        final View view1 = factory.inflate(R.layout.alert_dialog_confirm_apply, null);
        final Button bt_no, bt_yes;
        bt_no = view1.findViewById(R.id.bt_no);
        bt_yes = view1.findViewById(R.id.bt_yes);
        bt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only the confirm dialog; nothing is sent.
                alertDialog.dismiss();
            }
        });
        bt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss first, because applyPromotion's callbacks reassign alertDialog to the
                // result dialog.
                alertDialog.dismiss();
                applyPromotion();
            }
        });

        builder1.setView(view1);
        alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * Opens the success dialog in place of the confirm dialog, which is already dismissed; its OK
     * button both closes it and leaves this screen.
     */
    public void SuccessApplyDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        final View view1 = factory.inflate(R.layout.alert_apply_promotion_success, null);
        final Button bt_ok;
        bt_ok = view1.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // The static flag is set before onBackPressed, so it is already true by the time
                // this activity is left.
                ConstantVariable.success_bak = true;
                onBackPressed();
            }
        });

        builder1.setView(view1);
        alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * Shown when applying fails; OK only dismisses it, keeping the list and the apply button as
     * they were.
     */
    public void PendingApplyDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        final View view1 = factory.inflate(R.layout.alert_pending_promotion_success, null);
        final Button bt_ok;
        bt_ok = view1.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        builder1.setView(view1);
        alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * Hides the apply button while there is no form; a later non-empty list shows it again.
     */
    public void disableApply() {
        bt_apply.setVisibility(View.GONE);
    }

  /**
   * Runs on every onResume, so both a return from another screen and the fresh instance started by
   * Delete_post fetch the list again.
   */
  public void getList() {
        UIHandlers.showLoading(FormListingActivity.this);
        SaadaAPI.getListECE(FormListingActivity.this, new IDataResponseList<ListECEFormsResponse.Datum>() {
            @Override
            public void onSuccess(List<ListECEFormsResponse.Datum> response) {
                UIHandlers.hideLoading();
                // An empty response keeps any earlier rows and hides apply. A non-empty one
                // replaces all rows and shows apply.
                if(response.size()>0){
                    bt_apply.setVisibility(View.VISIBLE);
                    datumArrayList.clear();
                    datumArrayList.addAll(response);
                    // Setting the same adapter again makes the RecyclerView redraw every row from
                    // the updated list.
                    recyclerView.setAdapter(formListingAdapter);
                }
                else{
                    disableApply();
                }
            }

            @Override
            public void onError(APIResponse response) {
                // On error the rows and the apply button's visibility are left exactly as before.
                UIHandlers.hideLoading();
                UIHandlers.shortToast(FormListingActivity.this, response.getDescription());
            }
        });

    }

    /**
     * Deletes the form with the given server id. On success it starts a new FormListingActivity
     * and finishes this one, and the new instance's onResume loads the list again. On error only a
     * toast is shown and the list is unchanged.
     */
    public void Delete_post(int id) {
        UIHandlers.showLoading(FormListingActivity.this);
        SaadaAPI.deleteForm(this, id, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(FormListingActivity.this, response.getDescription());
                Intent i = new Intent(FormListingActivity.this, FormListingActivity.class);
                startActivity(i);
                finish();
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(FormListingActivity.this, response.getDescription());
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        getList();
    }
}
