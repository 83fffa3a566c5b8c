/*
 * Confirms the current user's phone number with a code typed into a PIN field. Once the PIN is
 * entered, verifyRequest posts the code and AppZone.mCurrentUser's phone number to ConfirmCode. On
 * success it reloads the user from the stored JSON, marks that user verified, saves the user again
 * and opens MainActivity. resend asks SendCode for a new code. Both requests read the bearer token
 * from AppZone.mCurrentUser when their headers are built. logout clears the stored token, the
 * stored user JSON and the global user before going back to login.
 */
package quavivo.newcar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.models.UserClass;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends MyDefaultsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        // The listener is attached only if the layout actually contains the PIN view.
        PinEntryEditText pinEntry = findViewById(R.id.pinEditText);
        if (pinEntry != null) {
            pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {

                    // The phone number is read from the global user at the moment the PIN is
                    // entered, not when the screen was created.
                    verifyRequest(AppZone.mCurrentUser.getUser_phone_number(), str.toString());
                }
            });
        }
    }

    @Override
    public void back(View v) {
        onBackPressed();
    }

    public void logout(View v) {
        // The stored values are cleared before the global user is set to null and before
        // navigating, so nothing saved survives the logout.
        PrefsUtils.saveToken(this, "");
        PrefsUtils.saveUserJson(this, "");
        AppZone.mCurrentUser = null;
        gotoLoginActivity();
    }

    public void gotoLoginActivity() {
        Intent i = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK makes LoginActivity the only activity in a fresh task,
        // so Back cannot return to this screen; finish() also closes this activity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    public void resend(View v) {
        sendRequest(AppZone.mCurrentUser.getUser_phone_number());
    }


    public void verifyRequest(String mobile, String code) {
        final ProgressDialog pd = ProgressDialog.show(this, "", "");
        // The code and the mobile number go into the query string as given. The POST carries no
        // JSON body, because the body argument is null.
        String url = AppZone.BASE_URL + "api/Account/ConfirmCode?code=" + code + "&mobile=" + mobile;
        Log.d("URL", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.d("RESPONSE", response.toString());
                        Gson gson = new Gson();
                        try {
                            // The server's "result" text is shown whatever the status is, so both
                            // success and failure messages reach the user.
                            Toast.makeText(VerifyActivity.this, response.getString("result"), Toast.LENGTH_SHORT).show();
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                // The user is rebuilt from the locally stored JSON, not from this
                                // response. It is flagged verified and then saved back, so the
                                // stored copy keeps that flag.
                                AppZone.mCurrentUser = gson.fromJson(PrefsUtils.getUserJson(VerifyActivity.this), UserClass.class);
                                AppZone.mCurrentUser.setVerified(true);
                                // The token saved here comes from the same stored user object, so
                                // the token remains the one that was already saved.
                                PrefsUtils.saveToken(VerifyActivity.this, AppZone.mCurrentUser.getAccess_token());
                                PrefsUtils.saveUserJson(VerifyActivity.this, gson.toJson(AppZone.mCurrentUser));
                                startActivity(new Intent(VerifyActivity.this, MainActivity.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A network error only closes the dialog; no message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {

                pd.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + AppZone.mCurrentUser.getAccess_token());
                headers.put("lang", PrefsUtils.getLang(VerifyActivity.this));
                return headers;
            }
        };
        MyRequestQueue.getInstance(this).addToRequestQueue(request);


    }

    /**
     * Asks the server to send a new code to the given number, using the same headers as
     * verifyRequest. Only the server's "result" message is shown, and no state changes.
     */
    public void sendRequest(String mobile) {
        final ProgressDialog pd = ProgressDialog.show(this, "", "");
        String url = AppZone.BASE_URL + "api/Account/SendCode?mobile=" + mobile;
        Log.d("URL", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.d("RESPONSE", response.toString());
                        try {
                            Toast.makeText(VerifyActivity.this, response.getString("result"), Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                pd.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + AppZone.mCurrentUser.getAccess_token());
                headers.put("lang", PrefsUtils.getLang(VerifyActivity.this));

                return headers;
            }
        };
        MyRequestQueue.getInstance(this).addToRequestQueue(request);
    }
}
