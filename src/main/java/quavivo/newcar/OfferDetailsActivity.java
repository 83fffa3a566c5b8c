/*
 * Shows one offer. It starts from the offer passed in the launching Intent, then fetches the full
 * details from the server and fills the screen from that response. onCreate binds the views and
 * wires the comment and wrong-info buttons, then calls createGetFragmentData. On success, that
 * call rebuilds mOffer and runs fillData, which fills the text fields, the comment list, the
 * photo/video slider and the map. mOffer is the shared state: the slider, map, chat and wrong-info
 * actions all read whichever version it holds at that moment. A posted comment carries the same
 * bearer-token and language headers and, once accepted, is inserted at the top of the list without
 * reloading.
 */
package quavivo.newcar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.models.CommentClass;
import quavivo.newcar.models.OfferClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferDetailsActivity extends MyDefaultsActivity {
    /**
     * Display format for offer dates. Locale.US keeps the digits ASCII whatever the device
     * language; seconds parsed from the server are dropped here.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    private SliderLayout mDemoSlider;
    private GoogleMap mMap;
    LinearLayout lContent, lContact, lContactWay, lComments;
    TextView tvTitle, tvDate, tvType, tvCode, tvDateType, tvRate, tvOrigin,
            tvInfo, tvCarStatus, tvCity, tvOwner, tvUserEmail,
    tvUserPhone, tvComWay, tvStatus, tvPrice, tvQuantity, tvLocation;
    /**
     * Taken once from the Intent's offer and used in both request URLs, so it never changes even
     * after mOffer is replaced.
     */
    int offerID;
    EditText txtComment;
    CoordinatorLayout clAddComment;
    /**
     * Holds the Intent's copy until the details request succeeds, then the freshly parsed server
     * object; readers between those moments see the Intent version.
     */
    OfferClass mOffer;
    Button btnWrongInfo;
    FloatingActionButton fabChat, fabComment;
    ImageButton iBtnWrongInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);

        // The starting Intent must carry a Serializable OfferClass under "OFFER"; getExtras() or
        // the cast fails otherwise, before any view is bound.
        mOffer = (OfferClass) getIntent().getExtras().getSerializable("OFFER");
        offerID = mOffer.getOffer_id();

        lContent = (LinearLayout) findViewById(R.id.contentLayout);
        lContact = (LinearLayout) findViewById(R.id.contactLayout);
        lContactWay = (LinearLayout) findViewById(R.id.contactWayLayout);
        tvTitle = (TextView) findViewById(R.id.titleTextView);
        tvOwner = (TextView) findViewById(R.id.ownerTextView);
        tvDate = (TextView) findViewById(R.id.dateTextView);
        tvType = (TextView) findViewById(R.id.typeTextView);
        tvCode = (TextView) findViewById(R.id.codeTextView);
        tvDateType = (TextView) findViewById(R.id.dateTypeTextView);
        tvRate = (TextView) findViewById(R.id.rateTextView);
        tvOrigin = (TextView) findViewById(R.id.originTextView);
        tvLocation = (TextView) findViewById(R.id.locationTextView);
        tvInfo = (TextView) findViewById(R.id.infoTextView);
        tvCarStatus = (TextView) findViewById(R.id.carStatusTextView);
        tvCity = (TextView) findViewById(R.id.cityTextView);
        tvUserEmail = (TextView) findViewById(R.id.emailTextView);
        tvUserPhone = (TextView) findViewById(R.id.phoneTextView);
        tvComWay = (TextView) findViewById(R.id.comWayTextView);
        txtComment = (EditText) findViewById(R.id.commentEditText);
        lComments = (LinearLayout) findViewById(R.id.commentsLayout);
        clAddComment = (CoordinatorLayout) findViewById(R.id.coordLayout);
        // The add-comment area is shown only while a user is logged in, which
        // createAddCommentRequest relies on when it reads the current user's name for the locally
        // added comment.
        if (AppZone.mCurrentUser == null)
            clAddComment.setVisibility(View.GONE);
        else
            clAddComment.setVisibility(View.VISIBLE);

        fabChat = (FloatingActionButton) findViewById(R.id.chatButton);
        fabComment = (FloatingActionButton) findViewById(R.id.commentButton);
        fabComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty box is rejected; text of only spaces passes isEmpty and is
                // sent as is.
                if (txtComment.getText().toString().isEmpty())
                    Toast.makeText(OfferDetailsActivity.this, "أكتب تعليق", Toast.LENGTH_SHORT).show();
                else
                    createAddCommentRequest(txtComment.getText().toString());
            }
        });
        iBtnWrongInfo = (ImageButton) findViewById(R.id.wrongInfoImageButton);
        // Only the key's presence matters, not its value: any "FROM_EDIT" extra hides the
        // wrong-info button.
        if (getIntent().getExtras().containsKey("FROM_EDIT"))
            iBtnWrongInfo.setVisibility(View.GONE);
        iBtnWrongInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whichever mOffer is current, so a tap before the details load sends the
                // Intent's copy.
                if (mOffer != null) {
                    Intent i = new Intent(OfferDetailsActivity.this, WrongInfoActivity.class);
                    i.putExtra("OFFER", mOffer);
                    startActivity(i);
                }
            }
        });
        // Shows the date from the Intent's copy right away, so the field isn't blank while the
        // details request runs; fillData writes it again from the server data.
        if (mOffer.getOffer_date() != null)
            tvDate.setText(sdf.format(mOffer.getOffer_date()));

        createGetFragmentData();
    }

    /**
     * Sends a GET with the offer id in the query string. A progress dialog blocks the screen until
     * either listener dismisses it. Only a "success" status goes on to parse and fill; any other
     * status, or a network error, just closes the dialog and leaves the Intent's data on screen.
     */
    public void createGetFragmentData() {
        String url = AppZone.BASE_URL + "api/Offer/OfferDetails?offer_id=" + offerID;

        Log.d("JEDAD", "url : " + url);
        final ProgressDialog pd = ProgressDialog.show(OfferDetailsActivity.this, getString(R.string.app_name), "");
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.d("JEDAD", "response : " + response);
                        try {
                            String status = response.getString("status");
                            if (status.equalsIgnoreCase("success")) {

                                GsonBuilder gsonBuilder = new GsonBuilder();
                                // Server timestamps arrive as ISO-like text with a literal T and
                                // seconds; Gson needs this pattern to turn them into Date fields,
                                // which sdf later shortens.
                                gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                Gson gson = gsonBuilder.create();

                                // Replaces mOffer wholesale, so anything the Intent copy had but
                                // the response lacks is lost. Photos and coordinates are set
                                // afterwards from the raw JSON, overriding whatever Gson made of
                                // those keys.
                                mOffer = gson.fromJson(response.getJSONObject("result").toString(), OfferClass.class);
                                if (JsonUtils.contains(response.getJSONObject("result"), "offer_photos")) {
                                    JSONArray array = response.getJSONObject("result").getJSONArray("offer_photos");
                                    // The offer_photos array holds nested arrays. With two photos,
                                    // say, index 0 and 1 each contribute their inner element 0,
                                    // giving a two-URL list.
                                    int nArray = array.length();
                                    ArrayList<String> imgs = new ArrayList<>();
                                    // Each photo entry is an array whose first element is the image URL
                                    for (int i = 0; i < nArray; i++)
                                        imgs.add(array.getJSONArray(i).getString(0));

                                    mOffer.setOffer_images(imgs);
                                }
                                // -1 marks a missing coordinate
                                if (JsonUtils.contains(response.getJSONObject("result"), "offer_ltitude"))
                                    mOffer.setOffer_lat(response.getJSONObject("result").getString("offer_ltitude").trim().isEmpty() ? -1 : response.getJSONObject("result").getDouble("offer_ltitude"));

                                if (JsonUtils.contains(response.getJSONObject("result"), "offer_longitude"))
                                    mOffer.setOffer_lng(response.getJSONObject("result").getString("offer_longitude").trim().isEmpty() ? -1 : response.getJSONObject("result").getDouble("offer_longitude"));


                                // Runs only after the photo list and coordinates are patched in,
                                // because initSlider and setUpMap read them.
                                fillData();
                            }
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
            // The token tells the server who asks, so it can hand back the conversation_id that
            // chat() opens.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + PrefsUtils.getToken(OfferDetailsActivity.this));
                params.put("lang", PrefsUtils.getLang(OfferDetailsActivity.this));
                return params;
            }
        };

        // Adding request to request queue
        MyRequestQueue.getInstance(OfferDetailsActivity.this).addToRequestQueue(req);

    }

    /**
     * Writes every text field from mOffer, then decides contact and chat visibility, appends
     * comments, builds the slider when there is media, and starts the map. It is reached only from
     * a successful details response.
     */
    private void fillData() {
        if (mOffer != null) {
            tvTitle.setText(mOffer.getOffer_title().trim());
            tvOwner.setText(mOffer.getOffer_user_fullname().trim());
            tvType.setText(mOffer.getOffer_type());
            tvCode.setText(mOffer.getOffer_id() + "");
            tvDateType.setText(mOffer.getOffer_dates_type());
            tvRate.setText(mOffer.getOffer_strain());
            tvOrigin.setText(mOffer.getOffer_age());
            tvInfo.setText(mOffer.getOffer_details());
            tvCarStatus.setText(mOffer.getCar_status());
            tvCity.setText(mOffer.getCity());
            tvUserEmail.setText(mOffer.getOffer_user_email());
            tvUserPhone.setText(mOffer.getOffer_user_phone_number());
            tvComWay.setText(mOffer.getOffer_user_com_way());

            if (mOffer.getOffer_date() != null)
                tvDate.setText(sdf.format(mOffer.getOffer_date()));

        // show_number arrives as text. Null, empty, "false" or "0" hide the contact details. The
        // contact block turns INVISIBLE and keeps its space, while the contact-way block turns
        // GONE and collapses.
        if (mOffer.getShow_number() == null || mOffer.getShow_number().isEmpty() || mOffer.getShow_number().equalsIgnoreCase("false") || mOffer.getShow_number().equalsIgnoreCase("0")) {
            lContact.setVisibility(View.INVISIBLE);
            lContactWay.setVisibility(View.GONE);
        } else {
            lContact.setVisibility(View.VISIBLE);
            lContactWay.setVisibility(View.VISIBLE);
        }

        // Chat is hidden for null, empty or "false". Unlike show_number, a value of "0" leaves the
        // chat button showing.
        if (mOffer.getShow_chat() == null || mOffer.getShow_chat().isEmpty() || mOffer.getShow_chat().equalsIgnoreCase("false")) {
            fabChat.hide();
        } else
            fabChat.show();

        // Comments are appended in the order the server lists them. Comments added later by the
        // user go to index 0 instead, so the newest appears on top.
        if (mOffer.getOffer_comments() != null && mOffer.getOffer_comments().getComments() != null) {
            int nComs = mOffer.getOffer_comments().getComments().size();
            for (int i = 0; i < nComs; i++) {
                lComments.addView(getCommentItem(mOffer.getOffer_comments().getComments().get(i)));
            }
        }

            // The slider is built only for at least one image URL or a video link starting with
            // "http"; otherwise it is never set up and mDemoSlider stays null.
            if ((mOffer.getOffer_images() != null && mOffer.getOffer_images().size() > 0) || (mOffer.getOffer_video() != null && mOffer.getOffer_video().startsWith("http")))
                initSlider();

            // Called after the data is filled so that setUpMap, which may run later on the map
            // callback, reads the server coordinates.
            setUpMapIfNeeded();
        }
    }

    /**
     * Inflates against lComments with attachToRoot false, so the row gets that parent's layout
     * params but the caller decides where to add it. fillData appends it; a new comment inserts it
     * at the top.
     */
    private View getCommentItem(CommentClass cc) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.comment_item, lComments, false);
        final LinearLayout rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
        final TextView tvName = (TextView) view.findViewById(R.id.nameTextView);
        final TextView tvComment = (TextView) view.findViewById(R.id.commentTextView);

        tvName.setText(cc.getComment_user_fullname());
        tvComment.setText(cc.getComment_text());

        return view;
    }

    /**
     * Builds one slide for the video, if it starts with "http", plus one per image. Images are
     * keyed by their index as a string ("0", "1", …) so a tap can recover the index. The video
     * slide shows a local drawable rather than a frame from the video.
     */
    private void initSlider() {
        mDemoSlider = (SliderLayout) findViewById(R.id.slider);
        HashMap<String, Integer> videoFileMaps = new HashMap<>();
        HashMap<String, String> url_maps = new HashMap<String, String>();
        if (mOffer.getOffer_video() != null && mOffer.getOffer_video().startsWith("http"))
            videoFileMaps.put("", R.drawable.video_bg);
        for (int i = 0; mOffer.getOffer_images() != null && i < mOffer.getOffer_images().size(); i++)
            url_maps.put("" + i, mOffer.getOffer_images().get(i));

        // At most one video slide exists, since its map has a single fixed key; tapping it hands
        // the link to playVideo.
        for (String name : videoFileMaps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(OfferDetailsActivity.this);
            textSliderView
                    .image(videoFileMaps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);

            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", name);
            textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    playVideo(mOffer.getOffer_video());
                }
            });

            mDemoSlider.addSlider(textSliderView);
        }

        // HashMap iteration order is not the list order, so slides may appear shuffled. Because
        // each key is parsed back to its list index, SELECTED still points at the right image:
        // with three images, tapping the slide keyed "2" opens the viewer at index 2.
        for (String name : url_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(OfferDetailsActivity.this);
            textSliderView
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);

            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", name);
            textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    Intent i = new Intent(OfferDetailsActivity.this, ImageViewerPagerActivity.class);
                    i.putExtra("IMAGES_URLS", mOffer.getOffer_images());
                    i.putExtra("SELECTED", Integer.valueOf(name));
                    startActivity(i);
                }
            });

            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // A very long interval between automatic slide changes, so the pager rarely moves by
        // itself.
        mDemoSlider.setDuration(100000);
        // The video counts as one slide plus the number of images. For example, no video and one
        // image gives 1, as does a video with an empty image list. Either way cycling stops and a
        // no-op transformer replaces the default animation.
        int total = (mOffer.getOffer_video() != null && mOffer.getOffer_video().startsWith("http") ? 1 : 0) + mOffer.getOffer_images().size();
        if (total == 1) {
            mDemoSlider.stopAutoCycle();
            mDemoSlider.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {
                }
            });
        }
    }

    /**
     * mDemoSlider is still null when the offer had no media or the details never loaded, hence the
     * check before stopping its auto-cycle.
     */
    @Override
    protected void onStop() {
        if (mDemoSlider != null)
            mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    public void playVideo(String link) {
        Intent video = new Intent(Intent.ACTION_VIEW);
        video.setDataAndType(Uri.parse(link), "video/*");
        startActivity(Intent.createChooser(video, "Complete action using"));

    }

    /**
     * mMap stays null until the async callback fires, so a second call before or after that point
     * asks the fragment again only while no map is held. The layout must contain a
     * SupportMapFragment with id map for the cast to hold.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            mMap = googleMap;
                            if (mMap != null) {
                                setUpMap();
                            }
                        }
                    });
        }
    }

    /**
     * -1 in either coordinate means no location, and then the map is left at its default view.
     * Otherwise the camera jumps, unanimated, to a wide zoom of 4 on the point and drops a marker
     * there.
     */
    private void setUpMap() {
        if (mOffer.getOffer_lat() != -1.0 && mOffer.getOffer_lng() != -1.0) {
            CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(mOffer.getOffer_lat(), mOffer.getOffer_lng()), 4.0f);
            mMap.moveCamera(yourLocation);
            MarkerOptions mp = new MarkerOptions()
                    .position(new LatLng(mOffer.getOffer_lat(), mOffer.getOffer_lng()));

            mMap.addMarker(mp);
        }
    }

    /**
     * POSTs the text as {"comment_text": ...} with the offer id in the URL. The server's "result"
     * message is toasted whatever the status. Only a "success" status clears the box and inserts
     * the comment locally, using the logged-in user's name rather than reloading the list.
     */
    public void createAddCommentRequest(final String comment) {

        String url = AppZone.BASE_URL + "api/Offer/AddCommentOffer?offer_id=" + offerID;
        Log.d(getClass().getSimpleName(), "URL : " + url);
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "");
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("comment_text", comment);
            Log.d(getClass().getSimpleName(), "URL PARAMS : " + jsonBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.d(getClass().getSimpleName(), "Response : " + response.toString());
                        try {
                            // Read before the status check, so a response without "result" throws,
                            // and the comment is neither cleared nor added even if it was saved.
                            String result = response.getString("result");
                            Toast.makeText(OfferDetailsActivity.this, result, Toast.LENGTH_SHORT).show();

                            if (response.getString("status").equalsIgnoreCase("success")) {
                                txtComment.setText("");
                                CommentClass cc = new CommentClass();
                                cc.setComment_user_fullname(AppZone.mCurrentUser.getUser_fullname());
                                cc.setComment_text(comment);
                                lComments.addView(getCommentItem(cc), 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        Log.d(getClass().getSimpleName(), "Error : " + error.toString());
                        // On an HTTP error the body is decoded as UTF-8 and parsed as JSON. If it
                        // has a "result" field, that message is shown; a non-JSON body lands in
                        // the catch and nothing is shown.
                        String json = null;

                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            try {
                                json = new String(response.data, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if (json != null) {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(json);

                                if (JsonUtils.contains(obj, "result")) {
                                    Log.d("TAG", "Result: " + obj.getString("result"));
                                    Toast.makeText(OfferDetailsActivity.this, obj.getString("result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }) {
            // Builds a fresh header map on each call, so a token or language changed in
            // preferences is picked up by the next request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Like the details GET, this request sends the stored bearer token and the
                // language preference as headers.
                params.put("Authorization", "Bearer " + PrefsUtils.getToken(OfferDetailsActivity.this));
                params.put("lang", PrefsUtils.getLang(OfferDetailsActivity.this));

                Log.d(" LOGIN ", " header lang: " + params.get("lang"));

                return params;
            }
        };
        MyRequestQueue.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Its public void (View) signature fits a layout click handler. It passes the offer owner's
     * full name under both "FULLNAME" and "TO_USER_NAME", together with the conversation and owner
     * ids read from the current mOffer.
     */
    public void chat(View view) {
        startActivity(new Intent(this, ChatActivity.class)
                .putExtra("CONV_ID", mOffer.getConversation_id())
                .putExtra("FULLNAME", mOffer.getOffer_user_fullname())
                .putExtra("TO_USER_ID", mOffer.getOffer_user_Id())
                .putExtra("TO_USER_NAME", mOffer.getOffer_user_fullname()));
    }

    /**
     * Goes through onBackPressed so a back control in the layout acts the same as the system back
     * key.
     */
    @Override
    public void back(View view) {
        onBackPressed();
    }
}
