/*
 * Hands view creation to AdvProfileFragment and then hides two of its sections, so only the
 * remaining profile fields show. The parent's behavior stays as it is; this class changes only
 * which rows are visible.
 */
package quavivo.newcar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quavivo.newcar.R;

/**
 * The signed-in user's own profile: the provider profile without the details, location and map
 * rows. It saves through the same request.
 */
public class ProfileFragment extends AdvProfileFragment {
    // the same keys AdvProfileFragment.onCreate reads
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * The keys match the ones the parent's onCreate reads, so the arguments reach it unchanged.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's layout must contain detailsLayout and locationLayout: findViewById returns
        // null for a missing id, and setVisibility would then throw.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // GONE takes the row out of the layout, so the fields below move up into its space.
        v.findViewById(R.id.detailsLayout).setVisibility(View.GONE);
        // the location row and its map
        v.findViewById(R.id.locationLayout).setVisibility(View.GONE);

        return v;
    }
}
