/*
 * Shows a feedback form whose submit and skip buttons both report a SAD review to the hosting
 * HomeActivity, with the typed text or an empty string, and then dismiss the dialog.
 */
package com.dravivo.carrefour.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.base.BaseFragment;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.ReviewTracker;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    private EditText etFeedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        setupUI(view);

        etFeedback = view.findViewById(R.id.et_feedback_field);

        view.findViewById(R.id.btn_feedback_submit).setOnClickListener(this);
        view.findViewById(R.id.btn_feedback_skip).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        // Both cases cast getActivity() to HomeActivity, so this fragment must be hosted by that
        // activity.
        switch (v.getId()) {
            case R.id.btn_feedback_submit:

                String feedbackTxt = etFeedback.getText().toString();

                // Whitespace-only text counts as empty: the toast appears and the dialog stays
                // open. When the check passes, the untrimmed text is what gets sent.
                if (feedbackTxt.trim().equals("")) {
                    UIHandlers.shortToast(getActivity(), "Please enter your feedback!");
                    return;
                }
                ((HomeActivity) getActivity()).updateReview(ReviewTracker.SAD, feedbackTxt);
                getDialog().dismiss();
                break;

            case R.id.btn_feedback_skip:

                ((HomeActivity) getActivity()).updateReview(ReviewTracker.SAD, "");
                getDialog().dismiss();
                break;
        }
    }
}
