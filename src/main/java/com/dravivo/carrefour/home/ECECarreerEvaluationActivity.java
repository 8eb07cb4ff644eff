/*
 * Collects one work-experience entry (position, from and to dates, country and store), checks the
 * fields and posts them to the server, opening the forms listing on success. A country spinner
 * switches between two layouts. In the UAE layout the store comes from a spinner of business-unit
 * names read from ConstantVariable.businessUnits; in the Others layout the user types the country
 * and store. Both date fields open a date picker that writes d/M/yyyy text, which
 * parseDateToyyyyMMdd turns into yyyy-MM-dd for the request body. On resume, a set
 * ConstantVariable.success_bak sends the user back to ECEApplicationSelectActivity and closes this
 * screen.
 */
package com.dravivo.carrefour.home;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.ECEFormBody;
import com.dravivo.carrefour.models.Experience;
import com.dravivo.carrefour.util.ConstantVariable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ECECarreerEvaluationActivity extends AppCompatActivity {
    Intent intent_back;
    LinearLayout Ll_uae,Ll_others;
    Spinner sp_country,sp_store;
    Button bt_add;
    /**
     * Index 0 must stay "UAE", because the country listener treats position 0's value as the UAE
     * case and every other entry as Others.
     */
    String [] country={"UAE","Others"};
    String selectedCountry;
    Experience experience;
    /**
     * One body object is reused for every submit, and each submit overwrites all five fields it
     * sets.
     */
    ECEFormBody eceFormBody;
    EditText et_from,et_position,et_to,et_country,et_store;
    int year,month,dayOfMonth;
    DatePickerDialog datePickerDialog;
    Calendar calendar;
    /**
     * Set only by the store spinner's listener; if businessUnits is empty, no item is ever
     * selected and this stays null.
     */
    String store_name;
    ArrayList<String> storeNames=new ArrayList<>();
    ArrayAdapter arrayAdapter_store;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ececarreer_eavluation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Toolbar toolbar_top = findViewById(R.id.toolbar);
        toolbar_top.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        toolbar_top.setNavigationOnClickListener(v -> onBackPressed());
        sp_country=findViewById(R.id.sp_country);
        sp_store=findViewById(R.id.sp_store);
        Ll_uae=findViewById(R.id.Ll_uae);
        bt_add=findViewById(R.id.bt_add);
        et_from=findViewById(R.id.et_from);
        et_position=findViewById(R.id.et_position);
        et_to=findViewById(R.id.et_to);
        et_country=findViewById(R.id.et_country);
        et_store=findViewById(R.id.et_store);
        Ll_others=findViewById(R.id.Ll_others);
        experience=new Experience();
        eceFormBody=new ECEFormBody();
        arrayAdapter_store = new ArrayAdapter<>(ECECarreerEvaluationActivity.this, android.R.layout
                .simple_spinner_item, storeNames);
        arrayAdapter_store.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Reads business units that must already be in ConstantVariable; the selection screen
        // stores them when its form-details request succeeds. Names keep the list's order, so
        // spinner position i matches businessUnits entry i.
        for(int i =0;i<ConstantVariable.businessUnits.size();i++){
            storeNames.add(ConstantVariable.businessUnits.get(i).getBuName());
        }
        sp_store.setAdapter(arrayAdapter_store);






        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,country);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_country.setAdapter(adapter);
        sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For "Others", the typed country is sent in its place on submit.
                selectedCountry=country[position];
                // Compares against country[0], so only the "UAE" entry shows the store spinner,
                // while "Others" hides it and shows the typed country and store fields.
                if (country[position].equalsIgnoreCase(country[0])){
                    Ll_uae.setVisibility(View.VISIBLE);
                    Ll_others.setVisibility(View.GONE);
                }else{
                    Ll_uae.setVisibility(View.GONE);
                    Ll_others.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        et_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ECECarreerEvaluationActivity.hideKeyboard(ECECarreerEvaluationActivity.this);
                // Each tap starts the picker at today's date rather than at the date already in
                // the field.
                calendar= Calendar.getInstance();
                 year = calendar.get(Calendar.YEAR);
                 month = calendar.get(Calendar.MONTH);
                 dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(ECECarreerEvaluationActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Writes d/M/yyyy with the month shifted to 1-based. For example, 5 March
                        // 2021 becomes "5/3/2021", the format parseDateToyyyyMMdd expects.
                        et_from.setText(String.valueOf(dayOfMonth)+"/"+String.valueOf(month+1)+"/"+String.valueOf(year));
                    }
                }, year, month, dayOfMonth);
                // Caps the picker at the current moment, so no future date can be chosen.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        et_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ECECarreerEvaluationActivity.hideKeyboard(ECECarreerEvaluationActivity.this);
                calendar= Calendar.getInstance();
                 year = calendar.get(Calendar.YEAR);
                 month = calendar.get(Calendar.MONTH);
                 dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(ECECarreerEvaluationActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Produces the same d/M/yyyy text as the from field, so both go through
                        // the same parser.
                        et_to.setText(String.valueOf(dayOfMonth)+"/"+String.valueOf(month+1)+"/"+String.valueOf(year));
                    }
                }, year, month, dayOfMonth);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        sp_store.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
             // The position indexes storeNames, the list that backs the store adapter.
             store_name=storeNames.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in the order position, to date, from date; the first blank one shows
                // a toast and nothing is sent.
                if (et_position.getText().toString().trim().isEmpty()||et_position.getText().toString().trim().matches(" ")){
                    Toast.makeText(ECECarreerEvaluationActivity.this,"Please enter Position",Toast.LENGTH_SHORT).show();
                }else if (et_to.getText().toString().trim().isEmpty()||et_to.getText().toString().trim().matches(" ")){
                    Toast.makeText(ECECarreerEvaluationActivity.this,"Please enter To Date",Toast.LENGTH_SHORT).show();
                }else if (et_from.getText().toString().trim().isEmpty()||et_from.getText().toString().trim().matches(" ")){
                    Toast.makeText(ECECarreerEvaluationActivity.this,"Please enter From Date",Toast.LENGTH_SHORT).show();
                }else{
                    // Only "Others" needs the typed country and store. For UAE, the country stays
                    // "UAE" and the store comes from the spinner selection. The typed values go
                    // into locals, so the choice stays "Others" for a later submit.
                    String sent_country = selectedCountry, sent_store = store_name;
                    // Compared case-insensitively with "others", which matches the second spinner
                    // entry.
                    if (selectedCountry.equalsIgnoreCase("others")){
                        if (et_country.getText().toString().trim().isEmpty()||et_country.getText().toString().trim().matches(" ")){
                            Toast.makeText(ECECarreerEvaluationActivity.this,"Please enter Country",Toast.LENGTH_SHORT).show();
                            return;
                        }else {
                            if (et_store.getText().toString().trim().isEmpty()||et_store.getText().toString().trim().matches(" ")){
                                Toast.makeText(ECECarreerEvaluationActivity.this,"Please enter Store",Toast.LENGTH_SHORT).show();
                                return;
                            }else {
                               sent_country= et_country.getText().toString();
                            sent_store=et_store.getText().toString();
                            }
                        }
                    }
                    eceFormBody.setCountry(sent_country);
                    eceFormBody.setPosition(et_position.getText().toString());
                    eceFormBody.setStore(sent_store);
                    // The date text gets a tab-and-time suffix, which the parser ignores because
                    // it reads only the leading date, so "5/3/2021\t 01:00:21" becomes
                    // "2021-03-05".
                    eceFormBody.setFromDate(parseDateToyyyyMMdd(et_from.getText().toString()+"\t"+" 01:00:21"));
                    eceFormBody.setToDate(parseDateToyyyyMMdd(et_to.getText().toString()+"\t"+" 01:00:21"));
                    postForm(eceFormBody);
                    }

                }
        });
    }

    /**
     * Converts dd/MM/yyyy text to yyyy-MM-dd. Returns null when the text
     * cannot be parsed, and that null is passed on to the form body.
     */
    public String parseDateToyyyyMMdd(String time) {
        String inputPattern = "dd/MM/yyyy";
        String outputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            // parse reads a date from the start of the text and stops at the first character that
            // does not fit, so trailing text is allowed. The default lenient mode rolls impossible
            // dates over, so "31/2/2021" becomes "2021-03-03".
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * Static, so it needs only an activity; it is called before each date picker opens so the
     * keyboard does not stay over it.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // A flags value of 0 adds no extra conditions to the hide request.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(ConstantVariable.success_bak){
            // The selection screen's onResume checks the same flag and backs out when it is set.
            intent_back =new Intent(this, ECEApplicationSelectActivity.class);
            startActivity(intent_back);
            finish();
        }
    }
    /**
     * Sends the body as the add button built it. On success it shows the server's description and
     * opens the forms listing without finishing this screen. On error it shows the description and
     * keeps the entered values for another try.
     */
    public void postForm(ECEFormBody eceFormBody) {
        UIHandlers.showLoading(this);
        SaadaAPI.postECEform(this, eceFormBody,new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse responseData) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(ECECarreerEvaluationActivity.this, responseData.getDescription());
                Intent formsList = new Intent(ECECarreerEvaluationActivity.this, FormListingActivity.class);
                startActivity(formsList);
            }

            @Override
            public void onError(APIResponse errorResponse) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(ECECarreerEvaluationActivity.this, errorResponse.getDescription());

            }
        });
    }
}
