/*
 * Pages through offers with one FeaturedOfferFragment per position; the state pager adapter
 * destroys off-screen fragments and keeps their saved state.
 */
package quavivo.newcar.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import quavivo.newcar.fragments.FeaturedOfferFragment;
import quavivo.newcar.models.OfferClass;

public class FeaturedOffersAdapter extends FragmentStatePagerAdapter {

    ArrayList<OfferClass> items;

    public FeaturedOffersAdapter(FragmentManager fm, ArrayList<OfferClass> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment gets the whole list plus its index rather than a single offer.
        return FeaturedOfferFragment.newInstance(items, position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
