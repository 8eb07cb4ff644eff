// Stand-in for Android-Image-Cropper's CropImageView: only its Guidelines enum is used (stubs/, not the real library).
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
