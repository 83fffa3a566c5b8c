/*
 * Lists the current provider's own polishing offers in a ListView backed by ads. Every onResume
 * calls createGetData. That request GETs the list with the stored bearer token and parses "result"
 * with Gson. It then replaces the contents of ads and notifies MyPolishOffersAdapter. Row taps go
 * to onItemClick, which opens PolishDetailsActivity with the tapped offer.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.AppZone;
import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.PolishDetailsActivity;
import quavivo.newcar.R;
import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.adapters.MyPolishOffersAdapter;
import quavivo.newcar.models.PolishOfferClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The provider's own polishing offers. Each row's menu edits or deletes the offer; tapping a row
 * opens its details.
 */
public class MyAdsFragment extends Fragment implements AdapterView.OnItemClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    ListView lvAds;
    /**
     * The one list that both the adapter and onItemClick index. It is created once per view and
     * refilled in place, never replaced, so the adapter keeps seeing it.
     */
    ArrayList<PolishOfferClass> ads;
    MyPolishOffersAdapter ada;

    public MyAdsFragment() {
        // Required empty public constructor
    }

    public static MyAdsFragment newInstance(String param1, String param2) {
        MyAdsFragment fragment = new MyAdsFragment();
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
        View view = inflater.inflate(R.layout.fragment_my_ads, container, false);
        lvAds = view.findViewById(R.id.listView);
        ads = new ArrayList<>();
        // The adapter removes deleted rows from this same list.
        ada = new MyPolishOffersAdapter(getContext(), ads);
        lvAds.setAdapter(ada);
        lvAds.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded on every return, so an edit made on another screen shows here.
        createGetData();
    }

    public void createGetData() {
        // Shown on every resume, including a return from the details or edit screens, until a
        // listener dismisses it.
        final ProgressDialog pd = ProgressDialog.show(getContext(), getString(R.string.app_name), "");
        String url = AppZone.BASE_URL + "api/Offer/MyPolishingOffers";
        Log.d("URL", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d("RESPONSE", response.toString());
                try {
                    // Any status other than success leaves the previous rows as they were. A
                    // missing "status" or "result" key throws and is only printed.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        Gson gson = new Gson();
                        ArrayList<PolishOfferClass> list = gson.fromJson(response.getString("result"), new TypeToken<ArrayList<PolishOfferClass>>() {
                        }.getType());
                        // Clearing before adding stops reloads from piling up. With 3 offers on
                        // the server, the first resume shows 3, and every later resume shows 3
                        // again instead of 6, 9 and so on.
                        ads.clear();
                        ads.addAll(list);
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
                    // With no HTTP reply, such as a timeout or no connection, json stays null and
                    // no toast is shown.
                    if (error.networkResponse != null) {
                        json = new String(error.networkResponse.data, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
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
                // Read when Volley sends the request, so the token stored at that moment is used,
                // even on a reload long after the fragment was created.
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(getActivity()));
                headers.put("lang", PrefsUtils.getLang(getActivity()));
                // only the header names are logged, the token stays out of the log
                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };
        // Both listeners run on the main thread, where they can safely touch ads and the adapter.
        MyRequestQueue.getInstance(getContext()).addToRequestQueue(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes ads, the list given to the adapter. The offer goes as the OFFER extra,
        // which putExtra accepts only because PolishOfferClass is Serializable or Parcelable.
        startActivity(new Intent(getActivity(), PolishDetailsActivity.class).putExtra("OFFER", ads.get(position)));
    }
}
