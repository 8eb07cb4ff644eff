/*
 * Shows a dialog with an agree button that sends the user's consent to the server through
 * SaadaAPI.setConsented, with a loading indicator shown meanwhile. On success it logs the response
 * as JSON, toasts the server's description and dismisses itself. On error it hides the loading
 * indicator and toasts, and the dialog stays open so the user can tap again. Two optional string
 * arguments travel in the argument bundle and are read back in onCreate.
 */
package com.dravivo.carrefour.home;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.HasConsentedResponse;
import com.google.gson.Gson;

/**
 * A {@link DialogFragment} that asks the user to give consent.
 * Use the {@link ConsentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsentFragment extends DialogFragment {

    /**
     * Bound in onCreateView; each tap calls setConsented, which sends a new request.
     */
    ConstraintLayout agree_button;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    public ConsentFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ConsentFragment.
     */
    public static ConsentFragment newInstance(String param1, String param2) {
        ConsentFragment fragment = new ConsentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The values go into the argument bundle rather than straight into fields, so they survive
        // when the system recreates the fragment through the empty constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor instead of
        // newInstance, and both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_consent, container, false);

        agree_button = view.findViewById(R.id.agree_button);

        agree_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setConsented();
            }
        });

        return view;
    }

    private void setConsented() {

        // Loading is shown before the call and hidden at the start of both callbacks, so either
        // outcome clears it.
        UIHandlers.showLoading(getActivity());
        SaadaAPI.setConsented(getActivity(), new IDataResponse<HasConsentedResponse>() {
            @Override
            public void onSuccess(HasConsentedResponse response) {
                UIHandlers.hideLoading();

                Log.e("Consented_post",  new Gson().toJson(response));
                UIHandlers.shortToast(getActivity(),response.getDescription());
                // Dismissed only on success; DashboardFragment shows this dialog with
                // setCancelable(false), so back presses and outside taps do not close it, and this
                // call does.
                dismiss();

            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(getActivity(), response.getDescription());
            }
        });
    }

}
