/*
 * Shows the offers that match a search whose query string is passed in the launching intent under
 * "QUERY". onCreate creates an empty posts list, hands that same list to OffersAdapter, and then
 * calls createGetData, which sends a GET to the search endpoint with the query appended. A
 * successful response is parsed into posts and the adapter is notified. A failure status, an empty
 * result or a network error hides the list and shows the empty-results image. Tapping a row opens
 * OfferDetailsActivity with the offer at that row's position.
 */
package quavivo.newcar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.adapters.OffersAdapter;
import quavivo.newcar.models.OfferClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsActivity extends MyDefaultsActivity implements AdapterView.OnItemClickListener {
    String mQuery;
    /**
     * The adapter is given this exact list object, so it must be filled in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    ArrayList<OfferClass> posts;
    ListView lvPosts;
    OffersAdapter ada;
    ImageView imgEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        // The extra is appended to the URL unchanged after "?", so it must already be in query
        // form: "a=1&b=2" gives BASE_URL + "api/Offer/Search?a=1&b=2".
        mQuery = getIntent().getExtras().getString("QUERY");
        posts = new ArrayList<>();
        lvPosts = findViewById(R.id.listView);
        ada = new OffersAdapter(this, posts);
        lvPosts.setAdapter(ada);
        lvPosts.setOnItemClickListener(this);
        imgEmpty = findViewById(R.id.noResultsImageView);
        // The request is started last, because its callbacks use posts, ada, lvPosts and imgEmpty,
        // and all of them must exist by then.
        createGetData();
    }

    public void createGetData() {
        // The dialog stays up until one of the two callbacks dismisses it.
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "");
        String offerURL = AppZone.BASE_URL + "api/Offer/Search?" + mQuery;
        Log.d("JEDAD", "url : " + offerURL);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, offerURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d("JEDAD", "response : " + response);
                try {
                    // The status is compared without regard to case. Only "success" leads to
                    // reading result.offers; otherwise "result" is read as a plain message string
                    // and shown in a toast.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = response.getJSONObject("result").getJSONArray("offers");
                        JsonUtils.jsonToOffersArray(posts, jsonArray);
                        // notifyDataSetChanged makes the ListView redraw from the newly filled
                        // posts.
                        ada.notifyDataSetChanged();
                        // A successful search that yields no offers is shown the same way as a
                        // failure: the list is hidden and the empty image is shown.
                        if (posts.size() == 0) {
                            lvPosts.setVisibility(View.GONE);
                            imgEmpty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(SearchResultsActivity.this, response.getString("result"), Toast.LENGTH_SHORT).show();
                        lvPosts.setVisibility(View.GONE);
                        imgEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.dismiss();
                    imgEmpty.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                lvPosts.setVisibility(View.GONE);
                imgEmpty.setVisibility(View.VISIBLE);
                // On a network error, any response body is decoded as UTF-8 and parsed as JSON. If
                // it has a "result" field, that text is shown to the user.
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
                            Toast.makeText(SearchResultsActivity.this, jsonObj.getString("result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        MyRequestQueue.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(SearchResultsActivity.this, OfferDetailsActivity.class);
        // The row position indexes posts directly, because the adapter is backed by the same list.
        // putExtra stores the object as a Serializable or Parcelable extra.
        i.putExtra("OFFER", posts.get(position));
        startActivity(i);
    }

    @Override
    public void back(View v) {
        onBackPressed();
    }
}
