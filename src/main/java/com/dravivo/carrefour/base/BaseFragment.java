package com.dravivo.carrefour.base;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base for the app's full-screen dialog fragments: setupUI makes a touch outside any text field
 * close the soft keyboard.
 */
public class BaseFragment extends DialogFragment {

    /**
     * Same walk as BaseActivity.setupUI.
     */
    public void setupUI(View view) {
        BaseActivity.hideKeyboardOnTouch(view);
    }
}
