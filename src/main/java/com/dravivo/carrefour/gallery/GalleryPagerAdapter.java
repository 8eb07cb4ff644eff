/*
 * Builds one fragment per media item for the gallery pager. It picks a photo or a video fragment
 * from the item's media type id and prefixes image paths with the normal or the admin media base
 * URL.
 */
package com.dravivo.carrefour.gallery;

import com.dravivo.carrefour.api.AppConfig;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dravivo.carrefour.models.IdeaMedia;

import java.util.ArrayList;

public class GalleryPagerAdapter extends FragmentPagerAdapter {

    ArrayList<IdeaMedia> mediaList;
    Context context;
    int broadCast_admin = 0;

    public GalleryPagerAdapter(Context context, FragmentManager fm, ArrayList<IdeaMedia> mediaList,int admin) {
        super(fm);
        this.mediaList = mediaList;
        this.context = context;
        this.broadCast_admin = admin;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager never calls getItem on it.
        return mediaList!=null?mediaList.size():0;
    }

    @Override
    public Fragment getItem(int pos) {
        // Type 1 images use the admin base only when the flag is exactly 1, while type 5 always
        // uses the normal base. Video paths are passed without a prefix, together with the flag,
        // and the video fragment builds the URL itself.
        IdeaMedia media = mediaList.get(pos);
        // media type ids: 1 = image, 2 = video, 5 = shown as image
        switch (media.getMediaTypeId()){
            case 1:
                if (broadCast_admin == 1) {
                    return GalleryPhotoViewFragment.newInstance(AppConfig.ADMIN_MEDIA_URL + media.getMediaPath());
                } else {
                    return GalleryPhotoViewFragment.newInstance(AppConfig.MEDIA_URL + media.getMediaPath());
                }
            case 2:
                 return GalleryVideoPlayerFragment.newInstance(media.getMediaPath(),broadCast_admin);
            case 5:
                return GalleryPhotoViewFragment.newInstance( AppConfig.MEDIA_URL + media.getMediaPath());
        }
        // Any other media type id reaches this point and gives the pager no fragment.
        return null;
    }
}
