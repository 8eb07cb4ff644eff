package com.dravivo.carrefour.base;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Base activity: setupUI makes a touch outside any text field close the soft keyboard.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Walks the view tree from view and gives every view that is not an EditText a touch listener
     * that hides the keyboard. The listener returns false, so the touch still reaches the view.
     * An existing OnTouchListener on such a view is replaced.
     */
    public void setupUI(View view) {
        hideKeyboardOnTouch(view);
    }

    /**
     * The walk of setupUI, shared with BaseFragment. The keyboard is hidden through the touched
     * view's window, which also works for a fragment shown as its own dialog window.
     */
    static void hideKeyboardOnTouch(View view) {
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
                hideKeyboardOnTouch(group.getChildAt(i));
            }
        }
    }
}
