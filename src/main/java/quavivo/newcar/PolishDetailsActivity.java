/*
 * Shows one polishing offer (title, date range, details, image and a QR code drawn from the
 * offer's code) and, when opened after a scan, lets the user register that code with the server.
 * The parcelable under "OFFER" either becomes mOffer directly (when the "FROM_SCAN" key is
 * present) or supplies only the id for getDetails, whose success callback fills mOffer. fillData
 * then renders mOffer and produces qrBitmap, which saveCode later writes to storage. Provider
 * users see the users count and have the save-code label hidden; createApplyRequest updates that
 * count locally after each successful scan.
 */
package quavivo.newcar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import in.myinnos.savebitmapandsharelib.SaveAndShare;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.models.PolishOfferClass;

import org.json.JSONException;
import org.json.JSONObject;

public class PolishDetailsActivity extends MyDefaultsActivity {

    /**
     * tvCount is only written for provider users in fillData, but createApplyRequest writes it for
     * anyone after a successful scan.
     */
    TextView tvTitle,tvCount,tvSaveCode,tvDetails,tvDate;
    ImageView imgOffer;
    ImageView imgCode;

    Button btnApply;

    /**
     * Null until either the scan path assigns the intent's offer or getDetails succeeds; click
     * handlers check it before use.
     */
    PolishOfferClass mOffer;
    /**
     * Set only by fillData when the offer has a code and encoding succeeds; saveCode does nothing
     * while it is null.
     */
    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polish_details);

        // Read before any view lookup; in the non-scan paths only its offer id is used, and the
        // full offer is replaced by the server copy.
        PolishOfferClass mClass = getIntent().getExtras().getParcelable("OFFER");

        tvTitle = (TextView) findViewById(R.id.titleTextView);
        tvDate = (TextView) findViewById(R.id.dateTextView);
        tvDetails = (TextView) findViewById(R.id.infoTextView);

        imgOffer = (ImageView) findViewById(R.id.imageView);
        imgOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets a one-element list, so SELECTED is always 0. Before the offer
                // has loaded, or when it failed to, the tap is ignored.
                if (mOffer != null && mOffer.getImage() != null){
                    ArrayList<String> images = new ArrayList<>();
                    images.add(mOffer.getImage());
                    startActivity(new Intent(PolishDetailsActivity.this,ImageViewerPagerActivity.class).putExtra("IMAGES_URLS",images).putExtra("SELECTED",0));
                }
            }
        });

        imgCode = (ImageView) findViewById(R.id.codeImageView);

        tvCount = (TextView) findViewById(R.id.countTextView);
        tvSaveCode = (TextView) findViewById(R.id.saveCodeTextView);

        if (AppZone.mCurrentUser != null){
            if (AppZone.mCurrentUser.getIs_provider()){
                // INVISIBLE rather than GONE, so the label still occupies its layout space.
                tvSaveCode.setVisibility(View.INVISIBLE);
            }
        }

        btnApply = (Button) findViewById(R.id.applyButton);

        if (getIntent().getExtras() != null){
            // Only the presence of the key decides the path; its value is never read.
            if (getIntent().getExtras().containsKey("FROM_SCAN")){
                // The scanned offer is shown as passed, without a server round trip.
                mOffer = mClass;
                fillData();
                btnApply.setVisibility(View.VISIBLE);
                btnApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty code leaves the tap with no effect and sends no request.
                        if (mOffer.getCode() != null && !mOffer.getCode().isEmpty()){
                            createApplyRequest(mOffer.getCode());
                        }
                    }
                });
            }else {
                // Non-scan openings show nothing until the details request succeeds.
                getDetails(mClass.getOffer_id());
            }
        }else {
            getDetails(mClass.getOffer_id());
        }

    }

    /**
     * The saved file name joins the offer id with the current Date's toString(), so saves of the
     * same offer made at different times get different names.
     */
    public void saveCode(View view){
        if (qrBitmap != null){
            SaveAndShare.save(this, qrBitmap, "Newcar_" + mOffer.getOffer_id() + "_" + new Date().toString(), "", getString(R.string.image_saved_successfully));
        }
    }
    /**
     * Without a loaded offer or its company id the tap is ignored.
     */
    public void moreInfo(View view){
        if (mOffer != null && mOffer.getCompany_id() != null && !mOffer.getCompany_id().isEmpty()){
            startActivity(new Intent(PolishDetailsActivity.this, AdvertiserInfoActivity.class).putExtra("PROVIDER_ID",mOffer.getCompany_id()));
        }
    }

    /**
     * Sends a POST with no body and the id in the query string; both callbacks dismiss the
     * progress dialog first. Only a "success" status (compared ignoring case) replaces mOffer and
     * redraws; any other status or a malformed body leaves the screen as it was.
     */
    public void getDetails(String id){
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name),"");

        String URL = AppZone.BASE_URL+"api/Offer/PolishingOfferDetails?id="+id;

        Log.d("URL",URL);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, URL, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                pd.dismiss();
                                Log.d("RESPONSE",response.toString());
                                Gson gson = new Gson();

                                try {
                                    if (response.getString("status").equalsIgnoreCase("success")){
                                        // "result" is read back as a JSON string and handed to
                                        // Gson, which maps its fields onto PolishOfferClass.
                                        mOffer = gson.fromJson(response.getString("result"),PolishOfferClass.class);
                                        fillData();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures only close the dialog; the user gets no message and the fields
                        // stay empty.
                        pd.dismiss();
                    }
                }){

            // Built fresh for every request, so the current stored token and language are sent
            // each time.
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Authorization","Bearer " + PrefsUtils.getToken(PolishDetailsActivity.this));
                headers.put("lang", PrefsUtils.getLang(PolishDetailsActivity.this));
                Log.d(" LOGIN " ," header: " +headers.keySet());
                return headers;
            }

        };
        // Access the RequestQueue through your singleton class.
        MyRequestQueue.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Does nothing when mOffer is null, so it is safe to call before the offer exists.
     */
    private void fillData(){

        if (mOffer != null){
            tvTitle.setText(mOffer.getOffer_title());
            tvDate.setText(getString(R.string.from) + " " + mOffer.getFromDate() + " " + getString(R.string.to) + " " + mOffer.getToDate());
            tvDetails.setText(mOffer.getOffer_Details());

            if (AppZone.mCurrentUser != null){
                if (AppZone.mCurrentUser.getIs_provider()){
                    // The count is appended with no separator: a count of "4" shows as the string
                    // resource followed directly by 4.
                    tvCount.setText(getString(R.string.number_of_users) + mOffer.getUsersNumber());
                }
            }

            if (mOffer.getImage() != null){
                ImageLoader imageLoader = MyRequestQueue.getInstance(this).getImageLoader();
                // Volley's ImageLoader may call onResponse first with a null bitmap while the
                // image is not cached, which leaves the view blank until the second call brings
                // the real bitmap.
                imageLoader.get(mOffer.getImage(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        imgOffer.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }

            if (mOffer.getCode() != null){
                BarcodeEncoder encoder = new BarcodeEncoder();

                try {
                    // Encodes the code as a 1000 by 1000 pixel QR image; on WriterException
                    // qrBitmap keeps its earlier value, so saving stays disabled on a first
                    // failure.
                    qrBitmap = encoder.encodeBitmap(mOffer.getCode(), BarcodeFormat.QR_CODE, 1000, 1000);

                    imgCode.setImageBitmap(qrBitmap);

                } catch (WriterException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The code is URI-encoded into the "qr" parameter. The server's "result" text is toasted
     * whatever the status, and only a "success" status bumps the local count.
     */
    public void createApplyRequest(String code){

        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name),"");

        String URL = AppZone.BASE_URL+"api/Offer/ScanOffer?qr="+Uri.encode(code);

        Log.d(AppZone.TAG,"URL : " + URL);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, URL, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                pd.dismiss();
                                Log.d(AppZone.TAG,"RESPONSE : " + response.toString());

                                try {
                                    Toast.makeText(PolishDetailsActivity.this,response.getString("result"),Toast.LENGTH_SHORT).show();

                                    if (response.getString("status").equalsIgnoreCase("success")){
                                        // mOffer keeps the new count, so a loaded "4" shows as 5
                                        // and a second success as 6.
                                        if (mOffer.getUsersNumber() != null && !mOffer.getUsersNumber().isEmpty()){
                                            int count = Integer.valueOf(mOffer.getUsersNumber()) + 1;
                                            mOffer.setUsersNumber(String.valueOf(count));
                                            tvCount.setText(getString(R.string.number_of_users) + count);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        // Only a non-empty error body is examined: it is decoded as UTF-8, parsed
                        // as JSON, and its "error_description" is toasted if present; any other
                        // failure closes the dialog silently.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data.length > 0) {
                            String originalFailureResponse = null;
                            try {
                                originalFailureResponse = new String(networkResponse.data, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            if (originalFailureResponse != null){

                                try {
                                    JSONObject resp = new JSONObject(originalFailureResponse);
                                    if (JsonUtils.contains(resp,"error_description")){
                                        Log.d(AppZone.TAG, "Result: "+resp.getString("error_description") );
                                        Toast.makeText(PolishDetailsActivity.this, resp.getString("error_description"),Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }



                        }
                    }
                }){

            // Same header pair as getDetails: bearer token and language from preferences.
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Authorization","Bearer " + PrefsUtils.getToken(PolishDetailsActivity.this));
                headers.put("lang", PrefsUtils.getLang(PolishDetailsActivity.this));
                Log.d(" LOGIN " ," header: " +headers.keySet());
                return headers;
            }

        };
        // Access the RequestQueue through your singleton class.
        MyRequestQueue.getInstance(this).addToRequestQueue(jsObjRequest);
    }
}
