/*
 * Runs OffersFragment's load, layout and tap flow unchanged, and swaps in the orders endpoint and
 * a FeaturedOrdersAdapter for the featured pager.
 */
package quavivo.newcar.fragments;

import android.os.Bundle;

import androidx.viewpager.widget.PagerAdapter;

import quavivo.newcar.AppZone;
import quavivo.newcar.adapters.FeaturedOrdersAdapter;

/**
 * The orders tab: OffersFragment over the orders, with featured orders in its pager.
 */
public class OrdersFragment extends OffersFragment {

    public OrdersFragment() {
        // Required empty public constructor
    }

    public static OrdersFragment newInstance(String param1, String param2) {
        OrdersFragment fragment = new OrdersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getUrl() {
        return AppZone.BASE_URL + "api/Offer/GetOrders";
    }

    @Override
    protected PagerAdapter createFeaturedAdapter() {
        // Called from OffersFragment.onCreateView. featured already exists then because the base
        // class creates it at declaration, so this adapter wraps the list that the response fills.
        return new FeaturedOrdersAdapter(getChildFragmentManager(), featured);
    }
}
