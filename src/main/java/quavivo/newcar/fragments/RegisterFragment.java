/*
 * Takes a name, phone, email and a password typed twice, checks them on the device, then POSTs
 * them as JSON to api/Account/Register through the MyRequestQueue singleton. The fields are read
 * from views bound in onCreateView, so checkFields and the register button only work once the view
 * exists. The host must be LoginActivity: the login link calls its showPage(1), and a "success"
 * reply hands the same phone and password to its createLoginRequest. The server's message comes
 * back under "result" in either the success body or the error body, and it is shown as a toast.
 */
package quavivo.newcar.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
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
import quavivo.newcar.ConditionsActivity;
import quavivo.newcar.LoginActivity;
import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.R;
import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration page of LoginActivity. The terms box is ticked only by accepting the terms in
 * ConditionsActivity; a new account is then signed in through LoginActivity.
 */
public class RegisterFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for ConditionsActivity, matched in onActivityResult.
     */
    private static final int TERMS_REQUEST = 3000;

    /**
     * Read from the arguments bundle in onCreate. They stay null when the fragment is built with
     * the plain constructor.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Bound in onCreateView and null before it runs. Every later read of a field or of the
     * checkbox depends on that order.
     */
    EditText txtName, txtPhone, txtEmail, txtPw, txtConfirmPw;
    CheckBox cbTerms;
    TextView tvTerms, tvLogin;
    Button btnRegister;

    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the values in the arguments bundle rather than in fields, so they are still there when
     * the system recreates the fragment from its arguments.
     */
    public static RegisterFragment newInstance(String param1, String param2) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the empty constructor has no arguments, so both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        txtName = view.findViewById(R.id.nameEditText);
        txtPhone = view.findViewById(R.id.phoneEditText);
        txtEmail = view.findViewById(R.id.emailEditText);
        txtPw = view.findViewById(R.id.pwEditText);
        txtConfirmPw = view.findViewById(R.id.confirmPwEditText);
        // disabled in the layout, so only an accepted terms screen ticks it
        cbTerms = view.findViewById(R.id.termsCheckBox);

        tvTerms = view.findViewById(R.id.termsTextView);
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the fragment, not the activity, so the result reaches this
                // fragment's onActivityResult tagged with TERMS_REQUEST.
                startActivityForResult(new Intent(getActivity(), ConditionsActivity.class), TERMS_REQUEST);
            }
        });

        tvLogin = view.findViewById(R.id.loginTextView);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).showPage(1);
            }
        });

        btnRegister = view.findViewById(R.id.registerButton);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check has already shown its toast, and then no request, dialog or
                // network call is made.
                if (checkFields()) {
                    createRegisterRequest(txtName.getText().toString(), txtPhone.getText().toString(),
                            txtEmail.getText().toString(), txtPw.getText().toString());
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as leaving the terms screen with Back, leaves the box as it was.
        // A box ticked earlier stays ticked.
        if (requestCode == TERMS_REQUEST && resultCode == Activity.RESULT_OK) {
            cbTerms.setChecked(true);
        }
    }

    /**
     * Shows one toast and returns false at the first failed rule: a field empty, passwords that
     * differ, terms not accepted.
     */
    private boolean checkFields() {
        // Rules run in order and only the first failure is reported. With confirm "" and password
        // "secret1", the empty-field toast wins over the mismatch toast. Text is not trimmed, so a
        // field holding only spaces counts as filled, and the password comparison is exact and
        // case-sensitive.
        boolean result = true;
        if (txtName.getText().toString().isEmpty() || txtPhone.getText().toString().isEmpty()
                || txtEmail.getText().toString().isEmpty() || txtPw.getText().toString().isEmpty()
                || txtConfirmPw.getText().toString().isEmpty()) {
            result = false;
            Toast.makeText(getContext(), getString(R.string.enter_all_required_fields), Toast.LENGTH_SHORT).show();
        } else if (!txtPw.getText().toString().equals(txtConfirmPw.getText().toString())) {
            result = false;
            Toast.makeText(getContext(), getString(R.string.account_pw_mismatch), Toast.LENGTH_SHORT).show();
        } else if (!cbTerms.isChecked()) {
            result = false;
            Toast.makeText(getContext(), getString(R.string.account_must_accept_terms), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * phone and pw are final because the success listener reuses them for the follow-up sign-in.
     * The confirm field is not a parameter, because checkFields has already required it to equal
     * pw.
     */
    public void createRegisterRequest(String name, final String phone, String email, final String pw) {
        String url = AppZone.BASE_URL + "api/Account/Register";

        Log.d(getClass().getSimpleName(), "URL : " + url);

        // Shown before the request is queued. Both the success and the error listener dismiss it,
        // so every outcome Volley reports closes it.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.app_name), "");

        JSONObject obj = new JSONObject();
        try {
            obj.put("user_fullname", name);
            obj.put("user_phone_number", phone);
            obj.put("user_email", email);
            obj.put("password", pw);
            // Sends pw a second time because checkFields has already made sure the two password
            // fields match.
            obj.put("ConfirmPassword", pw);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();

                        Log.d(getClass().getSimpleName(), "Response : " + response.toString());

                        try {
                            // The toast reads "result" before "status" is checked. If the reply
                            // lacks "result", getString throws, the catch swallows it and no
                            // sign-in follows, even on success. Only a status equal to "success",
                            // ignoring case, starts createLoginRequest.
                            Toast.makeText(getActivity(), response.getString("result"), Toast.LENGTH_SHORT).show();
                            // The new account is unverified: MainActivity sends it on to VerifyActivity.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                ((LoginActivity) getActivity()).createLoginRequest(phone, pw);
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

                // networkResponse is null when no HTTP reply arrived, for example on a timeout or
                // a refused connection. In that case json stays null, and only the dialog
                // dismissal and the log line happen.
                String json = null;
                if (error.networkResponse != null) {
                    try {
                        // The error body is decoded as UTF-8 bytes before being parsed as JSON.
                        json = new String(error.networkResponse.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if (json != null) {
                    try {
                        // A body that is not JSON throws here and is only printed, so no toast
                        // appears.
                        JSONObject jsonString = new JSONObject(json);

                        // The toast is shown only when the error body has a "result" key, which is
                        // how messages such as a duplicate phone number reach the user.
                        if (JsonUtils.contains(jsonString, "result")) {
                            Toast.makeText(getActivity(), jsonString.getString("result"), Toast.LENGTH_SHORT).show();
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
                // Built again each time Volley asks for headers, so the token and language are
                // read from preferences when the request is sent, not when it was created.
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(getActivity()));
                headers.put("lang", PrefsUtils.getLang(getActivity()));
                return headers;
            }
        };
        // Volley delivers both listeners on the main thread, so the dialog and toasts are touched
        // from the UI thread.
        MyRequestQueue.getInstance(getActivity()).addToRequestQueue(request);
    }
}
