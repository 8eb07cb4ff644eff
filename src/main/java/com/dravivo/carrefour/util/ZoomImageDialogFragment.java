/*
 * Shows one image full screen in a zoomable PhotoView inside a dialog. onCreate reads the image
 * URL and an optional update marker from the arguments, and onCreateView picks how to load the
 * image. With a marker, Glide loads the image under that marker's signature; without one, a shared
 * loader helper is used.
 */
package com.dravivo.carrefour.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.signature.ObjectKey;
import com.dravivo.carrefour.R;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * @description Shows the provided Image in Zoom mode.
 */
public class ZoomImageDialogFragment extends DialogFragment {
    public static final String TAG = "SAADA";
    public static final String ARGS_IMAGE_URL = "IMAGE_URL";
    public static final String ARGS_UPDATED_ON = "UPDATED_ON";

    private String imageUrl;
    private String updatedOn;
    private Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle args = getArguments();
        // The URL must be present; if it is missing, the error is logged and the dialog is
        // dismissed.
        if (args != null && args.getString(ARGS_IMAGE_URL, null) != null) {
            imageUrl = args.getString(ARGS_IMAGE_URL);
            // May be null, which selects the plain loading path in onCreateView.
            updatedOn = args.getString(ARGS_UPDATED_ON);
        } else {
            Log.e(TAG, "No Image URL provided");
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog window is stretched to fill the screen once it exists.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_image_zoom_layout, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(v -> {
            dismiss();
        });
        PhotoView photoView = view.findViewById(R.id.photo_view);
        // The signature becomes part of Glide's cache key, so a different updatedOn value makes
        // Glide skip the cached copy and fetch the image again.
        if (updatedOn != null) {
            //Using signature to reload image if it is changed on server
            GlideApp.with(this)
                    .load(imageUrl)
                    .signature(new ObjectKey(updatedOn))
                    .into(photoView);
        } else {
            GlideUtil.loadImage(mContext, imageUrl, photoView);
        }
        return view;
    }
}
