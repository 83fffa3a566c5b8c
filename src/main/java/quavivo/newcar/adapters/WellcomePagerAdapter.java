/*
 * Provides a two-page pager: position 1 holds the login fragment, and position 0 or any other
 * position the registration fragment. Page titles are null, so this adapter supplies no tab
 * labels.
 */
package quavivo.newcar.adapters;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import quavivo.newcar.fragments.LoginFragment;
import quavivo.newcar.fragments.RegisterFragment;

public class WellcomePagerAdapter extends FragmentStatePagerAdapter {

    public WellcomePagerAdapter(FragmentManager fm) {
        // The one-argument constructor uses BEHAVIOR_SET_USER_VISIBLE_HINT, unlike the orders
        // pager, which resumes only the current page.
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Log.d("TABS", "Position : " + position);
        switch (position) {

            case 1:
                return LoginFragment.newInstance("", "");
            default:
                return RegisterFragment.newInstance("", "");
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }


}
