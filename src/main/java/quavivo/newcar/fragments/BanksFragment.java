/*
 * Reuses ConditionsFragment's whole request and display and only swaps the endpoint, so the banks
 * text is fetched and rendered like the terms.
 */
package quavivo.newcar.fragments;

import android.os.Bundle;

import quavivo.newcar.AppZone;

/**
 * Shows the banks text fetched from the server, as ConditionsFragment shows the terms.
 */
public class BanksFragment extends ConditionsFragment {

    public BanksFragment() {
        // Required empty public constructor
    }

    /**
     * The two params go into the arguments under the parent's keys and are read back by
     * ConditionsFragment.onCreate.
     */
    public static BanksFragment newInstance(String param1, String param2) {
        BanksFragment fragment = new BanksFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getUrl() {
        // Read by the parent's createGetFragmentData each time the view is created.
        return AppZone.BASE_URL + "api/Offer/Banks";
    }
}
