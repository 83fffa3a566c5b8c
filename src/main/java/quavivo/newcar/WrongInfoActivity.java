/*
 * Lets the user report wrong information about an offer that arrives in the intent under "OFFER".
 * Each child of the reasons layout is treated as a CheckBox: it gets the app font at creation, and
 * its label is collected on send. createSendRequest posts the comma-joined reasons and the
 * free-text details as JSON to AddReportOffer, with the offer id in the URL. On a "success"
 * status, clearData resets the form; on an error, the server's "result" message is shown when the
 * error body has one.
 */
package quavivo.newcar;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.models.OfferClass;

import org.json.JSONException;
import org.json.JSONObject;

public class WrongInfoActivity extends MyDefaultsActivity {
    OfferClass mOffer;
    Typeface font;
    LinearLayout lReasons;
    EditText txtDetails;
    Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_info);
        // The extra must be an OfferClass stored as a Serializable, and it must be present,
        // because getExtras() is dereferenced directly.
        mOffer = (OfferClass) getIntent().getExtras().getSerializable("OFFER");
        // The font file name comes from a string resource and is loaded from the assets "fonts/"
        // folder.
        font = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.font_name));
        lReasons = findViewById(R.id.reasonsLayout);
        // Every child of lReasons is cast to CheckBox, so any other view type in that layout
        // throws ClassCastException here and in the send and clear loops.
        for (int i = 0; i < lReasons.getChildCount(); i++) {
            ((CheckBox) lReasons.getChildAt(i)).setTypeface(font);
        }
        txtDetails = findViewById(R.id.detailsEditText);
        btnSend = findViewById(R.id.sendButton);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each checked label is followed by a comma. Checking "A" and "C" gives "A,C,",
                // and checking nothing gives "".
                StringBuilder reason = new StringBuilder();
                for (int i = 0; i < lReasons.getChildCount(); i++) {
                    if (((CheckBox) lReasons.getChildAt(i)).isChecked()) {
                        reason.append(((CheckBox) lReasons.getChildAt(i)).getText().toString());
                        reason.append(",");
                    }
                }
                // The details text is sent exactly as typed, including an empty string; no field
                // is required before sending.
                createSendRequest(reason.toString(), txtDetails.getText().toString());
            }
        });
    }

    public void createSendRequest(String reason, String details) {
        // Only the offer id is carried in the URL; the reasons and the details go in the JSON
        // body.
        String url = AppZone.BASE_URL + "api/Offer/AddReportOffer?offer_id=" + mOffer.getOffer_id();

        Log.d(getClass().getSimpleName(), "URL : " + url);
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "");
        JSONObject params = new JSONObject();
        try {
            params.put("report_reason", reason);
            params.put("report_other", details);
            Log.d(getClass().getSimpleName(), "URL PARAMS : " + params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Because params is passed as the body, this POST sends JSON: {"report_reason": ...,
        // "report_other": ...}.
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                pd.dismiss();
                Log.d(getClass().getSimpleName(), "Response : " + response.toString());
                try {
                    Toast.makeText(WrongInfoActivity.this, response.getString("result"), Toast.LENGTH_SHORT).show();
                    // The form is cleared only on success. After a failure, the user's selections
                    // and text remain, so the report can be sent again.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        clearData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d(getClass().getSimpleName(), "Error : " + error.toString());
                pd.dismiss();
                // A timeout or a lost connection has no networkResponse, so json stays null and no
                // message is shown.
                String json = null;
                try {
                    // no response body on timeouts or missing connection
                    if (error.networkResponse != null) {
                        json = new String(error.networkResponse.data, "utf-8");
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();

                }
                if (json != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        if (JsonUtils.contains(jsonObj, "result")) {
                            Log.d("TAG", "Result: " + jsonObj.getString("result"));
                            Toast.makeText(WrongInfoActivity.this, jsonObj.getString("result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the language header is sent; unlike the verification requests, this one
                // adds no Authorization header.
                Map<String, String> headers = new HashMap<>();
                Log.d("REGISTER ", " header: " + headers.toString());
                headers.put("lang", PrefsUtils.getLang(WrongInfoActivity.this));
                return headers;
            }
        };
        MyRequestQueue.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Empties the details field and unchecks every reason box, returning the form to its initial
     * state after a successful report.
     */
    private void clearData() {
        txtDetails.setText("");
        for (int i = 0; i < lReasons.getChildCount(); i++) {
            ((CheckBox) lReasons.getChildAt(i)).setChecked(false);
        }
    }

    @Override
    public void back(View v) {
        onBackPressed();
    }
}
