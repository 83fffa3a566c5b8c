/*
 * Lets the user change their password: three fields are checked locally and, if they pass, the old
 * and new password are posted as JSON to the account change-password endpoint with the stored
 * bearer token and language as headers. A progress dialog stays up until Volley calls either
 * listener, and both listeners close it. The server's "result" text is shown as a toast, both on
 * success and on an error reply whose body carries that key.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends MyDefaultsActivity {

    /**
     * All three fields are read only when submit is pressed; the confirm field is compared by
     * checkFields but its text is never sent.
     */
    EditText txtOldPw, txtNewPw, txtConfirmPw;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        txtOldPw = (EditText)findViewById(R.id.oldPwEditText);
        txtNewPw = (EditText)findViewById(R.id.newPwEditText);
        txtConfirmPw = (EditText)findViewById(R.id.confirmPwEditText);

        btnSubmit = (Button) findViewById(R.id.submitButton);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkFields shows its own toast on failure, so nothing more is done here when it
                // returns false.
                if(checkFields()) {
                    createChangeRequest(txtOldPw.getText().toString(), txtNewPw.getText().toString());
                }
            }
        });
    }

    /**
     * The empty check runs before the match check, so one click shows at most one toast. For
     * example, new "abc" and confirm "abd" pass the first test and fail the second. The comparison
     * is case-sensitive, and whitespace-only text counts as filled.
     */
    private boolean checkFields() {
        boolean result = true;
        if(txtOldPw.getText().toString().isEmpty() || txtNewPw.getText().toString().isEmpty() || txtConfirmPw.getText().toString().isEmpty()) {
            result = false;
            Toast.makeText(ChangePasswordActivity.this, "أدخل جميع الحقول", Toast.LENGTH_SHORT).show();
        } else if(!txtNewPw.getText().toString().equals(txtConfirmPw.getText().toString())) {
            result = false;
            Toast.makeText(ChangePasswordActivity.this, "عدم تطابق في كلمتي المرور", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public void createChangeRequest(String oldPw, String newPw) {
        String url = AppZone.BASE_URL + "api/Account/ChangePassword";

        Log.d(getClass().getSimpleName(), "URL : " + url);


        // The dialog is shown before the request is queued, and only the two listeners dismiss it.
        final ProgressDialog pd = ProgressDialog.show(ChangePasswordActivity.this, getString(R.string.app_name), "");

        JSONObject obj = new JSONObject();
        try {
            obj.put("OldPassword", oldPw);
            obj.put("NewPassword", newPw);
            // The new password is sent a second time as the confirmation, which matches the
            // confirm field because checkFields already required them to be equal.
            obj.put("ConfirmPassword", newPw);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Request a JSON response from the provided URL.
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();

                        Log.d(getClass().getSimpleName(), "Response : " + response.toString());

                        try {
                            // A success body without "result" throws a JSONException that is only
                            // printed, so the user sees no toast, though the dialog is already
                            // closed.
                            Toast.makeText(ChangePasswordActivity.this, response.getString("result"), Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();

                Log.d(getClass().getSimpleName(), "Error : " + error.toString());

                String json = null;
                // networkResponse is null when no HTTP reply came back, such as a timeout or no
                // connection; then nothing is shown to the user.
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

                        // The toast appears only when the error body parses as a JSON object
                        // holding "result"; other bodies are dropped silently.
                        if (JsonUtils.contains(jsonString, "result")) {
                            Log.d("TAG", "Result: " + jsonString.getString("result"));
                            Toast.makeText(ChangePasswordActivity.this, jsonString.getString("result"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                // The token is read from preferences each time Volley builds the headers, not when
                // the request is created.
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(ChangePasswordActivity.this));
                headers.put("lang", PrefsUtils.getLang(ChangePasswordActivity.this));

                return headers;
            }

        };
        // Add the request to the RequestQueue.
        MyRequestQueue.getInstance(this).addToRequestQueue(getRequest);


    }

    @Override
    public void back(View view) {
        onBackPressed();
    }
}
