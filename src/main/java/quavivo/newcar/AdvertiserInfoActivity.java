/*
 * Fetches one provider's profile from the server and shows it on screen. onCreate binds the text
 * views and calls getDetails with the PROVIDER_ID extra, and getDetails queues an authorised GET.
 * On a success status the reply's result is parsed into mProvider and fillData fills the views.
 * fillData then asks the map fragment for its map, and setUpMap centres that map on the provider's
 * coordinates with a marker. mProvider is set only in the response callback, so fillData and both
 * map steps depend on that reply having arrived first.
 */
package quavivo.newcar;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.models.ProviderClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a provider's contact details and location. The provider's id comes in the PROVIDER_ID
 * extra.
 */
public class AdvertiserInfoActivity extends MyDefaultsActivity {

    /**
     * Bound in onCreate before any request is sent, so the response callback can always fill them.
     */
    TextView tvName, tvPhone, tvEmail, tvComWay, tvDetails, tvAddress;

    /**
     * Null until the map fragment delivers its map; once it is set, later fillData calls neither
     * ask for the map again nor add the marker again.
     */
    GoogleMap mMap;
    /**
     * The provider Gson builds from the reply's result; null until a success reply arrives.
     */
    ProviderClass mProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertiser_info);

        tvName = (TextView) findViewById(R.id.nameTextView);
        tvPhone = (TextView) findViewById(R.id.phoneTextView);
        tvEmail = (TextView) findViewById(R.id.emailTextView);
        tvComWay = (TextView) findViewById(R.id.comWayTextView);
        tvDetails = (TextView) findViewById(R.id.detailsTextView);
        tvAddress = (TextView) findViewById(R.id.addressTextView);

        // The extra goes straight into the request's query string.
        getDetails(getIntent().getStringExtra("PROVIDER_ID"));
    }

    public void getDetails(String id) {
        // Both the success and the error listener dismiss this dialog, so it stays up while the
        // request is outstanding.
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "");

        // The id is appended without encoding, e.g. id 42 gives BASE_URL followed by
        // api/Account/ProviderInfo?provider_id=42.
        String URL = AppZone.BASE_URL + "api/Account/ProviderInfo?provider_id=" + id;

        Log.d(AppZone.TAG, "URL : " + URL);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, URL, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // Dismissed before parsing, so a JSONException below still leaves
                                // the screen usable.
                                pd.dismiss();
                                Log.d(AppZone.TAG, "RESPONSE : " + response.toString());

                                try {
                                    // Any other status leaves the views empty; a missing status or
                                    // result key throws JSONException, which is only logged.
                                    if (response.getString("status").equalsIgnoreCase("success")) {
                                        // The result is taken as its JSON text and handed to Gson,
                                        // which maps its keys onto ProviderClass fields by name.
                                        mProvider = new Gson().fromJson(response.getString("result"), ProviderClass.class);
                                        fillData();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors are only logged, and the screen keeps its empty
                        // views.
                        Log.d(AppZone.TAG, "Error : " + error.toString());
                        pd.dismiss();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request, so the token and language are read
                // at that moment, not when getDetails ran.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(AdvertiserInfoActivity.this));
                headers.put("lang", PrefsUtils.getLang(AdvertiserInfoActivity.this));
                // Only the header names are logged, not the token.
                Log.d(" LOGIN ", " header: " + headers.keySet());
                return headers;
            }
        };
        MyRequestQueue.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    private void fillData() {
        tvName.setText(mProvider.getUser_fullname());
        tvPhone.setText(mProvider.getUser_phone_number());
        tvEmail.setText(mProvider.getUser_email());
        // stored in the language it was saved in, so shown by the same rule AdvProfileFragment reads it
        if (mProvider.getUser_com_way() != null) {
            // A value containing the Arabic text tested here, or equal to call in any case, shows
            // the call label; any other non-null value shows the WhatsApp label, and null leaves
            // the view as it is.
            if (mProvider.getUser_com_way().contains("تصال") || mProvider.getUser_com_way().equalsIgnoreCase("call"))
                tvComWay.setText(getString(R.string.call));
            else
                tvComWay.setText(getString(R.string.whatsapp));
        }
        tvDetails.setText(mProvider.getDetails());
        tvAddress.setText(mProvider.getAddress());

        // Runs last, after mProvider is set, because setUpMap reads its coordinates.
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        // getMapAsync is requested only while no map is held.
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    // Runs on the main thread once the map exists, so the camera and marker calls
                    // are made there.
                    if (mMap != null)
                        setUpMap();
                }
            });
        }
    }

    private void setUpMap() {
        // the marker needs both coordinates
        if (mProvider.getLat() != null && !mProvider.getLat().isEmpty()
                && mProvider.getLong() != null && !mProvider.getLong().isEmpty()) {
            // Both strings must parse as decimal numbers, e.g. 24.7 and 46.6; Double.valueOf
            // throws NumberFormatException on any other text.
            LatLng latLng = new LatLng(Double.valueOf(mProvider.getLat()), Double.valueOf(mProvider.getLong()));
            // Zoom level 15 on the Maps scale, applied in one step without animation.
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            mMap.moveCamera(center);
            mMap.addMarker(new MarkerOptions().position(latLng));
        }
    }
}
