/*
 * Chat screen for one conversation: it loads the stored messages over REST once, then receives and
 * sends live messages through a SignalR hub. The list msgs is the same instance the adapter
 * displays, so every change is made in place on the main thread and followed by
 * notifyDataSetChanged and a scroll to the last row. The hub connection is built in onResume and
 * disconnected in onStop. Sending goes sendMsg, then send, which invokes the hub and appends a
 * local copy of the message without waiting for the server.
 */
package quavivo.newcar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.adapters.ChatMsgsAdapter;
import quavivo.newcar.models.ChatMsgClass;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends MyDefaultsActivity {

    /**
     * Shared with ChatMsgsAdapter; history is inserted at the front and live messages are appended
     * at the end.
     */
    ArrayList<ChatMsgClass> msgs;
    String mConvId,mToUserId,mToUserName;
    RecyclerView rvChat; ChatMsgsAdapter cma;
    ImageButton ibtnSend; EditText txtMsg; ImageView imgProfile;
    TextView tvName, tvService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        msgs = new ArrayList<>();
        mHandler = new Handler(Looper.getMainLooper());
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        // The activity must be started with extras holding CONV_ID, TO_USER_ID, TO_USER_NAME and
        // FULLNAME; getExtras() returns null without any extras, and the calls here would throw.
        mConvId = getIntent().getExtras().getString("CONV_ID");
        mToUserId = getIntent().getExtras().getString("TO_USER_ID");
        mToUserName = getIntent().getExtras().getString("TO_USER_NAME");

        txtMsg = (EditText) findViewById(R.id.msgEditText);
        ibtnSend = (ImageButton) findViewById(R.id.sendImageButton);
        tvName = (TextView) findViewById(R.id.titleTextView);
        tvName.setText(getIntent().getExtras().getString("FULLNAME"));

        rvChat = (RecyclerView) findViewById(R.id.chatRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvChat.setLayoutManager(llm);
        rvChat.setHasFixedSize(true);

        cma = new ChatMsgsAdapter(this, msgs);
        rvChat.setAdapter(cma);

        // History is requested once per creation, not on every resume, so returning to the screen
        // does not load it again.
        getChatRequest(mConvId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new HubConnection and proxy are built on every resume and disconnected in onStop (or by
        // the next resume), so live messages only arrive while the screen is visible.
        startSignalR();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null only if onStop comes before any onResume.
        if (mHubConnection != null){
            mHubConnection.disconnect();
        }
    }

    /**
     * The conversation id goes into the query string unencoded.
     */
    public void getChatRequest(String convId) {
        String url = AppZone.BASE_URL + "api/Account/GetThreadMessages?conversation_id=" + convId;


        Log.d("URL", url);


        // Request a JSON response from the provided URL.
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("RESPONSE", response.toString());


                        Gson gson = new Gson();


                        try {
                            // "result" holds a JSON array of messages, which Gson turns into a
                            // list of ChatMsgClass.
                            ArrayList<ChatMsgClass> msgsArrayList = gson.fromJson(response.getString("result"), new TypeToken<ArrayList<ChatMsgClass>>() {
                            }.getType());


                            // A null or empty list adds nothing, but the scroll below still runs.
                            if (msgsArrayList != null && msgsArrayList.size() > 0) {
                                // The server returns the newest messages first
                                Collections.reverse(msgsArrayList);

                                // Inserting at index 0 keeps any live messages that arrived before
                                // this reply after the history. For example, a reply [m3, m2, m1]
                                // is reversed to [m1, m2, m3]; with live m4 already in the list,
                                // the result is [m1, m2, m3, m4].
                                msgs.addAll(0, msgsArrayList);
                                cma.notifyDataSetChanged();
                            }

                            scrollMyListViewToBottom();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            // A failed history load is ignored: no toast, and the list stays as it is.
            @Override
            public void onErrorResponse(VolleyError error) {
            }


        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                // This token comes from the current user object in AppZone, not from preferences
                // as on other screens.
                headers.put("Authorization", "Bearer " + AppZone.mCurrentUser.getAccess_token());
                headers.put("lang", PrefsUtils.getLang(ChatActivity.this));
                // The device's time zone ID is sent with each history request, for example
                // "Europe/Berlin".
                headers.put("timezone", TimeZone.getDefault().getID());

                return headers;
            }
        };
        // Add the request to the RequestQueue.
        MyRequestQueue.getInstance(this).addToRequestQueue(getRequest);


    }

    private Handler mHandler; // posts hub messages to the main thread
    private HubConnection mHubConnection;
    private HubProxy mHubProxy;
    private SimpleDateFormat sdf;

    private void startSignalR() {
        // A resume without a stop (a dialog over the screen) finds the last connection still open.
        if (mHubConnection != null)
            mHubConnection.disconnect();
        // The Android platform component is loaded before a HubConnection is created, on every
        // start.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());

        // With useDefaultUrl the client adds the hub path ("signalr") to the server's address.
        String server_url = AppZone.BASE_URL;

        // Connect to the server
        Logger logger = new Logger() {
            @Override
            public void log(String message, LogLevel level) {
                Log.d("SignalR ", message);
            }
        };

        // The query string "UserID=<id>" is sent with the connection, and the third argument makes
        // the client use the default hub URL.
        mHubConnection = new HubConnection(server_url, "UserID=" + AppZone.mCurrentUser.getUser_id(), true, logger);
        mHubProxy = mHubConnection.createHubProxy("NewCarHub");

        // Subscribe to the Recieve event

        mHubProxy.on("Recieve", new SubscriptionHandler1<HashMap>() {
            @Override
            public void run(final HashMap data) {
                Log.d("SimpleSignalR", data.toString());
                // Add the received message to the list on the main thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        Log.d("SimpleSignalR", data.toString());
                        Log.d("SimpleSignalR", data.get("result").toString());
                        Log.d("SimpleSignalR", data.get("result").getClass().toString());
                        // The payload must carry a "result" entry, which the client has parsed
                        // into a Gson LinkedTreeMap; it is turned into a JSONObject and parsed
                        // again so the message has the same type as the history items.
                        LinkedTreeMap<String, String> result = (LinkedTreeMap<String, String>) data.get("result");

                        JSONObject obj = new JSONObject(result);

                        Log.d("SimpleSignalR", "from : " + result.get("FromUserName"));
                        Log.d("SimpleSignalR", "json : " + obj.toString());


                        Gson gson = new Gson();
                        ChatMsgClass msgItem = gson.fromJson(obj.toString(), ChatMsgClass.class);

                        Log.d("SimpleSignalR", "msgItem from : " + msgItem.getFromUserName());


                        // Live messages go to the end of the list, after the history.
                        msgs.add(msgItem);
                        cma.notifyDataSetChanged();

                        scrollMyListViewToBottom();

                    }
                });
            }
        }, HashMap.class);


        // Server-sent events are chosen directly instead of letting the client pick a transport.
        ServerSentEventsTransport transport = new ServerSentEventsTransport(mHubConnection.getLogger());
        SignalRFuture<Void> signalRFuture = mHubConnection.start(transport);

        // The connection starts in the background, so the screen does not wait for it. A failed
        // start is logged, and sendMsg sends nothing while the hub is not connected.
        signalRFuture.onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("SimpleSignalR", error.toString());
            }
        });

        mHubConnection.connected(new Runnable() {
            @Override
            public void run() {
                Log.d("SimpleSignalR", "Connected");
            }
        });

        mHubConnection.error(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.d("signalRError", error.toString());
            }
        });
    }

    public void send() {
        HashMap<String,Object> data = new HashMap<>();
        // Integer.valueOf throws NumberFormatException if the conversation id from the intent is
        // not numeric, and then nothing is sent.
        data.put("conversation_id", Integer.valueOf(mConvId));
        data.put("FromUserID", AppZone.mCurrentUser.getUser_id());
        data.put("FromUserName", AppZone.mCurrentUser.getUserName());

        data.put("ToUserID", mToUserId);
        data.put("ToUserName", mToUserName);
        data.put("Message", txtMsg.getText().toString());

        // The invoke result is not awaited; the local copy below is added whether or not the
        // server accepts the message.
        mHubProxy.invoke("Recieve", data);



        // The same map is turned into a ChatMsgClass by way of JSON, so the local copy uses the
        // same keys as the hub payload.
        JSONObject obj = new JSONObject(data);

        Gson gson = new Gson();
        ChatMsgClass msgItem = gson.fromJson(obj.toString(), ChatMsgClass.class);
        msgs.add(msgItem);
        cma.notifyDataSetChanged();

        scrollMyListViewToBottom();

    }

    private void scrollMyListViewToBottom() {
        // The scroll is posted to the view so it runs after the adapter's changes have been laid
        // out.
        rvChat.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                rvChat.scrollToPosition(msgs.size() -1);
            }
        });
    }

    public void sendMsg(View view) {
        // Empty text, or any text while the hub is not connected, is neither sent nor cleared. The
        // field is cleared only after a send. Whitespace-only text still counts as non-empty.
        if(!txtMsg.getText().toString().isEmpty() && mHubConnection.getState() == ConnectionState.Connected) {
            send();

            txtMsg.setText("");
        }
    }
}
