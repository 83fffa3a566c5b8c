/*
 * Pages through image strings, one ImageFragment per entry, so the page count always equals the
 * list size.
 */
package quavivo.newcar.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import quavivo.newcar.fragments.ImageFragment;

public class ImagesPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<String> items;

    public ImagesPagerAdapter(FragmentManager fm, ArrayList<String> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the string at this position is passed; the second argument is always empty.
        return ImageFragment.newInstance(items.get(position),"");
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
