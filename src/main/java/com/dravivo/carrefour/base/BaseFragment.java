package com.dravivo.carrefour.base;

import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Base for the app's full-screen dialog fragments: setupUI makes a touch outside any text field
 * close the soft keyboard.
 */
public class BaseFragment extends DialogFragment {

    /**
     * Same walk as BaseActivity.setupUI. The keyboard is hidden through the touched view's window,
     * which also works when the fragment is shown as its own dialog window.
     */
    public void setupUI(View view) {
        if (view == null) {
            return;
        }
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        UIHandlers.hideSoftInputFragment(v.getContext(), v);
                    }
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(group.getChildAt(i));
            }
        }
    }
}
