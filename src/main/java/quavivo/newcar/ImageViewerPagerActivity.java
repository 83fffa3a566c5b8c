/*
 * Opens a pager over a list of image URLs passed as a serializable ArrayList, with
 * ImagesPagerAdapter building each page, and jumps to the chosen page.
 */
package quavivo.newcar;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import quavivo.newcar.adapters.ImagesPagerAdapter;

/**
 * Full-screen pager over the image URLs in "IMAGES_URLS", opened at the index in "SELECTED".
 */
public class ImageViewerPagerActivity extends MyDefaultsActivity {

    ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        ArrayList<String> urls = (ArrayList<String>) getIntent().getSerializableExtra("IMAGES_URLS");
        // Defaults to the first image when SELECTED is absent.
        int selected = getIntent().getIntExtra("SELECTED", 0);

        mPager = (ViewPager) findViewById(R.id.viewPager);
        mPager.setAdapter(new ImagesPagerAdapter(getSupportFragmentManager(), urls));
        // ViewPager clamps the index to the pages that exist, so an index past the end opens the
        // last image.
        mPager.setCurrentItem(selected);
    }
}
