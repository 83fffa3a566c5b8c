/*
 * Shows an offer's fields in editable boxes and posts the edited values back to the server.
 * onCreate reads the offer from the OFFER extra, fills the boxes and wires the save button.
 * createEditRequest builds a JSON body from the boxes plus the unchanged offer id and queues an
 * authorised POST. A success reply shows the server's result text and closes the screen. An error
 * reply shows its result text when the body is JSON that has one.
 */
package quavivo.newcar;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import quavivo.newcar.models.PolishOfferClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets a provider change the title, details and dates of one of their polishing offers. The offer
 * arrives as a PolishOfferClass under the "OFFER" extra.
 */
public class EditPolishOfferActivity extends MyDefaultsActivity {

    /**
     * Supplies the initial text and the offer_id sent with the edit; this screen never changes it.
     */
    PolishOfferClass mOffer;
    EditText txtTitle, txtDetails, txtFromDate, txtToDate;
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_polish_offer);

        // The screen needs this extra: without extras or without OFFER, the getters below throw.
        mOffer = getIntent().getExtras().getParcelable("OFFER");

        txtTitle = (EditText) findViewById(R.id.titleEditText);
        txtDetails = (EditText) findViewById(R.id.detailsEditText);
        txtFromDate = (EditText) findViewById(R.id.fromDateEditText);
        txtToDate = (EditText) findViewById(R.id.toDateEditText);

        txtTitle.setText(mOffer.getOffer_title());
        txtDetails.setText(mOffer.getOffer_Details());
        // The getters drop the time part, so the dates show as yyyy-MM-dd.
        txtFromDate.setText(mOffer.getFromDate());
        txtToDate.setText(mOffer.getToDate());

        btnSave = (Button) findViewById(R.id.saveButton);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends whatever the boxes hold at that moment.
                createEditRequest();
            }
        });
    }

    public void createEditRequest() {
        String url = AppZone.BASE_URL + "api/Offer/EditPolishingOffer";
        Log.d(getClass().getSimpleName(), "URL : " + url);

        // Dismissed in both listeners, so it closes whether the request succeeds or fails.
        final ProgressDialog pd = ProgressDialog.show(EditPolishOfferActivity.this, getString(R.string.app_name), "");

        JSONObject obj = new JSONObject();
        try {
            // The keys match the server's field names, including the mixed case of offer_Details,
            // FromDate and ToDate.
            obj.put("offer_id", mOffer.getOffer_id());
            obj.put("offer_title", txtTitle.getText().toString());
            obj.put("offer_Details", txtDetails.getText().toString());
            // The server's dates carry a time part; the day starts at midnight.
            obj.put("FromDate", txtFromDate.getText().toString() + "T00:00:00");
            // The typed text is not checked; whatever is typed goes out with T00:00:00 appended,
            // so a yyyy-MM-dd day becomes midnight of that day.
            obj.put("ToDate", txtToDate.getText().toString() + "T00:00:00");
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, and neither occurs
            // here.
            e.printStackTrace();
        }
        Log.d(getClass().getSimpleName(), "Params : " + obj.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.d(getClass().getSimpleName(), "Response : " + response.toString());
                        try {
                            // A non-success status keeps the screen open and shows no message.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                // The toast is shown before finish and is not tied to the
                                // activity, so it stays visible after the screen closes.
                                Toast.makeText(EditPolishOfferActivity.this, response.getString("result"), Toast.LENGTH_SHORT).show();
                                finish();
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
                // Timeouts and connection failures have no networkResponse, so they end here with
                // nothing shown.
                String json = null;
                if (error.networkResponse != null) {
                    try {
                        // The error body is decoded as UTF-8 regardless of its Content-Type.
                        json = new String(error.networkResponse.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (json != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        // JsonUtils.contains guards getString, which throws on a missing key; a
                        // JSON error body without result shows nothing.
                        if (JsonUtils.contains(jsonObj, "result")) {
                            Log.d("TAG", "Result: " + jsonObj.getString("result"));
                            Toast.makeText(EditPolishOfferActivity.this, jsonObj.getString("result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built when Volley sends the request, from the token and language saved at that
                // time.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(EditPolishOfferActivity.this));
                headers.put("lang", PrefsUtils.getLang(EditPolishOfferActivity.this));
                return headers;
            }
        };
        MyRequestQueue.getInstance(this).addToRequestQueue(request);
    }
}
