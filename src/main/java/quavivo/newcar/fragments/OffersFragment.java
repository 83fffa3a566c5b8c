/*
 * Loads offers from getUrl with an authenticated Volley GET and shows the featured ones in a
 * ViewPager and the rest in a ListView. Subclasses change only getUrl and createFeaturedAdapter,
 * and the base flow calls both, so overriding them is enough to reuse everything else. A single
 * response fills both shared lists, which the two adapters were built on. It then hides the pager
 * when no offer is featured. Tapping a list row sends that offer to OfferDetailsActivity.
 */
package quavivo.newcar.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.AppZone;
import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.OfferDetailsActivity;
import quavivo.newcar.R;
import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.adapters.FeaturedOffersAdapter;
import quavivo.newcar.adapters.OffersAdapter;
import quavivo.newcar.models.OfferClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offers tab: a pager of featured offers (gone when there are none) above the list of offers.
 * OrdersFragment reuses it with its own URL and featured adapter.
 */
public class OffersFragment extends Fragment implements AdapterView.OnItemClickListener {
    // the fragment initialization parameters
    protected static final String ARG_PARAM1 = "param1";
    /**
     * Protected so that OrdersFragment.newInstance writes the same keys that onCreate here reads.
     */
    protected static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    ViewPager vpFeatured;
    ListView lvOffers;
    // filled in place by the response handler, then the adapters are notified
    ArrayList<OfferClass> featured = new ArrayList<>();
    /**
     * Set at declaration, so both lists exist before onCreateView and createFeaturedAdapter run.
     */
    ArrayList<OfferClass> offers = new ArrayList<>();
    /**
     * Typed as PagerAdapter so each subclass can supply its own featured adapter.
     */
    PagerAdapter featuredAda;
    OffersAdapter ada;

    public OffersFragment() {
        // Required empty public constructor
    }

    public static OffersFragment newInstance(String param1, String param2) {
        OffersFragment fragment = new OffersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_offers, container, false);

        vpFeatured = view.findViewById(R.id.featuredViewPager);
        // The override runs here in onCreateView. The base adapter receives the child fragment
        // manager, so the featured pages are fragments nested in this one.
        featuredAda = createFeaturedAdapter();
        vpFeatured.setAdapter(featuredAda);

        lvOffers = view.findViewById(R.id.listView);
        ada = new OffersAdapter(getContext(), offers);
        lvOffers.setAdapter(ada);
        lvOffers.setOnItemClickListener(this);

        // Loaded with the view rather than in onResume, so returning to the tab while the view
        // exists shows the same data.
        createGetData();
        return view;
    }

    protected String getUrl() {
        return AppZone.BASE_URL + "api/Offer/GetOffers";
    }

    protected PagerAdapter createFeaturedAdapter() {
        return new FeaturedOffersAdapter(getChildFragmentManager(), featured);
    }

    public void createGetData() {
        // The three-argument ProgressDialog.show gives a dialog the user cannot cancel until one
        // of the listeners dismisses it.
        final ProgressDialog pd = ProgressDialog.show(getContext(), getString(R.string.app_name), "");
        String url = getUrl();
        Log.d(getClass().getSimpleName(), "URL : " + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d(getClass().getSimpleName(), "Response : " + response);
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        // Both arrays must be under result. If featured is missing, getJSONArray
                        // throws before offers is read, and neither adapter is notified.
                        JSONObject result = response.getJSONObject("result");
                        // jsonToOffersArray writes into the list it is given, and these are the
                        // same objects the two adapters hold.
                        JsonUtils.jsonToOffersArray(featured, result.getJSONArray("featured"));
                        JsonUtils.jsonToOffersArray(offers, result.getJSONArray("offers"));
                        // Example: a result with an empty featured array and three offers sets the
                        // pager to GONE, which, unlike INVISIBLE, frees its space in the layout;
                        // one featured item makes it VISIBLE again.
                        vpFeatured.setVisibility(featured.size() > 0 ? View.VISIBLE : View.GONE);
                        featuredAda.notifyDataSetChanged();
                        ada.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Log.d(getClass().getSimpleName(), "Error : " + error.toString());
                String json = null;
                try {
                    // no response body on timeouts or missing connection
                    if (error.networkResponse != null) {
                        json = new String(error.networkResponse.data, "utf-8");
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // The server's result text is shown only when the body parses as JSON and has that
                // key; otherwise the failure goes only to the log.
                if (json != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        if (JsonUtils.contains(jsonObj, "result")) {
                            Toast.makeText(getContext(), jsonObj.getString("result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Volley calls getHeaders when it sends the request, so the stored token and
                // language are read at that time.
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(getContext()));
                headers.put("lang", PrefsUtils.getLang(getContext()));
                return headers;
            }
        };
        MyRequestQueue.getInstance(getContext()).addToRequestQueue(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getActivity(), OfferDetailsActivity.class);
        // position indexes offers, the list the adapter draws from. putExtra needs OfferClass to
        // be Serializable or Parcelable.
        i.putExtra("OFFER", offers.get(position));
        startActivity(i);
    }
}
