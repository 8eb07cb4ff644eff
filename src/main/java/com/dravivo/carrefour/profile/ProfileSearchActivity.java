/*
 * Searches employees by the typed text and lists the hits. Each text change at three characters or
 * more calls loadEmployeeList, which asks SaadaAPI for matches. On success it refills the one
 * employeeList shared with ProfileSearchAdapter, updates the count label and notifies the adapter.
 * A tap on a result is handled by the adapter, which opens that employee's profile.
 */
package com.dravivo.carrefour.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Employee;

import java.util.ArrayList;
import java.util.List;

public class ProfileSearchActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private TextView tvResultCount;
    private EditText etxtSearch;
    private ProfileSearchAdapter adapter;

    private RecyclerView rvProfileSearch;
    private List<Employee> employeeList = new ArrayList<>();
    /**
     * Filled by String.format in setResultCountText, so a count of 3 gives "3 profiles found".
     */
    private String result_count_text = "%d profiles found";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_search);
        UIHandlers.finishOnSlideRight(this);
        mContext = this;
        tvResultCount = findViewById(R.id.tv_profile_search_count);
        rvProfileSearch = findViewById(R.id.rv_profile_search);
        findViewById(R.id.btn_search_profile_back).setOnClickListener(this);
        etxtSearch = findViewById(R.id.etxt_search);
        etxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text shorter than three characters sends nothing and leaves the last results on
                // screen. Every further keystroke at length three or more sends its own request.
                if (s.length() >= 3) {
                    loadEmployeeList(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The adapter keeps this same list object, which is why loadEmployeeList clears and
        // refills it rather than assigning a new list.
        adapter = new ProfileSearchAdapter(employeeList, this);
        rvProfileSearch.setAdapter(adapter);

        setResultCountText(0);
    }

    private void setResultCountText(int count) {
        if (count == 0) {
            tvResultCount.setText("No results found");
        } else {
            tvResultCount.setText(String.format(result_count_text, count));
        }
    }

    private void loadEmployeeList(CharSequence s) {
        String searchText = String.valueOf(s);
        // searchText is fixed per request. Typing "abc" then "abcd" sends two calls, and if the
        // "abc" reply comes back last it no longer matches the field and is dropped.
        SaadaAPI.searchEmployees(this, searchText, new IDataResponseList<Employee>() {
            @Override
            public void onSuccess(List<Employee> empList) {
                // Only the reply for the text now in the field is shown.
                if (!searchText.equals(etxtSearch.getText().toString()))
                    return;
                // On a null or empty reply the list is still cleared, so the old hits vanish and
                // the label reads "No results found".
                employeeList.clear();
                if (empList != null && !empList.isEmpty()) {
                    employeeList.addAll(empList);
                    setResultCountText(empList.size());
                } else {
                    setResultCountText(0);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(APIResponse error) {
                // A failed request leaves the previous results and count as they were.
                UIHandlers.shortToast(mContext, "Connection Failed");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search_profile_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UIHandlers.hideSoftKeyboard(this);
    }
}
