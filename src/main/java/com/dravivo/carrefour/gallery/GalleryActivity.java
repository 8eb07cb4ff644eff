/*
 * Shows a full-screen gallery of media items that the launching intent passes in, along with a
 * start index and an admin flag. It pages through them with a SafeViewPager fed by
 * GalleryPagerAdapter, which receives the list and the flag. The toolbar has a close icon that
 * acts as back and a rotate menu item that switches the requested screen orientation. The slider
 * is set up only when the list is present and non-empty, so otherwise only the toolbar shows.
 */
package com.dravivo.carrefour.gallery;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.models.IdeaMedia;
import com.dravivo.carrefour.util.SafeViewPager;

import java.util.ArrayList;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

public class GalleryActivity extends AppCompatActivity{

    public static String EXTRA_MEDIA_URL_LIST = "extra_media_list";
    public static String EXTRA_CURRENT_ITEM = "extra_current_item";
    public static String EXTRA_Broadcast="Broadcast_admin";

    private ArrayList<IdeaMedia> mediaList;
    private int currentItem = 0;

    private SafeViewPager gallerySlider;
    private GalleryPagerAdapter galleryAdapter;
    private int BroadCast_admin=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        //setToolbar
        initToolbar(findViewById(R.id.gallery_toolbar));

        //getIntent
        Bundle extras = getIntent().getExtras();
        mediaList = extras.getParcelableArrayList(EXTRA_MEDIA_URL_LIST);
        currentItem = extras.getInt(EXTRA_CURRENT_ITEM, 0);
        // The admin flag defaults to 0 and is passed unchanged to the adapter, where the value 1
        // selects the admin base URL for images and videos.
        BroadCast_admin = extras.getInt(EXTRA_Broadcast, 0);
        // With a null or empty list, gallerySlider and galleryAdapter stay null and no page is
        // ever built.
        if(mediaList != null && mediaList.size()>0) {
            gallerySlider = findViewById(R.id.gallery_slider);
            initSlider(gallerySlider);
        }
    }

    private void initSlider(SafeViewPager viewPager) {
        galleryAdapter = new GalleryPagerAdapter(this, getSupportFragmentManager(), mediaList,BroadCast_admin);
        viewPager.setAdapter(galleryAdapter);
        // The start page is set after the adapter, because the pager has no pages to select before
        // that.
        viewPager.setCurrentItem(currentItem);
    }

    private void initToolbar(Toolbar mToolbar) {
        mToolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        mToolbar.inflateMenu(R.menu.player_menu);
        mToolbar.setOnMenuItemClickListener(item -> {
                    if(item.getItemId()==R.id.rotate){
                        switchOrientation();
                    }
                    return true;
                });
    }

    private void switchOrientation() {
        // In portrait the activity is locked to landscape. In any other orientation it goes back
        // to portrait first.
        if(getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // This second request replaces the portrait lock, so the sensor drives the orientation
            // again after the switch.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
