/*
 * Sign-in form hosted by LoginActivity. The login button checks that phone and password are
 * filled, then hands them to the host's createLoginRequest, which makes the network call and
 * handles the reply. The register link asks the host to show its page 0, and skip starts
 * MainActivity and finishes the host. Every handler casts getActivity() to LoginActivity, so this
 * fragment only works inside that activity.
 */
package quavivo.newcar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import quavivo.newcar.LoginActivity;
import quavivo.newcar.MainActivity;
import quavivo.newcar.R;

/**
 * Sign-in page of LoginActivity: phone and password, a link to registration, and a skip for
 * guests.
 */
public class LoginFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    EditText txtPhone, txtPw;
    Button btnLogin;
    TextView tvRegister, tvSkip;

    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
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
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        txtPhone = view.findViewById(R.id.phoneEditText);
        txtPw = view.findViewById(R.id.pwEditText);

        btnLogin = view.findViewById(R.id.loginButton);
        // The click reads the fields at tap time, so what is sent is whatever is typed when the
        // button is pressed.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here. No other format rule is applied before the
                // values are handed to the host.
                if (txtPhone.getText().toString().isEmpty() || txtPw.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.enter_all_required_fields), Toast.LENGTH_SHORT).show();
                } else {
                    ((LoginActivity) getActivity()).createLoginRequest(txtPhone.getText().toString(), txtPw.getText().toString());
                }
            }
        });

        tvRegister = view.findViewById(R.id.registerTextView);
        // The host's page 0 is shown. If LoginActivity's page order changes, this index must
        // change with it.
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).showPage(0);
            }
        });

        // Guests go on with no token and no saved user, so MainActivity shows the guest menu.
        tvSkip = view.findViewById(R.id.skipTextView);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish follows startActivity so LoginActivity leaves the back stack, and Back
                // from MainActivity does not return to sign-in.
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        });
        return view;
    }
}
