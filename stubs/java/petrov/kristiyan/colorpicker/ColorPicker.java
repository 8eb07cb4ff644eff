// Stand-in for ColorPicker's ColorPicker: an AlertDialog listing the colours as coloured rows (stubs/, not the real library).
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Setters store the listener, the default colour and a copy of the list, and each returns this for
 * chaining. show() gives each row its parsed colour as background and adds a check mark where that
 * colour equals the default. A tap or cancel reaches the listener only when one is set.
 */
public class ColorPicker {

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    private OnChooseColorListener listener;
    private ArrayList<String> colors = new ArrayList<>();
    private int defaultColor;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    /** The row of this colour is marked as the current choice. */
    public ColorPicker setDefaultColorButton(int color) {
        this.defaultColor = color;
        return this;
    }

    /** Rows are plain; the round buttons are not drawn. */
    public ColorPicker setRoundColorButton(boolean roundColorButton) {
        return this;
    }

    /** Colours as "#RRGGBB" strings. */
    public ColorPicker setColors(ArrayList<String> colors) {
        this.colors = new ArrayList<>(colors);
        return this;
    }

    public void show() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, colors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                int color = Color.parseColor(colors.get(position));
                row.setBackgroundColor(color);
                row.setTextColor(Color.WHITE);
                row.setText(color == defaultColor ? colors.get(position) + "  \u2713" : colors.get(position));
                return row;
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Choose color")
                .setAdapter(adapter, (dialog, which) -> {
                    if (listener != null) {
                        listener.onChooseColor(which, Color.parseColor(colors.get(which)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
