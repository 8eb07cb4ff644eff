// Stand-in for Android-Image-Cropper's CropImageActivity: picks an image and returns a copy of the whole image in the cache dir, without a cropping UI (stubs/, not the real library).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only a document picker is offered here; the library's chooser also lists camera
            // apps.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                finishWithError(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri picked = data != null ? data.getData() : null;
        if (picked == null) {
            finishWithError(new IOException("No image was picked"));
            return;
        }
        File cropped = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(picked);
             OutputStream out = new FileOutputStream(cropped)) {
            if (in == null) {
                throw new IOException("Cannot read " + picked);
            }
            // The bytes are copied unchanged, so a PNG lands in a file named .jpg; the library
            // crops the decoded image and compresses it anew.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            cropped.delete();
            finishWithError(e);
            return;
        }
        CropImage.ActivityResult result = new CropImage.ActivityResult(Uri.fromFile(cropped), null);
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, result));
        finish();
    }

    private void finishWithError(Exception error) {
        CropImage.ActivityResult result = new CropImage.ActivityResult(null, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_RESULT, result));
        finish();
    }
}
