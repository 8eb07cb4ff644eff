/*
 * Composes an idea post from a required title and description, an idea type picked in a spinner, a
 * hide-name switch, and attached images or videos. Media can come from three routes: the camera
 * (photo or video, chosen in a bottom sheet), the system content picker, or a drawing pad dialog.
 * Each route first passes through checkPermissionAndProceed, which either asks for camera and
 * storage permissions or goes straight on. If it asks, onRequestPermissionsResult later resumes
 * the same route from the request code. Results come back through onActivityResult or onDrawFinish
 * and become UploadItem entries in selectedItems, which the adapter shows. Posting validates the
 * fields, checks the network and hands the list and a PostIdea to PostUploader.
 */
package com.dravivo.carrefour.innovation;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.base.BaseActivity;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.models.PostIdea;
import com.dravivo.carrefour.models.UploadItem;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.FileUtils;
import com.dravivo.carrefour.util.NetworkUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the button click listener, the drawing pad's finish callback and the media adapter's
 * delete callback, so all three report back to this one activity.
 */
public class CreatePostActivity extends BaseActivity implements View.OnClickListener, DrawingPadFragment.DrawFinishListener, PostMediaAdapter.DeleteOnClick {

    private EditText postTitle;
    private EditText postDescription;
    private Switch hideName;
    private Spinner ideaTypeSpinner;
    /**
     * Taken from the launching intent's "parentRid" extra, 0 when absent, and passed as the first
     * PostIdea argument.
     */
    private int parentRid = 0;
    private LinearLayout bottomSheet;
    private BottomSheetBehavior sheetBehavior;
    /**
     * onActivityResult switches on this code, so it must differ from REQUEST_TAKE_PHOTO and
     * REQUEST_RECORD_VIDEO.
     */
    private static final int PICK_FROM_GALLERY = 2;

    private RecyclerView rvMedia;
    private PostMediaAdapter adapter;
    private Context mContext;
    public static final String TAG = "SAADA";
    /**
     * Set by createTempImageFile before the camera opens and read when REQUEST_TAKE_PHOTO returns,
     * because the photo is written to this file rather than returned in the result intent.
     */
    private String mCurrentCapturePath;
    private DrawingPadFragment drawingPadFragment;

    public static final int REQUEST_TAKE_PHOTO = 10;
    public static final int REQUEST_RECORD_VIDEO = 12;

    /**
     * setRequired appends this to a hint and colours it red.
     */
    private final String asterisk = "*";
    // Request code for the camera permissions.
    public static final int REQUEST_CODE_ASK_CAMERA_PERMISSION = 1001;
    /**
     * These codes also name the route to resume once permissions are granted, in both
     * checkPermissionAndProceed and onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_ASK_STORAGE_PERMISSION = 1002;
    public static final int REQUEST_CODE_ASK_DRAW_PERMISSION = 1003;
    /**
     * The adapter and PostUploader are both given this same list instance, so each add or remove
     * here is followed by notifyDataSetChanged to keep the list view in step.
     */
    private ArrayList<UploadItem> selectedItems = new ArrayList<>();
    TextView tv_hide_name;


    //Camera API Permisson
    public static final String[] REQ_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Read from AppData under "systemRole"; onCreate calls equalsIgnoreCase on it directly, so the
     * value must be present.
     */
    String System_Role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);

        super.setupUI(getWindow().getDecorView().getRootView());
        Toolbar toolbar = findViewById(R.id.createpost_header_layout);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        UIHandlers.finishOnSlideRight(this);

        mContext = this;
        // The default of 0 applies when the launching intent carries no "parentRid" extra.
        parentRid = getIntent().getIntExtra("parentRid", 0);
        // The system may make this screen again while the camera is in front; the photo's path
        // comes back with the saved state.
        if (savedInstanceState != null) {
            mCurrentCapturePath = savedInstanceState.getString("capturePath");
        }
        //System Role
        System_Role = AppData.get(CreatePostActivity.this, "systemRole");

        findViewById(R.id.btn_createpost_post).setOnClickListener(this);
        findViewById(R.id.btn_createpost_camera).setOnClickListener(this);
        findViewById(R.id.btn_createpost_upload).setOnClickListener(this);
        findViewById(R.id.btn_createpost_draw).setOnClickListener(this);
        findViewById(R.id.btn_createpost_cancel).setOnClickListener(this);
        findViewById(R.id.btn_cancel_bottom_sheet).setOnClickListener(this);
        findViewById(R.id.take_photo).setOnClickListener(this);
        findViewById(R.id.record_video).setOnClickListener(this);
        postTitle = findViewById(R.id.et_createpost_title);
        tv_hide_name = findViewById(R.id.tv_hide_name);
        // The hint becomes "Title*", with only the asterisk in red.
        setRequired(postTitle, "Title");
        postDescription = findViewById(R.id.et_createpost_desc);
        setRequired(postDescription, "Description");
        hideName = findViewById(R.id.createpost_switch);

        ideaTypeSpinner = findViewById(R.id.createpost_spinner);

        // Position 0 of this array is treated as "nothing chosen" by startUpload.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.idea_types, R.layout.spinner_item);
        ideaTypeSpinner.setAdapter(adapter);

        rvMedia = findViewById(R.id.rv_post_media);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        rvMedia.setLayoutManager(linearLayoutManager);

        // This activity is passed twice; as a DeleteOnClick it receives the adapter's delete taps
        // through handleClick.
        this.adapter = new PostMediaAdapter(selectedItems, this, this);

        rvMedia.setAdapter(this.adapter);

        // INVISIBLE hides the switch and its label but keeps their layout space; the switch's
        // checked state is still sent in startUpload.
        if (System_Role.equalsIgnoreCase("ADMIN")) {

            hideName.setVisibility(View.INVISIBLE);
            tv_hide_name.setVisibility(View.INVISIBLE);


        }


        bottomSheet = findViewById(R.id.bottom_sheet);
        // Both callback methods are empty; the sheet's state is driven only by toggleBottomSheet.
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_createpost_post:
                startUpload();
                break;

            case R.id.btn_createpost_camera:
                // The three add buttons share this guard: with five or more items queued, none of
                // them opens anything.
                if (selectedItems.size() >= 5) {
                    Toast.makeText(this, "Cannot add more than 5 images/videos", Toast.LENGTH_LONG).show();
                    return;
                }
                // The camera route only opens the bottom sheet; its photo and video buttons start
                // the camera.
                checkPermissionAndProceed(REQUEST_CODE_ASK_CAMERA_PERMISSION);
                break;

            case R.id.btn_createpost_upload:
                if (selectedItems.size() >= 5) {
                    Toast.makeText(this, "Cannot add more than 5 images/videos", Toast.LENGTH_LONG).show();
                    return;
                }
                checkPermissionAndProceed(REQUEST_CODE_ASK_STORAGE_PERMISSION);
                break;

            case R.id.btn_createpost_draw:
                if (selectedItems.size() >= 5) {
                    Toast.makeText(this, "Cannot add more than 5 images/videos", Toast.LENGTH_LONG).show();
                    return;
                }
                checkPermissionAndProceed(REQUEST_CODE_ASK_DRAW_PERMISSION);
                break;

            case R.id.btn_createpost_cancel:
                onBackPressed();
                break;

            case R.id.btn_cancel_bottom_sheet:
                toggleBottomSheet();
                break;

            // Reached from the bottom sheet, which only opens after the camera route's permission
            // check, so no check is repeated here.
            case R.id.take_photo:
                openCameraForImage();
                break;

            case R.id.record_video:
                openCameraForVideo();
                break;
        }
    }


    /**
     * Asks for all three permissions in one dialog if any one is missing; when all are held
     * nothing is requested and no result callback follows.
     */
    private void requestRequiredPermission(int requestCode) {
        boolean isDenied = false;
        for (String permission : REQ_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                isDenied = true;
            }
        }
        if (isDenied) {
            ActivityCompat.requestPermissions(this, REQ_PERMISSIONS, requestCode);
        }
    }


    /**
     * Below Android 6.0 permissions are granted at install time, so it returns true without
     * checking; otherwise it returns false at the first permission not granted.
     */
    private boolean hasRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : REQ_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Checks run in order and stop at the first failure, so only one message shows. A title of
     * only spaces passes, since isEmpty does not trim.
     */
    private void startUpload() {
        String title = postTitle.getText().toString();
        String desc = this.postDescription.getText().toString();

        if (title.isEmpty()) {
            Toast.makeText(this, "Title cannot be empty", Toast.LENGTH_LONG).show();
            return;
        }

        if (desc.isEmpty()) {
            Toast.makeText(this, "Description cannot be empty", Toast.LENGTH_LONG).show();
            return;
        }

        // For example, choosing position 2 sends the number 2 together with that entry's label
        // text.
        if (this.ideaTypeSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select an idea type", Toast.LENGTH_LONG).show();
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {

            PostIdea postIdea = new PostIdea(this.parentRid, title, desc, this.ideaTypeSpinner.getSelectedItemPosition(), this.ideaTypeSpinner.getSelectedItem().toString(), this.hideName.isChecked());
            // mContext is this same activity, set in onCreate.
            new PostUploader(mContext, selectedItems, postIdea).execute();

        } else {
            UIHandlers.shortToast(this, "No network connection");
        }

    }


    /**
     * Uses the platform FragmentManager because DrawingPadFragment extends
     * android.app.DialogFragment; the bitmap comes back through onDrawFinish.
     */
    private void openDrawingPad() {
        FragmentManager fm = getFragmentManager();
        drawingPadFragment = new DrawingPadFragment();
        drawingPadFragment.show(fm, "drawing");
    }


    /**
     * Grants are rechecked on every tap, so after the first grant each route opens directly.
     */
    public void checkPermissionAndProceed(int requestCode) {

        if (!hasRequiredPermissions()) {
            requestRequiredPermission(requestCode);
            return;
        }

        if (requestCode == REQUEST_CODE_ASK_CAMERA_PERMISSION) {
            toggleBottomSheet();
        } else if (requestCode == REQUEST_CODE_ASK_STORAGE_PERMISSION) {
            openGallery();
        } else if (requestCode == REQUEST_CODE_ASK_DRAW_PERMISSION) {
            openDrawingPad();
        }

    }


    /**
     * The picker's result returns under PICK_FROM_GALLERY and is handled in onActivityResult.
     */
    public void openGallery() {

        Intent intent = new Intent();
        intent.setType("*/*");
        // Any type, narrowed to images and videos by EXTRA_MIME_TYPES for pickers that read it.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});

        // EXTRA_ALLOW_MULTIPLE exists from API 18; when several items are picked they arrive as
        // ClipData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_GALLERY);
    }


    /**
     * Does nothing if no camera app can handle the intent, or if the target file could not be
     * created (a toast is shown in that case).
     */
    private void openCameraForImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File file = null;
            try {
                file = createTempImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                UIHandlers.shortToast(this, "Unable to access storage.");
            }

            // Continue only if the File was successfully created
            if (file != null) {
                // The authority must match a FileProvider declared for the app, and the file must
                // lie in one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.saadaconnect.android.fileprovider",
                        file
                );
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }


    /**
     * Without EXTRA_OUTPUT the camera app picks where the video goes and returns its URI in the
     * result intent, which onActivityResult reads.
     */
    private void openCameraForVideo() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_RECORD_VIDEO);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Rechecks all three permissions instead of reading grantResults, so the route resumes
        // only when every one is held; requestCode selects which route.
        if (hasRequiredPermissions()) {
            if (requestCode == REQUEST_CODE_ASK_CAMERA_PERMISSION) {
                toggleBottomSheet();
            } else if (requestCode == REQUEST_CODE_ASK_STORAGE_PERMISSION) {
                openGallery();
            } else if (requestCode == REQUEST_CODE_ASK_DRAW_PERMISSION) {
                openDrawingPad();
            }
        } else {
            UIHandlers.shortToast(this, "Please Grant Permission to continue!");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case PICK_FROM_GALLERY:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    UIHandlers.shortToast(this, "You haven't picked Image");
                    return;
                }

                try {

                    // A single pick arrives in getData; a multiple pick leaves getData null and
                    // fills ClipData.
                    if (data.getData() != null) {
                        addFileToUpload(data.getData());
                    } else if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            addFileToUpload(item.getUri());
                            // The limit is checked after each add, so later items in the clip are
                            // dropped. Example: with 3 queued and 4 picked, two are added, the
                            // list reaches 5 and the loop stops.
                            if (selectedItems != null && selectedItems.size() >= 5) {
                                Toast.makeText(this, "Cannot add more than 5 images/videos", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                    }

                } catch (Exception e) {
                    // Covers failures from path resolution or the file type check in
                    // addFileToUpload for any picked item.
                    e.printStackTrace();
                    UIHandlers.shortToast(this, "Failed to select image. Please try again");
                }

                break;

            case REQUEST_TAKE_PHOTO:

                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, new Gson().toJson(data));
                    // The photo is read from the saved path, not from the result data;
                    // toggleBottomSheet then closes the sheet, which was expanded.
                    addFileToUpload(Uri.fromFile(new File(mCurrentCapturePath)));
                    toggleBottomSheet();
                } else {
                    Toast.makeText(mContext, "Unable to get media from Camera", Toast.LENGTH_LONG).show();
                    // On a cancelled or failed capture the empty file made by createTempImageFile
                    // is removed.
                    deleteTempFile();
                }
                break;

            case REQUEST_RECORD_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, new Gson().toJson(data));
                    // The recorded video's URI is taken from the result intent.
                    addFileToUpload(data.getData());
                    toggleBottomSheet();
                } else {
                    Toast.makeText(mContext, "Unable to get media from Camera", Toast.LENGTH_LONG).show();
                }
                break;


        }

    }


    /**
     * Resolves the URI to a file path only to check the type by that path. The UploadItem keeps
     * the original URI, and files that fail the check are not added.
     */
    private void addFileToUpload(Uri contentUri) {
        File file = new File(FileUtils.getRealPathFromURI(mContext, contentUri));
        String path = file.getAbsolutePath();
        if (FileUtils.isImageOrVideo(path)) {
            UploadItem uploadItem = new UploadItem(
                    FileUtils.getFileType(path),
                    contentUri,
                    1
            );
            Log.d("saada", uploadItem.toString());
            selectedItems.add(uploadItem);
            adapter.notifyDataSetChanged();
        } else Toast.makeText(mContext, "Not an Image or Video", Toast.LENGTH_LONG).show();
    }


    @Override
    public void onDrawFinish(Bitmap bitmap) {
        FileOutputStream outputStream = null;

        // The file goes in the root of external storage and is named by the current time in
        // milliseconds; writing there relies on the storage permission the draw route asks for.
        File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        try {
            outputStream = new FileOutputStream(file);

            // JPEG at quality 100, so the drawing is stored at the highest quality JPEG allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            // The item is added only after the stream opened and the compress call returned. It
            // uses fixed values instead of passing through addFileToUpload's type check.
            selectedItems.add(new UploadItem(1, Uri.fromFile(file), 0));

            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            // The exception's own message is shown, and no item is added when the file cannot be
            // opened.
            UIHandlers.shortToast(this, e.getMessage());
        } finally {
            try {
                // Closed in finally so the stream is released even when compression or adding
                // fails.
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Position comes from the adapter; removing it shifts every later item down by one before the
     * list redraws.
     */
    @Override
    public void handleClick(int position) {
        selectedItems.remove(position);
        adapter.notifyDataSetChanged();
    }


    public void toggleBottomSheet() {

        // Any state other than expanded (collapsed, hidden or settling) expands the sheet; only
        // the expanded state hides it.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

    }


    private File createTempImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts generated characters between prefix and suffix, so two captures
        // within the same second still get different names.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the captured photo can be picked up in onActivityResult
        mCurrentCapturePath = image.getAbsolutePath();
        return image;
    }


    private void deleteTempFile() {
        // Needs mCurrentCapturePath to be set, which holds when the camera was opened through
        // openCameraForImage.
        File file = new File(mCurrentCapturePath);
        boolean deleted = file.delete();
        if (deleted) Log.d(TAG, "Temp File deleted successfully");
        else Log.e(TAG, "Unable to delete temporary file");
    }


    private void setRequired(EditText et, String label) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(label);
        // Example: for "Title" the span runs from 5 to 6, so only the "*" is red;
        // EXCLUSIVE_EXCLUSIVE keeps it from spreading to text inserted at either end.
        int start = builder.length();
        builder.append(asterisk);
        int end = builder.length();

        builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        et.setHint(builder);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putString("capturePath", mCurrentCapturePath);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves the same as the cancel button, both calling
            // onBackPressed.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
