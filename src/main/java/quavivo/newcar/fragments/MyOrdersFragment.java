/*
 * Reuses MyOffersFragment's loading, list and tap handling unchanged and only points getUrl at the
 * orders endpoint, so an order opens in OfferDetailsActivity just as an offer does.
 */
package quavivo.newcar.fragments;

import android.os.Bundle;

import quavivo.newcar.AppZone;

/**
 * The signed-in user's own orders: MyOffersFragment with the orders list.
 */
public class MyOrdersFragment extends MyOffersFragment {

    public MyOrdersFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the subclass itself, and the inherited keys let the base onCreate read the
     * arguments.
     */
    public static MyOrdersFragment newInstance(String param1, String param2) {
        MyOrdersFragment fragment = new MyOrdersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getUrl() {
        return AppZone.BASE_URL + "api/Offer/MyOrders";
    }
}
