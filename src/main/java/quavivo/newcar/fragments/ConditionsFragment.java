/*
 * Fetches an HTML text from the server and renders it in a single TextView. onCreateView inflates
 * the layout, binds the view and at once calls createGetFragmentData, which queues an authorised
 * GET to getUrl. On a success status the result is rendered with Html.fromHtml. Subclasses
 * override only getUrl, so the request, the progress dialog and the rendering are shared by every
 * text screen.
 */
package quavivo.newcar.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.AppZone;
import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.R;
import quavivo.newcar.Utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the terms text fetched from the server. BanksFragment and AboutFragment show their texts
 * the same way and only change getUrl.
 */
public class ConditionsFragment extends Fragment {
    // the fragment initialization parameters
    static final String ARG_PARAM1 = "param1";
    /**
     * Package-private so the subclasses' newInstance methods store their arguments under the same
     * keys.
     */
    static final String ARG_PARAM2 = "param2";

    /**
     * Bound before the request is queued, so the response callback can always set it.
     */
    TextView tvText;

    private String mParam1;
    private String mParam2;

    public ConditionsFragment() {
        // Required empty public constructor
    }

    /**
     * Passes values through arguments rather than a constructor, because the platform recreates
     * fragments with the empty constructor and restores only their arguments.
     */
    public static ConditionsFragment newInstance(String param1, String param2) {
        ConditionsFragment fragment = new ConditionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is made with the bare constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_conditions, container, false);
        tvText = (TextView) view.findViewById(R.id.textView);

        // The request starts each time the view is created, e.g. again when the fragment comes
        // back from the back stack.
        createGetFragmentData();

        return view;
    }

    /**
     * Subclasses override this to fetch another text; it is read once per request.
     */
    protected String getUrl() {
        return AppZone.BASE_URL + "api/Offer/Terms";
    }

    public void createGetFragmentData() {

        // Needs an attached activity, which holds while this is called from onCreateView.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.app_name), "");
        String url = getUrl();

        Log.d(getClass().getSimpleName(), "URL : " + url);

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.d(getClass().getSimpleName(), "Response : " + response);

                        try {
                            // Any other status leaves the text view empty; a missing key throws
                            // JSONException, which is only logged.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                // the result is HTML
                                tvText.setText(Html.fromHtml(response.getString("result")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the dialog is closed so the screen stays usable.
                Log.d(getClass().getSimpleName(), "Error : " + error.toString());
                pd.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley builds these headers when it sends the request, from the token and
                // language saved at that time.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(getActivity()));
                headers.put("lang", PrefsUtils.getLang(getActivity()));
                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };
        // The shared queue is created from this activity's application context if it does not
        // exist yet.
        MyRequestQueue.getInstance(getActivity()).addToRequestQueue(getRequest);
    }
}
