/*
 * Supplies the three tabs of the main pager: position 0 shows orders, 1 offers and 2 polish, with
 * titles taken from the offers_tabs string array.
 */
package quavivo.newcar.adapters;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import quavivo.newcar.R;
import quavivo.newcar.fragments.OffersFragment;
import quavivo.newcar.fragments.OrdersFragment;
import quavivo.newcar.fragments.PolishFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {


    private CharSequence tabTitles[];

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.tabTitles = context.getResources().getStringArray(R.array.offers_tabs);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("TABS" , "Position : " + position);
        // Any position other than 1 or 2 falls through to OrdersFragment, which is how position 0
        // is served.
        if(position ==2){
            return PolishFragment.newInstance("","");
        } else
        {
            if(position ==1 ){
                return OffersFragment.newInstance("","");
            }else {
                return  OrdersFragment.newInstance("","");
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // offers_tabs needs at least three entries, since getCount reports 3 and a shorter array
        // throws here.
        return tabTitles[position];
    }


    @Override
    public int getCount() {
        return 3;
    }

}
