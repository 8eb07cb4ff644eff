/*
 * Builds a gallery page from a single image URL. newInstance stores the URL in the fragment
 * arguments, which Android keeps when it recreates the fragment. onCreateView reads the URL back,
 * builds the view in code without a layout file, and passes it to GlideUtil.loadImage to fill.
 */
package com.dravivo.carrefour.gallery;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravivo.carrefour.util.GlideUtil;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * One image page of the gallery, shown in a zoomable PhotoView that fills the page.
 */
public class GalleryPhotoViewFragment extends Fragment {

    /**
     * Bundle key used by newInstance to write the URL and by onCreateView to read it back.
     */
    private static final String ARGS_IMAGE_URL = "image_url";

    public static GalleryPhotoViewFragment newInstance(String imageUrl) {
        GalleryPhotoViewFragment fragment = new GalleryPhotoViewFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built in code; its MATCH_PARENT layout params make it fill the container it
        // is placed in.
        PhotoView photoView = new PhotoView(inflater.getContext());
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER scales the image so all of it is visible before the user zooms.
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // A fragment created without newInstance has no arguments, so the URL is null in that
        // case.
        String imageUrl = getArguments() != null ? getArguments().getString(ARGS_IMAGE_URL) : null;
        GlideUtil.loadImage(getActivity(), imageUrl, photoView);
        return photoView;
    }
}
