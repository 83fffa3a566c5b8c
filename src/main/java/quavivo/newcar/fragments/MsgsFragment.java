/*
 * Lists the signed-in user's message threads. onCreateView sets up a vertical RecyclerView over
 * the items list, registers the row tap handler and calls createGetData. That request GETs the
 * threads with the stored bearer token and parses the "result" array with Gson into ChatMsgClass
 * objects, then appends them to items and notifies the adapter. A tap finds the other party of the
 * thread relative to AppZone.mCurrentUser and opens ChatActivity with the conversation id and that
 * party's id and name.
 */
package quavivo.newcar.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.AppZone;
import quavivo.newcar.ChatActivity;
import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.R;
import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.adapters.MsgsAdapter;
import quavivo.newcar.models.ChatMsgClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's conversations. Tapping one opens it in ChatActivity.
 */
public class MsgsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    RecyclerView rvThreads;
    /**
     * Shared by reference with MsgsAdapter, so filling it and calling notifyDataSetChanged is how
     * new rows reach the screen. A new list is made on each onCreateView.
     */
    ArrayList<ChatMsgClass> items;
    MsgsAdapter ada;

    public MsgsFragment() {
        // Required empty public constructor
    }

    public static MsgsFragment newInstance(String param1, String param2) {
        MsgsFragment fragment = new MsgsFragment();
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
        View view = inflater.inflate(R.layout.fragment_msgs, container, false);
        rvThreads = view.findViewById(R.id.recyclerView);
        rvThreads.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        items = new ArrayList<>();
        ada = new MsgsAdapter(getContext(), items, rvThreads);
        // The adapter calls this on every tap, so it must be set.
        ada.setOnItemClickListener(new MsgsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes items, the same list that was passed to the adapter.
                ChatMsgClass cmc = items.get(pos);
                // The thread describes its last message; the other party is its recipient when
                // the signed-in user sent it, otherwise its sender.
                String toId, toName;
                // AppZone.mCurrentUser must be set before a row is tapped. For example, with
                // current user 7, a last message from 7 to 12 opens the chat with 12. One from 12
                // to 7 also opens it with 12.
                if (cmc.getFromUserID().equals(AppZone.mCurrentUser.getUser_id())) {
                    toId = cmc.getToUserID();
                    toName = cmc.getToUserName();
                } else {
                    toId = cmc.getFromUserID();
                    toName = cmc.getFromUserName();
                }
                // The same name fills both FULLNAME and TO_USER_NAME, so ChatActivity gets the
                // other party's name under either key.
                startActivity(new Intent(getActivity(), ChatActivity.class)
                        .putExtra("CONV_ID", cmc.getConversation_id())
                        .putExtra("FULLNAME", toName)
                        .putExtra("TO_USER_ID", toId)
                        .putExtra("TO_USER_NAME", toName));
            }
        });
        rvThreads.setAdapter(ada);
        // Called once per view creation. Since items is a new empty list each time, the appended
        // results never double up.
        createGetData();
        return view;
    }

    public void createGetData() {
        // The dialog stays up until either listener dismisses it, which each does as its first
        // step.
        final ProgressDialog pd = ProgressDialog.show(getContext(), getString(R.string.app_name), "");
        String url = AppZone.BASE_URL + "api/Account/GetThreads";
        Log.d("URL", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.d("RESPONSE", response.toString());
                try {
                    // A reply with any other status leaves the list unchanged and shows nothing. A
                    // missing "status" or "result" key throws and is only printed.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        Gson gson = new Gson();
                        ArrayList<ChatMsgClass> list = gson.fromJson(response.getString("result"), new TypeToken<ArrayList<ChatMsgClass>>() {
                        }.getType());
                        // An empty array adds no rows and leaves the list blank.
                        items.addAll(list);
                        ada.notifyDataSetChanged();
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
                // The server's "result" text, when the error has a JSON body, is shown as a toast.
                String json = null;
                try {
                    // networkResponse is null for failures with no HTTP reply, such as a timeout.
                    // In that case json stays null and only the log records the failure.
                    if (error.networkResponse != null) {
                        json = new String(error.networkResponse.data, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    try {
                        // A body that is not JSON, or JSON without "result", shows no toast.
                        JSONObject jsonObj = new JSONObject(json);
                        if (JsonUtils.contains(jsonObj, "result")) {
                            Log.d("TAG", "Result: " + jsonObj.getString("result"));
                            Toast.makeText(getContext(), jsonObj.getString("result"), Toast.LENGTH_SHORT).show();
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
                // getHeaders runs when Volley sends the request, so the token stored at that
                // moment is the one used.
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(getActivity()));
                headers.put("lang", PrefsUtils.getLang(getActivity()));
                // only the header names are logged, the token stays out of the log
                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };
        // Volley delivers both listeners on the main thread, so they can update the adapter and
        // show toasts directly.
        MyRequestQueue.getInstance(getContext()).addToRequestQueue(request);
    }
}
