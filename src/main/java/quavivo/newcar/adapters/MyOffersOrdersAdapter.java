/*
 * Supplies a two-page pager with fragments: position 1 shows the offers list and position 0 the
 * orders list. Each page's title comes from a string array loaded once in the constructor, indexed
 * by the same position, so the array needs at least two entries in that order.
 */
package quavivo.newcar.adapters;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import quavivo.newcar.R;
import quavivo.newcar.fragments.MyOffersFragment;
import quavivo.newcar.fragments.MyOrdersFragment;

public class MyOffersOrdersAdapter extends FragmentStatePagerAdapter {
    private CharSequence[] tabs_titles;

    // Adapter Constructor and required variables
    public MyOffersOrdersAdapter( Context c, FragmentManager fm) {
        // With this behaviour only the page on screen reaches the resumed state; the other page
        // stays started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        tabs_titles = c.getResources().getStringArray(R.array.offers_tabs);  // Load tabs titles

    }

    @Override
    public Fragment getItem(int position) {

        Log.d("TABS","Position : "+position);
        // Position 1 yields the offers fragment; 0 and any other value fall through to the orders
        // fragment.
        switch (position) {

            case 1:
                return MyOffersFragment.newInstance("","");
            default:
                return MyOrdersFragment.newInstance("","");
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An array shorter than getCount would throw here.
        return tabs_titles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }


}
