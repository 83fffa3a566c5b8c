/*
 * Loads a list of offers with an authenticated Volley GET and shows it in a ListView, reloading
 * each time the fragment resumes. The URL comes from getUrl, which a subclass overrides to reuse
 * the whole flow for another list. createGetData shows a progress dialog, then the success
 * listener clears and refills the shared offers list that the adapter was built on. A row tap
 * passes the tapped OfferClass to OfferDetailsActivity. Each response path dismisses the dialog
 * before doing anything else.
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
import quavivo.newcar.adapters.MyOffersAdapter;
import quavivo.newcar.models.OfferClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's own offers, hidden ones included. Each row's menu edits or hides the offer;
 * tapping a row opens its details. MyOrdersFragment reuses this with another URL.
 */
public class MyOffersFragment extends Fragment implements AdapterView.OnItemClickListener {
    // the fragment initialization parameters
    protected static final String ARG_PARAM1 = "param1";
    /**
     * Protected rather than private so that MyOrdersFragment.newInstance writes the same keys that
     * onCreate here reads back.
     */
    protected static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    ListView lvOffers;
    ArrayList<OfferClass> offers;
    MyOffersAdapter ada;

    public MyOffersFragment() {
        // Required empty public constructor
    }

    /**
     * The values go in the argument Bundle, not in fields, because the system recreates fragments
     * through the empty constructor and then restores their arguments.
     */
    public static MyOffersFragment newInstance(String param1, String param2) {
        MyOffersFragment fragment = new MyOffersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was made with the bare constructor instead of newInstance; the
        // two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_offers, container, false);
        // onCreateView runs again whenever the view is rebuilt, so the list and adapter are
        // created here together with the view.
        lvOffers = view.findViewById(R.id.listView);
        offers = new ArrayList<>();
        // offers is filled in place by the response handler, so the adapter keeps the same list.
        ada = new MyOffersAdapter(getContext(), offers);
        lvOffers.setAdapter(ada);
        lvOffers.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded on every return, so an edit made on another screen shows here.
        createGetData();
    }

    /**
     * The list to load; MyOrdersFragment overrides it.
     */
    protected String getUrl() {
        // The path is appended to BASE_URL as is, with no separator added.
        return AppZone.BASE_URL + "api/Offer/MyOffers";
    }

    public void createGetData() {
        // The three-argument ProgressDialog.show gives a dialog the user cannot cancel, so the
        // screen stays blocked until a listener dismisses it.
        final ProgressDialog pd = ProgressDialog.show(getContext(), getString(R.string.app_name), "");
        String url = getUrl();
        Log.d("URL", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d("RESPONSE", response.toString());
                try {
                    // Any status other than success leaves the current rows as they are; a missing
                    // status or result key throws JSONException, which is only printed.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = response.getJSONObject("result").getJSONArray("offers");
                        // Cleared first because onResume reloads on every return; without this,
                        // each visit would add another copy of the offers.
                        offers.clear();
                        JsonUtils.jsonToOffersArray(offers, jsonArray);
                        // The adapter holds this same list object, so notifying it is enough to
                        // redraw; assigning a new list to offers would leave the adapter on the
                        // old one.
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
                // The server's "result" text, when the error has a JSON body, is shown as a toast.
                String json = null;
                try {
                    // networkResponse is null when no HTTP response arrived, for example on a
                    // timeout, and then no toast is shown.
                    if (error.networkResponse != null) {
                        json = new String(error.networkResponse.data, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A body that is not JSON throws at the parse and is only printed, so no toast
                // appears.
                if (json != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        if (JsonUtils.contains(jsonObj, "result")) {
                            Log.d("TAG", "Result: " + jsonObj.getString("result"));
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
                // Volley calls getHeaders when it sends the request, so the token and language are
                // read at send time, not when createGetData runs.
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(getActivity()));
                headers.put("lang", PrefsUtils.getLang(getActivity()));
                // only the header names are logged, the token stays out of the log
                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };
        MyRequestQueue.getInstance(getContext()).addToRequestQueue(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // FROM_EDIT hides the report button: the owner does not report their own offer.
        Intent i = new Intent(getActivity(), OfferDetailsActivity.class);
        // position indexes offers, the list the adapter draws from. putExtra only takes an object
        // that is Serializable or Parcelable, so OfferClass must be one of these.
        i.putExtra("OFFER", offers.get(position));
        i.putExtra("FROM_EDIT", true);
        startActivity(i);
    }
}
