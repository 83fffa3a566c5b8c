/*
 * Lets the user scan a QR code and open the matching polishing offer. A button click checks the
 * camera permission and either asks for it or launches QRScannerActivity. A grant in
 * onRequestPermissionsResult also launches the scanner, while a refusal only shows a toast.
 * onActivityResult takes the scanned text and hands it to getDetails. getDetails sends an
 * authorised POST through the shared Volley queue, turns a successful result into a
 * PolishOfferClass and opens PolishDetailsActivity with it.
 */
package quavivo.newcar.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.AppZone;
import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.PolishDetailsActivity;
import quavivo.newcar.QRScannerActivity;
import quavivo.newcar.R;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.models.PolishOfferClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ScanFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ScanFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constants or the parameters arrive as null.
     */
    private static final String ARG_PARAM2 = "param2";
    Button btnScan;
    /**
     * Request codes tell the callbacks apart: the barcode code is matched in onActivityResult and
     * the camera code in onRequestPermissionsResult, so each must stay unique here.
     */
    private static final int BARCODE_READER_ACTIVITY_REQUEST = 1000;
    private static final int CAMERA_PERMISSION_REQUEST = 2000;
    private String mParam1;
    private String mParam2;

    public ScanFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ScanFragment.
     */
    public static ScanFragment newInstance(String param1, String param2) {
        ScanFragment fragment = new ScanFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor instead of
        // newInstance; both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        btnScan = view.findViewById(R.id.btn_scan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the camera permission a click only asks for it, and the scan starts
                // later from onRequestPermissionsResult; with it the scanner opens at once.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Calling the fragment's own requestPermissions, not the activity's, routes
                    // the answer to this fragment's onRequestPermissionsResult.
                    ScanFragment.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);

                } else {
                    Intent intent = new Intent(getContext(), QRScannerActivity.class);
                    ScanFragment.this.startActivityForResult(intent, BARCODE_READER_ACTIVITY_REQUEST);
                }

            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST:
                // grantResults can be empty when the request is interrupted, so the length check
                // comes before reading index 0; only one permission was asked for, so the first
                // entry decides.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getContext(), QRScannerActivity.class);

                    startActivityForResult(intent, BARCODE_READER_ACTIVITY_REQUEST);
                } else
                    Toast.makeText(getContext(), getString(R.string.must_allow_camera_permission), Toast.LENGTH_SHORT).show();

                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A scan that returns no data intent, such as a cancelled one, is ignored, and so are
        // results for other request codes.
        if (requestCode == BARCODE_READER_ACTIVITY_REQUEST && data != null) {
            String code = data.getStringExtra("QRCODE");
            getDetails(code);
        }
    }

    public void getDetails(String code) {
        // The dialog is final so both Volley callbacks can close it; it goes up before the request
        // is queued and is dismissed on success and on error alike.
        final ProgressDialog pd = ProgressDialog.show(getContext(), getString(R.string.app_name), "");
        // The scanned code becomes the code query parameter, so a code ABC123 gives BASE_URL
        // followed by api/Offer/PolishingOfferDetailsByCode?code=ABC123.
        String url = AppZone.BASE_URL + "api/Offer/PolishingOfferDetailsByCode?code=" + code;
        Log.d("URL", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d("RESPONSE", response.toString());
                Gson gson = new Gson();
                try {
                    // Only a status of success, in any letter case, opens the details screen; any
                    // other status just leaves the dialog closed, and a missing status key throws
                    // JSONException, caught below.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        // The result value is read as a string and parsed by Gson, so
                        // PolishOfferClass field names must match the JSON keys.
                        PolishOfferClass poc = gson.fromJson(response.getString("result"), PolishOfferClass.class);
                        startActivity(new Intent(getActivity(), PolishDetailsActivity.class).putExtra("OFFER", poc).putExtra("FROM_SCAN",true));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only closes the dialog; the user gets no message.
                pd.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();

                // getHeaders runs when Volley sends the request, so the token and language are
                // read from preferences at that moment, not when getDetails was called.
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(getActivity()));

                headers.put("lang", PrefsUtils.getLang(getActivity()));

                // only the header names are logged, the token stays out of the log
                Log.d(" LOGIN ", " header: " + headers.keySet().toString());

                return headers;
            }
        };
        MyRequestQueue.getInstance(getContext()).addToRequestQueue(request);
    }
}
