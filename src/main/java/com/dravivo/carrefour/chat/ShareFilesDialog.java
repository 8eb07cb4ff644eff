/*
 * Confirms sending a picked file by showing its name with a send button and a progress bar. The
 * caller must supply ARGS_FILE_NAME and ARGS_FILE_TYPE in the arguments. Send passes the file type
 * back to the host ChatDetailActivity through uploadFiles. progressBar and btnSendFile are public
 * fields, assigned once the view is inflated.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivo.carrefour.R;

public class ShareFilesDialog extends DialogFragment {
    public static final String TAG = "ShareFilesDialog";

    /**
     * Host activity captured in onCreate and later cast to ChatDetailActivity when send is
     * pressed.
     */
    private Context context;
    public static final String ARGS_FILE_NAME = "file_name";
    public static final String ARGS_FILE_TYPE = "file_type";
    private String fileName;
    private int fileType;
    public ProgressBar progressBar;
    public Button btnSendFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        Bundle bundle = getArguments();
        // A missing bundle or file name dismisses the dialog. The type is not checked, and getInt
        // yields 0 when ARGS_FILE_TYPE is absent.
        if (bundle == null || bundle.getString(ARGS_FILE_NAME) == null) {
            Log.e(TAG, "No file name and type provided");
            dismiss();
        } else {
            fileType = bundle.getInt(ARGS_FILE_TYPE);
            fileName = bundle.getString(ARGS_FILE_NAME);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Outside taps do not close the dialog. Only the toolbar's close icon dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            // Full width and content height, set in onStart once the dialog's window exists.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_file_share, container, false);
        Toolbar toolbar = dialogView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(v -> dismiss());
        progressBar = dialogView.findViewById(R.id.pb_upload);
        TextView tvFileName = dialogView.findViewById(R.id.lbl_file_name);
        ImageView imgFileIcon = dialogView.findViewById(R.id.img_file_icon);
        btnSendFile = dialogView.findViewById(R.id.btn_send_files);
        // Requires a ChatDetailActivity host. Any other host makes this cast throw
        // ClassCastException.
        btnSendFile.setOnClickListener(v -> {
            ((ChatDetailActivity)context).uploadFiles(fileType);
        });
        tvFileName.setText(fileName);
        return dialogView;
    }
}
