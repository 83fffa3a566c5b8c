/*
 * Reuses FeaturedOfferFragment's view and click behaviour unchanged. Only the factory differs, and
 * it returns this subclass type.
 */
package quavivo.newcar.fragments;

import android.os.Bundle;

import java.util.ArrayList;

import quavivo.newcar.models.OfferClass;

/**
 * A page of the featured orders pager; shown like a featured offer.
 */
public class FeaturedOrderFragment extends FeaturedOfferFragment {

    public FeaturedOrderFragment() {
        // Required empty public constructor
    }

    public static FeaturedOrderFragment newInstance(ArrayList<OfferClass> items, int position) {
        FeaturedOrderFragment fragment = new FeaturedOrderFragment();
        Bundle args = new Bundle();
        // Must use the parent's ARG_PARAM1 key, because the inherited onCreate reads the item from
        // it.
        args.putSerializable(ARG_PARAM1, items.get(position));
        fragment.setArguments(args);
        return fragment;
    }
}
