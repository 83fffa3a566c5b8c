/*
 * Collects a name, email and message, checks that none is empty, and POSTs them as a JSON body to
 * the server's contact endpoint through the shared Volley queue. onCreateView binds the views and
 * the send button. The click handler reads the fields at tap time and calls createSendRequest.
 * That method shows a progress dialog, which both of its listeners dismiss. The server's "result"
 * text is shown as a toast on a normal reply, and also on an error whose body is JSON holding that
 * key.
 */
package quavivo.newcar.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.AppZone;
import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.R;
import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a message (name, email, text) to the app's owners.
 */
public class ContactUsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Bound in onCreateView. The click handler and the success callback both use them, so they
     * must be set before the button can be tapped.
     */
    EditText txtName, txtEmail, txtMessage;
    Button btnSend;

    private String mParam1;
    private String mParam2;

    public ContactUsFragment() {
        // Required empty public constructor
    }

    public static ContactUsFragment newInstance(String param1, String param2) {
        ContactUsFragment fragment = new ContactUsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        txtName = (EditText) view.findViewById(R.id.nameEditText);
        txtEmail = (EditText) view.findViewById(R.id.emailEditText);
        txtMessage = (EditText) view.findViewById(R.id.messageEditText);
        btnSend = (Button) view.findViewById(R.id.sendButton);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty checks length only, so a field holding just spaces counts as filled and
                // is sent as typed.
                if (txtName.getText().toString().isEmpty() || txtEmail.getText().toString().isEmpty()
                        || txtMessage.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.enter_all_required_fields), Toast.LENGTH_SHORT).show();
                } else {
                    createSendRequest(txtName.getText().toString(), txtEmail.getText().toString(), txtMessage.getText().toString());
                }
            }
        });
        return view;
    }

    public void createSendRequest(String name, String email, String message) {
        // The path is appended with no separator, so BASE_URL has to end with a slash for the
        // address to form.
        String url = AppZone.BASE_URL + "api/Offer/ContactUs";

        Log.d(getClass().getSimpleName(), "URL : " + url);
        // The dialog stays up until onResponse or onErrorResponse dismisses it. Each does so
        // before any step that can throw.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.app_name), "");
        JSONObject params = new JSONObject();
        // The keys are fixed strings and the values come from getText().toString(), so none is
        // null and this catch is not expected to run.
        try {
            params.put("contact_name", name);
            params.put("contact_email", email);
            params.put("contact_message", message);
            Log.d(getClass().getSimpleName(), "URL PARAMS : " + params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JsonObjectRequest sends params as the JSON body and parses the reply as a JSON object. A
        // reply that is not an object arrives at the error listener instead.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d(getClass().getSimpleName(), "Response : " + response.toString());
                try {
                    // getString throws if "result" or "status" is missing, and control lands in
                    // the catch. Because the toast comes first, a reply without "status" still
                    // shows its result but leaves the fields as they are.
                    Toast.makeText(getActivity(), response.getString("result"), Toast.LENGTH_SHORT).show();
                    // a failed send keeps what the user typed
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        txtName.setText("");
                        txtEmail.setText("");
                        txtMessage.setText("");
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
                // Stays null when there is no network response, so the JSON block below is skipped
                // and only the log records the error.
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
                        // A body that is not valid JSON throws here and is only printed. The user
                        // sees no message in that case.
                        JSONObject jsonObj = new JSONObject(json);
                        if (JsonUtils.contains(jsonObj, "result")) {
                            Log.d("TAG", "Result: " + jsonObj.getString("result"));
                            Toast.makeText(getActivity(), jsonObj.getString("result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // getHeaders runs when Volley performs the request, so the token and language are
                // read at send time. Any sign-in or language change made before that point is
                // reflected.
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(getActivity()));
                headers.put("lang", PrefsUtils.getLang(getActivity()));
                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };
        // The request runs on Volley's worker threads, and the listeners are delivered back on the
        // main thread. That is why they can touch views and show toasts directly.
        MyRequestQueue.getInstance(getActivity()).addToRequestQueue(request);
    }
}
