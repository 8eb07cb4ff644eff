/*
 * Previews an image by URL in a zoomable PhotoView before sending it. The caller must supply
 * ARGS_FILE_URL and ARGS_FILE_TYPE arguments. Send passes the type to the host ChatDetailActivity
 * through uploadFiles. progressBar and btnSendFiles are public fields, assigned in onCreateView.
 */
package com.dravivo.carrefour.chat;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.util.GlideUtil;
import com.github.chrisbanes.photoview.PhotoView;

public class ShareImageVideoDialog extends DialogFragment {
    public static final String TAG = "ShareImageVideoDialog";

    private Context context;
    public static final String ARGS_FILE_URL = "file_url";
    public static final String ARGS_FILE_TYPE = "file_type";
    private String url;
    private int fileType;
    public ProgressBar progressBar;
    public Button btnSendFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        Bundle bundle = getArguments();
        // Without a URL there is nothing to preview, so the dialog dismisses. A missing type reads
        // as 0 from getInt.
        if (bundle == null || bundle.getString(ARGS_FILE_URL) == null) {
            Log.e(TAG, "No file URL provided");
            dismiss();
        } else {
            url = bundle.getString(ARGS_FILE_URL);
            fileType = bundle.getInt(ARGS_FILE_TYPE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Fills the whole screen for the preview. Unlike ShareFilesDialog, outside taps are
            // not disabled here.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View dialogView = inflater.inflate(R.layout.dialog_chat_img_video_share, container, false);
        Toolbar toolbar = dialogView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(v -> dismiss());
        PhotoView photoView = dialogView.findViewById(R.id.photo_view);
        btnSendFiles = dialogView.findViewById(R.id.btn_send_files);
        progressBar = dialogView.findViewById(R.id.pb_upload);
        // Loads the URL into the PhotoView through GlideUtil, using the activity captured in
        // onCreate as context.
        GlideUtil.loadImage(context, this.url, photoView);
        // The host must be a ChatDetailActivity, or this cast throws ClassCastException.
        btnSendFiles.setOnClickListener(v -> {
            ((ChatDetailActivity)context).uploadFiles(fileType);
        });
        return dialogView;
    }
}
