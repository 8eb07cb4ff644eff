/*
 * Shows a search field and a list of employees to pick for a chat. Typing in the field triggers
 * SaadaAPI.searchEmployeesSameLevel, and each reply that still matches the field's text replaces
 * the contents of employeeList before the adapter is told to redraw. The close button hides the
 * soft keyboard and then dismisses. Window styling comes from setStyle, and getDialog and dismiss
 * come from BaseFragment.
 */
package com.dravivo.carrefour.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.BaseFragment;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.profile.ProfileSearchAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatProfilesFragment extends BaseFragment{

    private EditText etSearch;
    /**
     * Passed to the adapter once in onCreateView. After that it is cleared and refilled in place,
     * never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<Employee> employeeList = new ArrayList<>();
    private RecyclerView rvProfileSearch;
    private ProfileSearchAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a translucent style with no title bar. The window is sized to fill the screen
        // only if a dialog with a window already exists at this point.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT , WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_chat_profiles, container, false);
        layout.findViewById(R.id.btn_chat_profiles_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    // Hides the keyboard through the close button's parent window token before
                    // dismissing, so the keyboard does not stay open over the screen underneath.
                    // This is skipped when the fragment has no activity.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != imm)
                        imm.hideSoftInputFromWindow(((View) v.getParent()).getWindowToken(), 0);
                }
                dismiss();
            }
        } );

        rvProfileSearch = layout.findViewById(R.id.rv_chat_profiles);
        etSearch = layout.findViewById(R.id.et_chat_profiles_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A search starts only at three or more characters. Every later keystroke sends a
                // new request, and only the reply for the text now in the field is shown.
                if(s.length()>= 3){
                    loadEmployeeList(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The final argument is passed as true. Its meaning lives in ProfileSearchAdapter.
        adapter = new ProfileSearchAdapter(employeeList, getActivity(), true);
        rvProfileSearch.setAdapter(adapter);
        return layout;
    }

    private void loadEmployeeList(CharSequence s){
        // Takes a String snapshot of the field's text. The callback then compares against the text
        // as it was when the request was sent, not the live Editable.
        String searchText = String.valueOf(s);
        SaadaAPI.searchEmployeesSameLevel(getActivity(), searchText, new IDataResponseList<Employee>() {
            @Override
            public void onSuccess(List<Employee> employees) {
                // Example: the user types "abc" and then "abcd", which sends two requests. If the
                // reply for "abc" arrives while the field reads "abcd", it returns here and the
                // list is left untouched.
                if (!searchText.equals(etSearch.getText().toString()))
                    return;
                // Old results are cleared first. A null or empty reply therefore leaves the list
                // empty rather than showing the previous search.
                employeeList.clear();
                if(employees!=null && !employees.isEmpty()) {
                    employeeList.addAll(employees);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(APIResponse apiResponse) {
                // On failure only a toast is shown, and the list keeps whatever it showed before.
                UIHandlers.shortToast(getActivity(), "Connection Failed");
            }
        });
    }
}
