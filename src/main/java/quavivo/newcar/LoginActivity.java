/*
 * Hosts the registration and login pages and performs sign-in for both. createLoginRequest posts
 * the user name and password. On a reply it saves the access token and the whole reply as the user
 * JSON, sets AppZone.mCurrentUser from it, and restarts the app at MainActivity in a new task. On
 * failure it shows the server's error_description when the error body has one.
 */
package quavivo.newcar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.adapters.WellcomePagerAdapter;
import quavivo.newcar.models.UserClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager of registration (page 0) and login (page 1, shown first). Holds the sign-in request that
 * both pages use.
 */
public class LoginActivity extends MyDefaultsActivity {

    /**
     * Its pages come from WellcomePagerAdapter, and the indexes passed to showPage follow that
     * adapter's order.
     */
    ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mPager = (ViewPager) findViewById(R.id.viewPager);
        mPager.setAdapter(new WellcomePagerAdapter(getSupportFragmentManager()));
        // Login is shown first; the registration page is reached by swiping or by showPage(0).
        showPage(1);
    }

    /**
     * Public so code that holds the activity can switch between the pages.
     */
    public void showPage(int page) {
        mPager.setCurrentItem(page);
    }

    /**
     * Sends the credentials exactly as given and shows a progress dialog until either listener
     * dismisses it.
     */
    public void createLoginRequest(String userName, String password) {
        String url = AppZone.BASE_URL + "api/Account/Login";

        Log.d(getClass().getSimpleName(), "URL : " + url);

        final ProgressDialog pd = ProgressDialog.show(LoginActivity.this, getString(R.string.app_name), "");

        JSONObject obj = new JSONObject();
        try {
            obj.put("userName", userName);
            obj.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();

                        Log.d(getClass().getSimpleName(), "Response : " + response.toString());

                        // The sign-in reply is the user itself, with its token; it has no status.
                        try {
                            // A reply without access_token throws here before anything is saved,
                            // so the screen stays and nothing changes.
                            PrefsUtils.saveToken(LoginActivity.this, response.getString("access_token"));
                            PrefsUtils.saveUserJson(LoginActivity.this, response.toString());
                            // Gson maps the same reply onto UserClass, so the saved JSON and the
                            // in-memory user hold the same data.
                            AppZone.mCurrentUser = new Gson().fromJson(response.toString(), UserClass.class);

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // CLEAR_TASK together with NEW_TASK removes every activity in the
                            // task, so pressing back in MainActivity does not return to login.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();

                Log.d(getClass().getSimpleName(), "Error : " + error.toString());

                // Connection failures and timeouts have no networkResponse, so they show nothing.
                String json = null;
                if (error.networkResponse != null) {
                    try {
                        json = new String(error.networkResponse.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if (json != null) {
                    try {
                        JSONObject jsonString = new JSONObject(json);

                        // Only an error body that has error_description shows a message; other
                        // bodies are ignored.
                        if (JsonUtils.contains(jsonString, "error_description")) {
                            Toast.makeText(LoginActivity.this, jsonString.getString("error_description"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            // Volley builds these headers when it sends the request, using whatever token and
            // language are saved at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(LoginActivity.this));
                headers.put("lang", PrefsUtils.getLang(LoginActivity.this));
                return headers;
            }
        };
        MyRequestQueue.getInstance(this).addToRequestQueue(request);
    }
}
