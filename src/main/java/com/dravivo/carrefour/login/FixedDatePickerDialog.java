/*
 * Builds a DatePickerDialog that, on API 24 only, installs the platform's spinner delegate when
 * the theme's date picker mode reads as 2. The constructor first builds the normal dialog. It then
 * calls fixSpinner, which reads the mode through the internal styleable arrays and gets the
 * dialog's DatePicker and its delegate by reflection with findField. If the delegate is of another
 * class, fixSpinner replaces it and applies the requested date again. Any reflection failure is
 * rethrown as a RuntimeException, so construction fails instead of showing a half-swapped picker.
 */
package com.dravivo.carrefour.login;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class FixedDatePickerDialog extends DatePickerDialog {

    public FixedDatePickerDialog(@NonNull Context context, int themeResId, @Nullable OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, themeResId, listener, year, monthOfYear, dayOfMonth);

        // Runs after super, so the dialog's DatePicker already exists; the date is passed along
        // because a swapped-in delegate does not start with it.
        fixSpinner(context, year, monthOfYear, dayOfMonth);
    }

    @SuppressWarnings("unchecked")
    private void fixSpinner(Context context, int year, int monthOfYear, int dayOfMonth) {
        // On API 24, swap the picker's delegate for the spinner delegate via reflection
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            try {
                // Get the theme's android:datePickerMode
                Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
                Field datePickerStyleableField = styleableClass.getField("DatePicker");
                int[] datePickerStyleable = (int[]) datePickerStyleableField.get(null);
                // Resolves the DatePicker attributes from the theme's default datePickerStyle; the
                // styleable array is read reflectively because it is not public API.
                final TypedArray a = context.obtainStyledAttributes(null, datePickerStyleable, android.R.attr.datePickerStyle, 0);
                Field datePickerModeStyleableField = styleableClass.getField("DatePicker_datePickerMode");
                int datePickerModeStyleable = datePickerModeStyleableField.getInt(null);
                // Falls back to 2 when the theme sets no mode, so an unstyled theme also takes the
                // swap path.
                final int mode = a.getInt(datePickerModeStyleable, 2);
                // Recycled right after its single read, as TypedArray requires.
                a.recycle();
                if (mode == 2) {
                    // If neither the expected name nor the type matches, findField returns null
                    // and this call throws, which the catch below turns into a RuntimeException.
                    DatePicker datePicker = (DatePicker) findField(DatePickerDialog.class, DatePicker.class, "mDatePicker").get(this);
                    Class<?> delegateClass = Class.forName("android.widget.DatePicker$DatePickerDelegate");
                    Field delegateField = findField(DatePicker.class, delegateClass, "mDelegate");
                    Object delegate = delegateField.get(datePicker);
                    Class<?> spinnerDelegateClass = Class.forName("android.widget.DatePickerSpinnerDelegate");
                    // Swaps only when the current delegate is of another class, so a picker that
                    // already uses the spinner delegate is left as it is.
                    if (delegate.getClass() != spinnerDelegateClass) {
                        delegateField.set(datePicker, null); // throw out the current delegate
                        datePicker.removeAllViews(); // remove its views
                        // Create an instance of the spinner delegate
                        Constructor<?> spinnerDelegateConstructor = spinnerDelegateClass.getDeclaredConstructor(DatePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                        // The spinner delegate's constructor is not public, so access is opened
                        // before newInstance.
                        spinnerDelegateConstructor.setAccessible(true);
                        // Passes no AttributeSet and uses spinnerStyle as the default style
                        // attribute.
                        Object spinnerDelegate = spinnerDelegateConstructor.newInstance(datePicker, context, null, android.R.attr.spinnerStyle, 0);
                        delegateField.set(datePicker, spinnerDelegate); // set the new delegate
                        // The fresh delegate starts with its own date, so the year, month and day
                        // given to the dialog are applied again.
                        datePicker.updateDate(year, monthOfYear, dayOfMonth);
                        datePicker.setCalendarViewShown(false);
                    }
                }
            } catch (Exception e) {
                // Every checked reflection error, such as a missing class or field, ends up here.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the field declared directly on objectClass under expectedName, or else the first
     * declared field whose type is exactly fieldClass, opened for access either way; returns null
     * when neither exists. Superclasses are not searched, and a field typed as a subclass of
     * fieldClass does not match.
     */
    private Field findField(Class objectClass, Class fieldClass, String expectedName) {
        try {
            Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {} // ignore

        // search for it if it wasn't found under the expected ivar name
        for (Field searchField : objectClass.getDeclaredFields()) {
            if (searchField.getType() == fieldClass) {
                searchField.setAccessible(true);
                return searchField;
            }
        }
        return null;
    }
}
