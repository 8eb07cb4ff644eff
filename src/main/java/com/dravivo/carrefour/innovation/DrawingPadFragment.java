/*
 * Shows a full-screen drawing dialog with a pen and eraser toggle, a colour picker and a toolbar
 * with close, clear and done actions. The hosting activity must implement DrawFinishListener.
 * onAttach captures that listener, and done dismisses the dialog and hands the listener the canvas
 * bitmap. Pen and eraser share one canvas: erasing paints white with a wider stroke, and
 * currentColor keeps the pen colour so switching back to the pen restores it.
 */
package com.dravivo.carrefour.innovation;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.dravivo.carrefour.R;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.ArrayList;

import petrov.kristiyan.colorpicker.ColorPicker;

public class DrawingPadFragment extends DialogFragment {

    /**
     * Assigned only in onCreateView, so setToPen, setToErase and the colour listener need the view
     * to exist first.
     */
    private SignaturePad canvas;

    private DrawFinishListener drawFinishListener;

    private Context context;

    private ImageButton btnPenMode, btnEraseMode, btnChooseColor;
    private RadioGroup radioGroup;

    /**
     * Starts as black and is changed only by a non-zero pick in showColorPicker.
     */
    private int currentColor = Color.parseColor("#000000");


    public DrawingPadFragment() {
        // Required empty public constructor
        canvas = null;
    }

    /**
     * Receives the finished drawing when the done item is tapped; the host activity is cast to
     * this type in onAttach.
     */
    public interface DrawFinishListener {
        void onDrawFinish(Bitmap bitmap);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Fails fast when the host does not implement the listener, instead of failing later
            // when done is tapped.
            this.drawFinishListener = (DrawFinishListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
        }

    }


    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {
            // Done in onStart, once the dialog's window exists, to stretch it to the whole screen
            // and hide the status bar.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_drawing_pad, container, false);

        context = getActivity();

        canvas = view.findViewById(R.id.canvas);
        // Same widths as setToPen, so the canvas starts in pen mode to match the selected pen
        // button.
        canvas.setMinWidth(2);
        canvas.setMaxWidth(3);

        btnPenMode = view.findViewById(R.id.btn_draw);
        btnPenMode.setSelected(true);
        btnEraseMode = view.findViewById(R.id.btn_erase);
        btnEraseMode.setSelected(false);

        btnPenMode.setOnClickListener(v -> setToPen());
        btnEraseMode.setOnClickListener(v -> setToErase());

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        // Closing dismisses without calling the listener, so the drawing is discarded.
        toolbar.setNavigationOnClickListener(v -> dismiss());
        toolbar.inflateMenu(R.menu.drawing_pad_menu);
        toolbar.setOnMenuItemClickListener(item -> {
            if(item.getItemId() == R.id.btn_drawing_clear){
                canvas.clear();
            }else if(item.getItemId() == R.id.btn_drawing_done){
                // The bitmap is still read from the canvas after dismissing, and the host then
                // saves and adds it in onDrawFinish.
                getDialog().dismiss();
                drawFinishListener.onDrawFinish(canvas.getSignatureBitmap());

            }
            return true;
        });

        btnChooseColor = view.findViewById(R.id.btn_choose_color);
        btnChooseColor.setOnClickListener(v -> showColorPicker());

        return view;
    }

    /**
     * Restores the saved currentColor and the thin 2 to 3 width stroke, and marks only the pen
     * button as selected.
     */
    public void setToPen(){
        canvas.setPenColor(this.currentColor);
        canvas.setMinWidth(2);
        canvas.setMaxWidth(3);
        btnPenMode.setSelected(true);
        btnEraseMode.setSelected(false);
    }

    public void setToErase(){
        // Paints white with widths 20 to 30, ten times the pen's 2 to 3, and marks only the erase
        // button as selected.
        canvas.setPenColor(Color.WHITE);
        canvas.setMinWidth(20);
        canvas.setMaxWidth(30);
        btnPenMode.setSelected(false);
        btnEraseMode.setSelected(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the style to take effect.
        setStyle(STYLE_NORMAL, R.style.VideoPlayerDialogStyle);
    }


    public void showColorPicker(){
        ColorPicker colorPicker = new ColorPicker(this.getActivity());
        ArrayList<String> colors = new ArrayList<>();
        colors.add("#D50000"); colors.add("#C51162"); colors.add("#AA00FF"); colors.add("#6200EA");
        colors.add("#304FFE"); colors.add("#2962FF"); colors.add("#0091EA"); colors.add("#00B8D4");
        colors.add("#00BFA5"); colors.add("#00C853"); colors.add("#64DD17"); colors.add("#AEEA00");
        colors.add("#FFD600"); colors.add("#FFAB00"); colors.add("#FF6D00"); colors.add("#DD2C00");
        colors.add("#3E2723"); colors.add("#212121"); colors.add("#263238"); colors.add("#000000");

        colorPicker.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
            @Override
            public void onChooseColor(int position,int color) {

                // A colour of 0 is ignored. Otherwise setToPen leaves eraser mode with the old
                // colour, the new colour then replaces it, and currentColor keeps it for later pen
                // switches.
                if(color != 0) {
                    setToPen();
                    canvas.setPenColor(color);
                    btnChooseColor.setColorFilter(color);
                    currentColor = color;
                }
            }

            @Override
            public void onCancel(){
            }
        });

        // Highlights the colour now in use when the picker opens.
        colorPicker.setDefaultColorButton(currentColor);
        colorPicker.setRoundColorButton(true);
        colorPicker.setColors(colors);
        colorPicker.show();

    }


}
