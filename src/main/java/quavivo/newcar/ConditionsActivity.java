/*
 * Shows the terms text fetched from the offer terms endpoint as HTML, with a progress dialog while
 * the request runs. The request and dialog are kept in fields so onDestroy can cancel the one and
 * close the other. accept returns RESULT_OK to the caller and finishes; back leaves through
 * onBackPressed, which returns RESULT_CANCELED by default.
 */
package quavivo.newcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionsActivity extends MyDefaultsActivity {

    TextView tvText;
    ProgressDialog pd;
    JsonObjectRequest getRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditions);

        tvText = (TextView) findViewById(R.id.textView);

        createGetFragmentData();
    }

    public void createGetFragmentData() {

        pd = ProgressDialog.show(ConditionsActivity.this, getString(R.string.app_name), "");
        String url = AppZone.BASE_URL + "api/Offer/Terms";

        Log.d("JEDAD", "url : " + url);


        // Request a JSON response from the provided URL.
        getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        pd.dismiss();


                        Log.d("JEDAD", "response : " + response);


                        try {

                            String status = response.getString("status");

                            // The status is compared ignoring case; any other status leaves the
                            // text view as the layout set it.
                            if(status.equalsIgnoreCase("success")) {
                                // The result string is read as HTML, so tags in it become styled
                                // text and are not shown.
                                tvText.setText(Html.fromHtml(response.getString("result")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only closes the dialog; no message is shown and the text stays
                // empty.
                pd.dismiss();

            }
        });
        // Add the request to the RequestQueue.
        MyRequestQueue.getInstance(this).addToRequestQueue(getRequest);
    }

    /**
     * A terms reply that arrives after this is dropped, and the dialog closes with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Volley does not call either listener for a cancelled request.
        getRequest.cancel();
        pd.dismiss();
    }

    @Override
    public void back(View view) {
        onBackPressed();
    }

    public void accept(View view) {
        // A caller that started this screen for a result sees RESULT_OK only when this button is
        // used.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
