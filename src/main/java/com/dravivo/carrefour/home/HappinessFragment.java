/*
 * Shows a dialog with three animated emoji buttons that cannot be closed by back or an outside
 * tap, so the user must pick one. Each choice maps to a ReviewTracker rating and is passed to the
 * host HomeActivity, after which the dialog closes. A sad choice opens the feedback screen unless
 * the stored happiness response shows enough earlier sad ratings and a positive srt rid, in which
 * case the rating is sent directly. show is overridden so that a failed commit is logged instead
 * of thrown.
 */
package com.dravivo.carrefour.home;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.ReviewTracker;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.GlideApp;

public class HappinessFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "HappinessFragment";
    ImageButton emojiHappy, emojiNeutral, emojiSad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_happiness, container, false);
        rootView.findViewById(R.id.btn_happiness_happy).setOnClickListener(this);
        rootView.findViewById(R.id.btn_happiness_sad).setOnClickListener(this);
        rootView.findViewById(R.id.btn_happiness_neutral).setOnClickListener(this);

        ImageButton emojiHappy, emojiNeutral, emojiSad;
        emojiHappy = rootView.findViewById(R.id.btn_happiness_happy);
        emojiNeutral = rootView.findViewById(R.id.btn_happiness_neutral);
        emojiSad = rootView.findViewById(R.id.btn_happiness_sad);

        // The emoji images come from raw resources through Glide, and RESOURCE caches the decoded
        // result on disk for later loads.
        GlideApp.with(getActivity()).load(R.raw.emoji_happy).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(emojiHappy);
        GlideApp.with(getActivity()).load(R.raw.emoji_neutral).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(emojiNeutral);
        GlideApp.with(getActivity()).load(R.raw.emoji_sad).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(emojiSad);


        // With this set, only tapping an emoji can close the dialog.
        setCancelable(false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int rid = 0;
        switch (v.getId()) {
            case R.id.btn_happiness_happy:
                rid = ReviewTracker.HAPPY;
                ((HomeActivity) getActivity()).updateReview(rid, "");
                getDialog().dismiss();
                break;

            case R.id.btn_happiness_neutral:
                rid = ReviewTracker.NEUTRAL;
                ((HomeActivity) getActivity()).updateReview(rid, "");
                getDialog().dismiss();
                break;

            case R.id.btn_happiness_sad:
                rid = ReviewTracker.SAD;
                ReviewTracker reviewTracker = AppData.getHappinessResponse(getActivity());
                // For example, a sadCount of 3 with an srtRid of 5 sends the sad rating directly,
                // while a sadCount of 2, or no stored tracker at all, opens feedback instead.
                if (reviewTracker != null && reviewTracker.getSadCount() >= 3 && reviewTracker.getSrtRid() > 0) {
                    ((HomeActivity) getActivity()).updateReview(rid, "");
                } else {
                    // Only this branch checks for a detached activity before casting; in either
                    // case the dialog is dismissed afterwards.
                    if (getActivity() != null)
                        ((HomeActivity) getActivity()).showFeedbackFragment();
                }
                getDialog().dismiss();
                break;

        }
    }

    /**
     * Adds the dialog through its own transaction. commit() throws IllegalStateException once the
     * host's state is saved; here that is caught and logged, and the dialog is simply not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.e(TAG, "show: ", e);
        }
    }
}
