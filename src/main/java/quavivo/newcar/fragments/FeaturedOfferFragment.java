/*
 * Shows one item in a pager page. newInstance stores the chosen OfferClass as a Serializable
 * argument, and onCreate reads it back into mOffer. onCreateView fills the title and price and
 * fetches the image through the shared ImageLoader. It also makes the whole page open
 * OfferDetailsActivity with the same object.
 */
package quavivo.newcar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.OfferDetailsActivity;
import quavivo.newcar.R;
import quavivo.newcar.models.OfferClass;

/**
 * One page of the featured pager: the item's image, title and price; a tap opens its details.
 */
public class FeaturedOfferFragment extends Fragment {
    // the fragment initialization parameters
    protected static final String ARG_PARAM1 = "param1";

    /**
     * Set only from the arguments in onCreate. onCreateView dereferences it, so the fragment must
     * be created through newInstance or a subclass's equivalent.
     */
    OfferClass mOffer;

    ImageView img;
    TextView tvTitle;
    TextView tvPrice;

    public FeaturedOfferFragment() {
        // Required empty public constructor
    }

    /**
     * Only the item at position is kept in the arguments.
     */
    public static FeaturedOfferFragment newInstance(ArrayList<OfferClass> items, int position) {
        FeaturedOfferFragment fragment = new FeaturedOfferFragment();
        Bundle args = new Bundle();
        // items.get throws IndexOutOfBoundsException unless position is between 0 and items.size()
        // - 1.
        args.putSerializable(ARG_PARAM1, items.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOffer = (OfferClass) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.featured_offer_item, container, false);
        img = view.findViewById(R.id.imageView);
        tvTitle = view.findViewById(R.id.titleTextView);
        tvPrice = view.findViewById(R.id.priceTextView);

        tvTitle.setText(mOffer.getOffer_title());
        // Shown as the label, a space-colon-space, then the price. For example, a label of Price
        // and a price of 250 gives "Price : 250".
        tvPrice.setText(getString(R.string.price) + " : " + mOffer.getOffer_price());

        MyRequestQueue.getInstance(getContext()).getImageLoader().get(mOffer.getOffer_image(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // ImageLoader can call this first, with isImmediate true and a null bitmap, when
                // the image is not cached, then again once it loads. The view stays empty until
                // that second call.
                img.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), OfferDetailsActivity.class);
                // The same object the page shows is passed on as the details screen's OFFER extra.
                i.putExtra("OFFER", mOffer);
                startActivity(i);
            }
        });
        return view;
    }
}
