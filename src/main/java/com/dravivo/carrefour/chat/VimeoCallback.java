/*
 * Receives the ChatVideoUploader outcome on the main thread once the upload finishes or fails.
 */
package com.dravivo.carrefour.chat;

import com.dravivo.carrefour.models.VideoUploadProgress;

public interface VimeoCallback {
    void onVideoUploaded(VideoUploadProgress response);
}
