/*
 * Shows and edits the signed-in provider's profile: name, phone, email, details, address, contact
 * way, language and a map location. When the view is created it is filled from the shared
 * AppZone.mCurrentUser cache, and then a GET refreshes that cache and refills the view. Edits go
 * only into the views and mSelectedLatLng, through input dialogs and the place picker. Save stores
 * the chosen language in preferences and POSTs the values. On success it writes them into the
 * cache and the saved user JSON and restarts the host activity. The map loads asynchronously and
 * is drawn from the cache or from a picked point.
 */
package quavivo.newcar.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.AppZone;
import quavivo.newcar.ChangePasswordActivity;
import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.R;
import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.models.UserClass;
import quavivo.newcar.myplacepicker.MyPlacePickerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvProfileFragment extends Fragment
{
    TextView tvName;
    TextView tvPhone;
    TextView tvEmail;
    TextView tvDetails;
    TextView tvLocation;
    TextView tvPw;
    ImageButton ibtnEditName;
    ImageButton ibtnEditPhone;
    ImageButton ibtnEditPw;
    ImageButton ibtnEditDetails;
    ImageButton ibtnEditLocation;

    Button btnSave;

    RadioButton rbCall;
    RadioButton rbWhatsapp;
    RadioButton rbAr;
    RadioButton rbEn;
    Typeface font;

    /**
     * Request code that onActivityResult matches to recognise the place picker's reply.
     */
    private static final int PLACE_PICKER_REQUEST = 1000;
    /**
     * Point chosen in the place picker while this fragment lives. It is null until a pick is made,
     * and while it is null the save falls back to the cached coordinates.
     */
    private LatLng mSelectedLatLng;

    /**
     * Set by the getMapAsync callback. It stays null until the map is ready, which is why
     * setUpMapIfNeeded and onActivityResult test it.
     */
    GoogleMap mMap;
    UserClass profile;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    public AdvProfileFragment()
    {
        // Required empty public constructor
    }

    /**
     * Stores the two strings in the fragment arguments, which onCreate reads back into mParam1 and
     * mParam2. Arguments are kept when the system recreates a fragment, unlike constructor
     * parameters.
     */
    public static AdvProfileFragment newInstance(String param1, String param2)
    {
        AdvProfileFragment fragment = new AdvProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_adv_profile, container, false);

        tvName = (TextView) v.findViewById(R.id.nameTextView);
        tvPhone = (TextView) v.findViewById(R.id.phoneTextView);
        tvEmail = (TextView) v.findViewById(R.id.emailTextView);
        tvDetails = (TextView) v.findViewById(R.id.detailsTextView);
        tvLocation = (TextView) v.findViewById(R.id.locationTextView);
        tvPw = (TextView) v.findViewById(R.id.pwTextView);




        rbCall = (RadioButton) v.findViewById(R.id.callRadioButton);
        rbWhatsapp = (RadioButton) v.findViewById(R.id.whatsappRadioButton);
        rbAr = (RadioButton) v.findViewById(R.id.arRadioButton);
        rbEn = (RadioButton) v.findViewById(R.id.enRadioButton);

        rbCall.setTypeface(font);
        rbWhatsapp.setTypeface(font);
        rbAr.setTypeface(font);
        rbEn.setTypeface(font);

        ibtnEditName = (ImageButton) v.findViewById(R.id.editNameImageButton);
        ibtnEditPhone = (ImageButton) v.findViewById(R.id.editPhoneImageButton);
        ibtnEditPw = (ImageButton) v.findViewById(R.id.editPwImageButton);
        ibtnEditDetails = (ImageButton) v.findViewById(R.id.editDetailsImageButton);
        ibtnEditLocation = (ImageButton) v.findViewById(R.id.editLocationImageButton);

        // The name, phone and details buttons open a dialog that writes straight into the matching
        // TextView, and nothing is sent until Save is pressed. Only the phone dialog passes isNum
        // as true. Email has no edit button, so its text is whatever fillData set.
        ibtnEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showInputDialog(tvName, getString(R.string.enter_name),false);
            }
        });
        ibtnEditPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showInputDialog(tvPhone, getString(R.string.enter_mobile),true);
            }
        });
        ibtnEditDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showInputDialog(tvDetails, getString(R.string.enter_details),false);
            }
        });

        ibtnEditLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Starting the picker from the fragment routes its result back to this fragment's
                // onActivityResult under PLACE_PICKER_REQUEST.
                startActivityForResult(new Intent(getActivity(), MyPlacePickerActivity.class), PLACE_PICKER_REQUEST);
            }
        });
        ibtnEditPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The password is changed in its own activity and is not part of the save request
                // below.
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
            }
        });

        btnSave = (Button) v.findViewById(R.id.saveButton);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // The language is written to preferences before the request is built, because
                // createSaveRequest reads it back for both the body's lang field and the lang
                // header. The contact way is sent as a localized string resource, so its text
                // follows the active app language. fillData later checks it for "call" or a fixed
                // text fragment and treats anything else as WhatsApp.
                PrefsUtils.setLang(getContext(),rbAr.isChecked()?"ar":"en");
                createSaveRequest(tvEmail.getText().toString(),tvName.getText().toString(),tvPhone.getText().toString(),
                        rbCall.isChecked()?getString(R.string.call):getString(R.string.whatsapp));
            }
        });
        // fillData runs first so a cached user appears at once. createGetDataRequest then
        // refreshes the cache and calls fillData again when it succeeds.
        fillData();
        createGetDataRequest();

        return v;
    }


    /**
     * Fetches the profile with the stored bearer token. A progress dialog covers the screen until
     * either listener dismisses it.
     */
    public void createGetDataRequest()
    {
        String url = AppZone.BASE_URL + "api/Account/ClientProfile";

        Log.d(getClass().getSimpleName(), "URL : " + url);

        final ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.app_name), "");
        JsonObjectRequest csRequest = new JsonObjectRequest(
                Request.Method.GET,
                url, null,

                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        pd.dismiss();
                        Log.d("Profile", "Response : " + response.toString());
                        try {
                            // Only a status of "success", in any letter case, replaces the cache.
                            // Any other status leaves the cache and the view as they were. A
                            // missing status or result key throws JSONException, which is logged
                            // and otherwise ignored.
                            if (response.getString("status").equalsIgnoreCase("success"))
                            {


                                Gson gson = new Gson();
                                // Gson maps the result object onto UserClass and replaces the
                                // shared user, so every later reader of AppZone.mCurrentUser sees
                                // the fresh data.
                                AppZone.mCurrentUser = gson.fromJson(response.getJSONObject("result").toString(), UserClass.class);

                                fillData();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.d(getClass().getSimpleName(), "Error : " + error.toString());
                        pd.dismiss();
                    }
                })

        {
            // Volley calls getHeaders when it sends the request, so the token and language are
            // read from preferences at that moment rather than when the request is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(getActivity()));
                headers.put("lang", PrefsUtils.getLang(getActivity()));

                Log.d(" LOGIN ", " header: " + headers.keySet().toString());


                return headers;
            }
        };

        MyRequestQueue.getInstance(getActivity()).addToRequestQueue(csRequest);
    }

    /**
     * Opens a modal prompt showing the given hint, and with isNum set the keyboard is the phone
     * pad. OK copies the entered text into tvTarget, even when it is empty, and Cancel leaves
     * tvTarget unchanged. setCancelable(false) stops back presses and outside taps from closing
     * the dialog, so one of the two buttons has to be chosen.
     */
    private void showInputDialog(final TextView tvTarget, String hint, boolean isNum)
    {
        LayoutInflater li = LayoutInflater.from(getActivity());

        View promptsView = li.inflate(R.layout.input_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setView(promptsView);

        final EditText txtInput = (EditText) promptsView
                .findViewById(R.id.inputEditText);
        txtInput.setHint(hint);
        if (isNum)
        {
            txtInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                tvTarget.setText(txtInput.getText().toString());


                            }
                        })
                .setNegativeButton(getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Copies the cached user into the views and starts the map. With no cached user nothing
     * changes. Each radio pair is set only when its source field is non-null, so a null contact
     * way or language leaves the layout's default check.
     */
    private void fillData()
    {
        if (AppZone.mCurrentUser != null)
        {
            tvName.setText(AppZone.mCurrentUser.getUser_fullname());
            tvEmail.setText(AppZone.mCurrentUser.getUser_email());
            tvPhone.setText(AppZone.mCurrentUser.getUser_phone_number());
            tvDetails.setText(AppZone.mCurrentUser.getDetails());
            tvLocation.setText(AppZone.mCurrentUser.getAddress());

            if (AppZone.mCurrentUser.getUser_com_way() != null)
            {
                // A contact way that contains the fixed fragment tested here, or equals "call" in
                // any case, checks Call. Any other non-null text, for example "whatsapp", checks
                // WhatsApp.
                if (AppZone.mCurrentUser.getUser_com_way().contains("تصال") || AppZone.mCurrentUser.getUser_com_way().equalsIgnoreCase("call"))
                {
                    rbCall.setChecked(true);
                }
                else
                {
                    rbWhatsapp.setChecked(true);
                }
            }

            if (AppZone.mCurrentUser.getLang() != null)
            {
                // "ar" in any case checks Arabic, and any other value, such as "EN" or "fr",
                // checks English.
                if (AppZone.mCurrentUser.getLang().equalsIgnoreCase("ar"))
                {
                    rbAr.setChecked(true);
                }
                else
                {
                    rbEn.setChecked(true);
                }
            }

            setUpMapIfNeeded();
        }
    }
    /**
     * Asks the map child fragment for its GoogleMap while mMap is unset. The map arrives later in
     * the callback, which then draws the cached location. Once mMap is set, later calls do
     * nothing, so a refreshed cache does not move the camera.
     */
    private void setUpMapIfNeeded()
    {
        if (mMap == null)
        {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap)
                {
                    mMap = googleMap;
                    if (mMap != null)
                        setUpMap();
                }
            });
        }

    }
    private void setUpMap()
    {
        // The camera and marker are placed only when both Lat and Long are non-null and non-empty.
        // The model holds them as strings, and Double.valueOf parses them, so "29.37" becomes
        // 29.37. This view uses zoom 15.
        if (AppZone.mCurrentUser.getLat() != null && AppZone.mCurrentUser.getLat().isEmpty()==false)

        {
            if (AppZone.mCurrentUser.getLong() != null&& AppZone.mCurrentUser.getLong().isEmpty()==false)

            {
                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(AppZone.mCurrentUser.getLat()),Double.valueOf(AppZone.mCurrentUser.getLong())), 15);
                mMap.moveCamera(center);

                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(Double.valueOf(AppZone.mCurrentUser.getLat()),Double.valueOf(AppZone.mCurrentUser.getLong())));
                mMap.addMarker(markerOptions);
            }
        }
    }



    /**
     * Sends the edited profile as a JSON POST. The email, name, phone and contact way come from
     * the caller. Details, address, language and coordinates are read here from the views, from
     * preferences and from the picked or cached point. A JSONException while filling the body is
     * logged, and the request still goes out with the fields put so far.
     */
    public void createSaveRequest(String email,String name, String phone, String cw)
    {
        String url = AppZone.BASE_URL + "api/Account/EditProviderProfile";

        Log.d(getClass().getSimpleName(), "URL : " + url);

        // The reply may come after the provider has left this screen, when getContext() is null.
        final Context context = getContext();
        final ProgressDialog pd = ProgressDialog.show(
                getActivity(),
                getString(R.string.app_name),
                "");


        JSONObject jsonBody = new JSONObject();
        try
        {
            jsonBody.put("user_email",        email);
            jsonBody.put("user_fullname",           name);
            jsonBody.put("user_phone_number",         phone);
            jsonBody.put("user_com_way",    cw);
            jsonBody.put("lang",              PrefsUtils.getLang(getContext()));
            jsonBody.put("Details",                 tvDetails.getText().toString() );
            // A newly picked point is sent as a JSON number and the cached value as a string. For
            // example, 29.37 and "29.37" are sent for the same place. With neither, none is sent.
            jsonBody.put("Long",                    mSelectedLatLng!=null? mSelectedLatLng.longitude: AppZone.mCurrentUser != null ? AppZone.mCurrentUser.getLong() : null);
            jsonBody.put("Lat",                     mSelectedLatLng!=null?mSelectedLatLng.latitude:AppZone.mCurrentUser != null ? AppZone.mCurrentUser.getLat() : null);
            // The address is whatever tvLocation shows. After a pick, onActivityResult has emptied
            // that view, so an empty address is sent together with the new point.
            jsonBody.put("Address",                 tvLocation.getText().toString());

            Log.d(getClass().getSimpleName(), "URL PARAMS : " + jsonBody.toString());

        }
        catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest csRequest = new JsonObjectRequest(
                Request.Method.POST,
                url, jsonBody,

                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        pd.dismiss();
                        Log.d("Response :",response.toString());
                        try {
                            // Any status other than "success" leaves the screen open with the
                            // edited values and the cache untouched.
                            if (response.getString("status").equalsIgnoreCase("success"))
                            {
                                // The cache, when there is one, is updated from the views and the
                                // picked point rather than from the response. Lat and Long are
                                // stored back as strings to match the model.
                                if (AppZone.mCurrentUser != null)
                                {
                                    AppZone.mCurrentUser.setUser_email(tvEmail.getText().toString());
                                    AppZone.mCurrentUser.setUser_fullname(tvName.getText().toString());
                                    AppZone.mCurrentUser.setUser_phone_number(tvPhone.getText().toString());
                                    AppZone.mCurrentUser.setUser_com_way(cw);
                                    AppZone.mCurrentUser.setDetails(tvDetails.getText().toString());
                                    // The language is read from preferences, which the Save button
                                    // set before calling this method.
                                    AppZone.mCurrentUser.setLang(PrefsUtils.getLang(context));
                                    AppZone.mCurrentUser.setLat(mSelectedLatLng!=null?""+mSelectedLatLng.latitude:AppZone.mCurrentUser.getLat());
                                    AppZone.mCurrentUser.setLong(mSelectedLatLng!=null?""+mSelectedLatLng.longitude:AppZone.mCurrentUser.getLong());

                                    Gson gson = new Gson();
                                    PrefsUtils.saveUserJson(context,gson.toJson(AppZone.mCurrentUser));
                                }

                                // Restarting the host activity with its own intent and finishing
                                // the current one rebuilds the UI. This makes a changed language
                                // take effect. A provider who has left this screen stays where
                                // they went.
                                if (isAdded())
                                {
                                    startActivity(getActivity().getIntent());

                                    getActivity().finish();
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.d(getClass().getSimpleName(),"Error : " + error.toString());

                        pd.dismiss();

                        // Only an error that carries an HTTP response is examined. Timeouts and
                        // missing connections carry none, so for them the dialog just closes.
                        if (error != null && error.networkResponse != null)
                        {
                            String json = null;

                            try
                            {
                                // The error body is decoded as UTF-8 and parsed as JSON. When it
                                // holds a result key, that text is shown as a toast. A body that
                                // is not JSON throws JSONException, which is logged, and no toast
                                // is shown.
                                json = new String(error.networkResponse.data, "utf-8");
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }

                            if (json != null)
                            {
                                try
                                {
                                    JSONObject jsonObject = new JSONObject(json);

                                    if(JsonUtils.contains(jsonObject, "result"))
                                    {
                                        Log.d("TAG","Result: "+jsonObject.getString("result"));


                                        Toast.makeText(context,jsonObject.getString("result"),Toast.LENGTH_SHORT).show();

                                    }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        }

                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<String, String>();
                // These are the same headers as the profile fetch: the bearer token, and the
                // language that Save has just stored.
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(getActivity()));
                headers.put("lang", PrefsUtils.getLang(getActivity()));

                Log.d(" LOGIN "," header: " + headers.keySet().toString());


                return headers;
            }
        };

        MyRequestQueue.getInstance(getActivity()).addToRequestQueue(csRequest);
    }

    /**
     * Handles the place picker's reply. Any result other than OK, such as a cancelled pick,
     * changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Check for an OK result from the place picker
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == PLACE_PICKER_REQUEST)
            {
                tvLocation.setText("");
                // The picker returns LAT and LNG as double extras, and a missing extra reads as
                // 0.0. The point is kept for the next save, which sends it instead of the cached
                // coordinates.
                mSelectedLatLng = new LatLng(data.getExtras().getDouble("LAT"), data.getExtras().getDouble("LNG"));

                // Clearing the map first leaves only the newly picked marker. The zoom level here
                // is 14. Without a cached user, or before the map has arrived, there is no map
                // yet, and the point is only kept for the save.
                if (mMap != null)
                {
                    mMap.clear();
                    CameraPosition position = new CameraPosition(mSelectedLatLng, 14f, 0, 0);
                    mMap.addMarker(new MarkerOptions().position(mSelectedLatLng));
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                }
            }
        }
    }// onActivityResult
}
