package com.dravivo.carrefour.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivo.carrefour.R;

/**
 * Glide loads guarded against contexts whose activity is already gone (Glide throws for those).
 */
public class GlideUtil {

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (imageView == null || !isValidContextForGlide(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Loads a round profile picture; the no_pic placeholder shows while loading and when url is
     * empty or fails.
     */
    public static void loadProfilePic(Context context, String url, ImageView imageView) {
        if (imageView == null || !isValidContextForGlide(context)) {
            return;
        }
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.no_pic)
                .error(R.drawable.no_pic)
                .fallback(R.drawable.no_pic);
        String source = url == null || url.trim().isEmpty() ? null : url;
        Glide.with(context).load(source).apply(options).into(imageView);
    }

    /**
     * False for a null context and for an activity (or a wrapper of one) that is finishing or
     * destroyed.
     */
    public static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        Context current = context;
        while (!(current instanceof Activity) && current instanceof ContextWrapper) {
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == null || base == current) {
                break;
            }
            current = base;
        }
        if (current instanceof Activity) {
            Activity activity = (Activity) current;
            if (activity.isFinishing()) {
                return false;
            }
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
        }
        return true;
    }
}
