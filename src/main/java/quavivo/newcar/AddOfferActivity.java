/*
 * Runs the screen where a user composes a car offer and posts it to the server. The user fills
 * text fields and picks a year, model, sub-category, status and city from list dialogs; the model,
 * status and city lists are fetched from the server on the first tap and then cached. Images come
 * from a multi-select picker, a video comes from the system chooser, and the location comes from a
 * place-picker screen that opens when the map is tapped. The dialog callbacks and onActivityResult
 * store the choices in fields, and createAddRequest reads them all when Add is confirmed. A
 * successful post closes the screen.
 */
package quavivo.newcar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.asksira.bsimagepicker.BSImagePicker;
import com.bumptech.glide.Glide;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quavivo.newcar.Utils.FileUtils;
import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.Utils.Uploader;
import quavivo.newcar.models.CarStatusClass;
import quavivo.newcar.models.CityClass;
import quavivo.newcar.models.VehicleModelClass;
import quavivo.newcar.myplacepicker.MyPlacePickerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOfferActivity extends MyDefaultsActivity implements BSImagePicker.OnMultiImageSelectedListener, BSImagePicker.ImageLoaderDelegate {

    /**
     * Request codes tell onActivityResult which launched screen is returning, so each must differ
     * from the others; the permission code further down is delivered to onRequestPermissionsResult
     * instead.
     */
    private final static int PLACE_PICKER_REQUEST = 1;
    private static final int GALLERY_PICKER = 2;
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 3;
    LatLng mLatLng;
    /**
     * Stays null until getMapAsync delivers the map. The place picker is only launched from the
     * map click listener, which is registered after this is set, so onActivityResult can use it
     * for PLACE_PICKER_REQUEST.
     */
    GoogleMap mMap;

    Button btnAdd;
    /**
     * The map is delivered asynchronously, so setUpMap runs only from the callback and only once a
     * map has actually arrived; the null check keeps a second call from requesting it again.
     */
    private void setUpMapIfNeeded() {
        if(mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    if(mMap !=null)
                        setUpMap();
                }
            });
        }
    }

    /**
     * Tapping anywhere on the map opens the picker screen instead of placing a marker directly.
     * The chosen coordinates come back through onActivityResult as LAT and LNG extras, and the
     * marker is drawn there.
     */
    private void setUpMap() {
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                startActivityForResult(new Intent(AddOfferActivity.this,MyPlacePickerActivity.class), PLACE_PICKER_REQUEST);
            }
        });
    }
    /**
     * Put into the query string of the video upload URL in uploadVideo, so the upload is tied to
     * an offer id.
     */
    int mOfferID = -1;
    private Place place;
    /**
     * Set only when the place picker returns RESULT_OK; checkFields refuses to submit while it is
     * still null.
     */
    private LatLng mSelectedLatLng;
    /**
     * Text of the toast shown after the background video upload finishes.
     */
    String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before any of the findViewById lookups below, or they
        // would return null.
        setContentView(R.layout.activity_add_offer);

        // The typeface is loaded from the assets "fonts/" folder under a file name kept in string
        // resources, then applied to the radio buttons and check boxes, which do not take it from
        // the layout.
        font = Typeface.createFromAsset(getAssets(), "fonts/"+getString(R.string.font_name));

        rgOfferType = (RadioGroup) findViewById(R.id.offerTypeRadioGroup);
        rbSale = (RadioButton) findViewById(R.id.saleRadioButton);
        rbOrder = (RadioButton) findViewById(R.id.orderRadioButton);
        rbSale.setTypeface(font);
        rbOrder.setTypeface(font);

        txtTitle = (EditText) findViewById(R.id.titleEditText);
        txtType = (EditText) findViewById(R.id.typeEditText);
        txtAge = (TextView) findViewById(R.id.ageEditText);
        txtColor = (TextView) findViewById(R.id.colorEditText);
        txtStrain = (TextView) findViewById(R.id.strainEditText);
        txtStatus = (TextView) findViewById(R.id.statusEditText);
        txtCity = (TextView) findViewById(R.id.cityEditText);
        txtQuantitiy = (EditText) findViewById(R.id.quantityEditText);
        txtPrice = (EditText) findViewById(R.id.priceEditText);
        txtInfo = (EditText) findViewById(R.id.infoEditText);

        // On the first tap there is no cached list, so createGetModels fetches it and opens the
        // dialog itself on success. Later taps reuse the cached list without another request.
        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(models!=null&&models.size()>0)
                    showTheModelsDialog();
                else
                    createGetModels();
            }
        });
        // The list is rebuilt on every tap, so it always ends at the current calendar year when
        // the dialog opens.
        txtAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateYears();
                showTheYearsDialog();

            }
        });
        // Sub-categories come from the chosen model, so this dialog needs a model to be picked
        // first; otherwise only a hint toast is shown.
        txtStrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedModel!=null)
                    showTheSubModelsDialog(mSelectedModel);
                else
                    Toast.makeText(AddOfferActivity.this,getString(R.string.pick_type_first),Toast.LENGTH_SHORT).show();
            }
        });
        // Same lazy pattern as the model field: fetch once through createGetStatus, then reuse the
        // cached list.
        txtStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(status!=null&&status.size()>0)
                    showTheStatusDialog();
                else
                    createGetStatus();
            }
        });
        // Same lazy pattern again, this time for cities through createGetCities.
        txtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cities!=null&&cities.size()>0)
                    showTheCitiesDialog();
                else
                    createGetCities();
            }
        });

        ibtnPick = (ImageButton) findViewById(R.id.pickImageButton);
        ibtnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickGalleryImage();
            }
        });
        // images holds the file paths of picked images, and imagesBm holds the decoded bitmaps
        // that are actually uploaded; each thumbnail's remove button takes its entries out of
        // both.
        lImages = (LinearLayout) findViewById(R.id.imagesLayout);
        images = new ArrayList<>();
        imagesBm = new ArrayList<>();

        ibtnPickVideo = (ImageButton) findViewById(R.id.pickVideoButton);
        ibtnPickVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideo();
            }
        });
        lVideo = (LinearLayout) findViewById(R.id.videoLayout);

        chkShowChat = (AppCompatCheckBox) findViewById(R.id.showChatCheckBox);
        chkShowNumber = (AppCompatCheckBox) findViewById(R.id.showNumberCheckBox);

        txtContactNumber = (EditText) findViewById(R.id.numberEditText);
        // Pre-fills the contact number from the signed-in user when there is one; the user can
        // still edit it.
        if(AppZone.mCurrentUser!=null)
            txtContactNumber.setText(AppZone.mCurrentUser.getUser_phone_number());
        chkShowChat.setTypeface(font);
        chkShowNumber.setTypeface(font);

        // The number field is shown only while "show number" is checked; before the first change
        // its visibility comes from the layout.
        chkShowNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked)
                    txtContactNumber.setVisibility(View.VISIBLE);
                else
                    txtContactNumber.setVisibility(View.GONE);
            }
        });

        btnAdd = (Button) findViewById(R.id.addButton);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkFields shows its own toast when it fails, so nothing else happens here. The
                // offer is sent only after the user confirms with the yes button; the no button
                // just closes the dialog.
                if(checkFields())
                    new AlertDialog.Builder(AddOfferActivity.this)
                            .setMessage(getString(R.string.promise))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The offer type sent is the visible label of the checked
                                    // radio button, not an id. The user id falls back to an empty
                                    // string when nobody is signed in.
                                    createAddRequest(
                                            txtTitle.getText().toString(),
                                    ((RadioButton) findViewById(rgOfferType.getCheckedRadioButtonId())).getText().toString(),
                                            txtType.getText().toString(),
                                            txtAge.getText().toString(),
                                            txtColor.getText().toString(),
                                            txtStrain.getText().toString(),
                                            txtQuantitiy.getText().toString(),
                                            txtPrice.getText().toString(),
                                            txtInfo.getText().toString(),
                                            AppZone.mCurrentUser != null ? AppZone.mCurrentUser.getUser_id() : "");
                                }
                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) { }
                    }).setTitle(getString(R.string.app_name)).create().show();

            }
        });

        // Map setup is started only after all views are bound, so the map callback can safely
        // register its click listener.
        setUpMapIfNeeded();

    }
    /**
     * Server lists cached after their first fetch. The selected objects below are set by the
     * dialog callbacks and read later by createAddRequest.
     */
    ArrayList<VehicleModelClass> models;
    ArrayList<CarStatusClass> status;
    ArrayList<CityClass> cities;
    VehicleModelClass mSelectedModel;
    CarStatusClass mSelectedStatus;
    String mSelectedSubModel;
    CityClass mSelectedCity;
    TextView txtColor,txtStrain,txtStatus,txtCity,txtAge;
    EditText txtTitle,txtType, txtQuantitiy,txtPrice,txtInfo,txtContactNumber;

    RadioButton rbSale, rbOrder;
    AppCompatCheckBox chkShowChat, chkShowNumber;

    ArrayList<String> years;

    /**
     * Builds the year strings from newest to oldest, from the current year down to 1995 inclusive,
     * giving current_year - 1994 entries. The list instance is reused and cleared first, so
     * repeated taps do not stack duplicates.
     */
    private void generateYears() {

        int start_year = 1995;
        int current_year = 1995;
        Calendar rightNow = Calendar.getInstance();
        current_year = rightNow.get(Calendar.YEAR);
        if(years==null)
            years = new ArrayList<>();
        else
            years.clear();
        // Counting down puts the newest year at the top of the dialog.
        for(int i = current_year;i>=start_year;i--){
            years.add(i+"");
        }
    }

    ImageButton ibtnPick, ibtnPickVideo;
    LinearLayout lImages, lVideo;
    ArrayList<String> images;
    ArrayList<Bitmap> imagesBm;
    Typeface font;
    RadioGroup rgOfferType;
    String mSelectedYear;

    /**
     * The chosen year is shown in the age field; that field's text, not mSelectedYear, is what
     * checkFields tests and createAddRequest sends as offer_age.
     */
    private void showTheYearsDialog() {

        new MaterialDialog.Builder(this)
                .items(years)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        mSelectedYear = years.get(which);
                        txtAge.setText(mSelectedYear);
                    }
                })
                .show();
    }

    /**
     * The chosen model's category is written into the color field. The sub-category is cleared
     * because it belongs to the previous model, so checkFields forces the user to pick a new one.
     */
    private void showTheModelsDialog() {

        new MaterialDialog.Builder(this)
                .items(models)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        mSelectedModel = models.get(which);
                        txtColor.setText(mSelectedModel.getCategory());
                        mSelectedSubModel = null;
                        txtStrain.setText("");
                    }
                })
                .show();
    }

    /**
     * Items are read from mSelectedModel's sub-category list; the strain field's listener opens
     * this only when mSelectedModel is non-null.
     */
    private void showTheSubModelsDialog(VehicleModelClass model) {

        new MaterialDialog.Builder(this)
                .items(mSelectedModel.getSub_category())
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        mSelectedSubModel = mSelectedModel.getSub_category().get(which);
                        txtStrain.setText(mSelectedSubModel);
                    }
                })
                .show();
    }

    /**
     * The status text is shown in the field, while the status id is what createAddRequest sends as
     * car_status.
     */
    private void showTheStatusDialog() {

        new MaterialDialog.Builder(this)
                .items(status)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        mSelectedStatus = status.get(which);
                        txtStatus.setText(mSelectedStatus.getStatus_Text());
                    }
                })
                .show();
    }

    /**
     * The city text is shown in the field, while the city id is what createAddRequest sends as
     * city.
     */
    private void showTheCitiesDialog() {

        new MaterialDialog.Builder(this)
                .items(cities)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        mSelectedCity = cities.get(which);
                        txtCity.setText(mSelectedCity.getCity_Text());
                    }
                })
                .show();
    }

    /**
     * Opens a multi-select picker that accepts 1 to 5 images each time it is shown. Each pick adds
     * to the images already chosen through onMultiImageSelected, and the picker loads its
     * thumbnails through loadImage. The builder is given the app's file provider authority.
     */
    private void pickGalleryImage() {

        BSImagePicker multiSelectionPicker = new BSImagePicker.Builder("quavivo.newcar.fileprovider")
                .isMultiSelect()
                .setMinimumMultiSelectCount(1)
                .setMaximumMultiSelectCount(5)
                .setMultiSelectBarBgColor(android.R.color.white)
                .setMultiSelectTextColor(R.color.primary_text)
                .setMultiSelectDoneTextColor(R.color.colorAccent)
                .setOverSelectTextColor(R.color.error_text)
                .disableOverSelectionMessage()
                .build();
        multiSelectionPicker.show(getSupportFragmentManager(), "picker");
    }

    /**
     * Without read-storage permission it asks for read and write access and returns without
     * opening the chooser, so the user opens it with a later tap once access is granted.
     */
    private void pickVideo() {
        int hasReadStoragePermission = ContextCompat.checkSelfPermission(AddOfferActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AddOfferActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }else{

            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // 1024 * 1024 * 25 = 26,214,400 bytes, passed as a size-limit extra to whichever app
            // handles the pick.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 25);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
        }
    }

    /**
     * Decodes the whole file into a bitmap, shows it, and appends it to imagesBm, the list that
     * gets uploaded. The remove button takes out the view, the path and this item's bitmap object
     * together, so the displayed thumbnails and the upload list stay in step.
     */
    private View getImageItem(final String filePath){

        final View view = LayoutInflater.from(this).inflate(R.layout.offer_image_item, lImages, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        final Bitmap bm = BitmapFactory.decodeFile(filePath);

        imageView.setImageBitmap(bm);
        imagesBm.add(bm);

        ImageButton btnRemove = (ImageButton) view.findViewById(R.id.removeImageButton);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lImages.removeView(view);
                images.remove(filePath);
                imagesBm.remove(bm);
                Log.d(AppZone.TAG, "images : " + images.size() + " "+images.toString());
            }
        });
         return view;
    }

    /**
     * Variant for an already decoded bitmap: only imagesBm is updated, because there is no path to
     * track.
     */
    private View getImageItem(final Bitmap bm){

        final View view = LayoutInflater.from(this).inflate(R.layout.offer_image_item, lImages, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        imageView.setImageBitmap(bm);
        imagesBm.add(bm);

        ImageButton btnRemove = (ImageButton) view.findViewById(R.id.removeImageButton);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lImages.removeView(view);
                imagesBm.remove(bm);
            }
        });
         return view;
    }

    /**
     * Shows a mini thumbnail generated from the video file. After a removal, if only one child
     * remains in the video layout, the pick button appears again and the selected video is
     * cleared, so createAddRequest sends an empty offer_video.
     */
    private View getVideoItem(final String filePath){

        final View view = LayoutInflater.from(this).inflate(R.layout.offer_image_item, lVideo, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,MediaStore.Video.Thumbnails.MINI_KIND);
        imageView.setImageBitmap(bitmap);

        ImageButton btnRemove = (ImageButton) view.findViewById(R.id.removeImageButton);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lVideo.removeView(view);
                if(lVideo.getChildCount()==1){
                    ibtnPickVideo.setVisibility(View.VISIBLE);
                    selectedVideo = null;
                    selectdVideoPath = null;
                }
            } 
        });
        return view;
    }

    /**
     * Resolves a content URI to a file path by reading the DATA column of the first row; it
     * returns null when the query yields no cursor. managedQuery ties the cursor to this
     * activity's lifecycle.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if(cursor!=null)
        {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        else
            return null;
    }

    /**
     * Requires title, info, age, color and strain to be non-empty, plus a picked location. Type,
     * quantity, price, status and city are not checked and are sent as whatever they hold,
     * including empty strings.
     */
    private boolean checkFields(){

        if(txtTitle.getText().toString().isEmpty()
                ||
                txtInfo.getText().toString().isEmpty()
                ||
                txtAge.getText().toString().isEmpty()
                ||
                txtColor.getText().toString().isEmpty()
                ||
                txtStrain.getText().toString().isEmpty()
                ){
            Toast.makeText(this,getString(R.string.enter_all_required_fields),Toast.LENGTH_SHORT).show();
            return false;
        }
        if(mSelectedLatLng==null) {
            Toast.makeText(this, getString(R.string.pick_location), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Shows a progress dialog, then sends an authorised GET. When "status" equals "success"
     * (ignoring case), it parses the "result" text with Gson into the model list and opens the
     * dialog. Any other status just dismisses the progress dialog without a message.
     */
    public void createGetModels(){

        final ProgressDialog pd = ProgressDialog.show(AddOfferActivity.this, getString(R.string.app_name), "");
        String  URL = AppZone.BASE_URL+"api/Offer/GetCategory";
        Log.d("URL", URL);

        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,URL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.d("RESPONSE", response.toString());

                        Gson gson = new Gson();

                        try {
                            if(response.getString("status").equalsIgnoreCase("success"))
                            {
                                // getString returns the result array as JSON text, and Gson turns
                                // that into the typed list through the TypeToken.
                                models = gson.fromJson(response.getString("result"), new TypeToken<ArrayList<VehicleModelClass>>(){}.getType());
                                showTheModelsDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                String json;

                // When the server sent a body, it is decoded as UTF-8 and its error_description,
                // if any, is shown as a toast. Failures with no response body only dismiss the
                // progress dialog.
                NetworkResponse response = error.networkResponse;
                if(response != null && response.data.length > 0){
                    try {
                        json = new String(response.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        json = null;
                    }
                    if(json != null) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (JsonUtils.contains(jo, "error_description")) {
                                Log.d(AppZone.TAG, "Result: " + jo.getString("error_description"));
                                Toast.makeText(AddOfferActivity.this, jo.getString("error_description"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        ){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String,String>();
                // Volley calls getHeaders when the request is sent, so the stored token and
                // language are read at that moment. Only the header names are logged, not their
                // values.
                headers.put("Authorization", "Bearer "+ PrefsUtils.getToken(AddOfferActivity.this));
                headers.put("lang", PrefsUtils.getLang(AddOfferActivity.this));
                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };

        MyRequestQueue.getInstance(AddOfferActivity.this).addToRequestQueue(jsonRequest);
    }

    /**
     * Same request flow as createGetModels, but for car statuses. An error only dismisses the
     * progress dialog and shows no message.
     */
    public void createGetStatus(){

        final ProgressDialog pd = ProgressDialog.show(AddOfferActivity.this, getString(R.string.app_name), "");
        String  URL = AppZone.BASE_URL+"api/Offer/GetCarStatuses";
        Log.d("URL", URL);

        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,URL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.d("RESPONSE", response.toString());

                        Gson gson = new Gson();

                        try {
                            if(response.getString("status").equalsIgnoreCase("success"))
                            {
                                status = gson.fromJson(response.getString("result"), new TypeToken<ArrayList<CarStatusClass>>(){}.getType());
                                showTheStatusDialog();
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
        }

        ){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String,String>();
                headers.put("Authorization", "Bearer "+ PrefsUtils.getToken(AddOfferActivity.this));
                headers.put("lang", PrefsUtils.getLang(AddOfferActivity.this));
                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };

        MyRequestQueue.getInstance(AddOfferActivity.this).addToRequestQueue(jsonRequest);

    }

    /**
     * Same request flow again for cities; errors only dismiss the progress dialog.
     */
    public void createGetCities(){

        final ProgressDialog pd = ProgressDialog.show(AddOfferActivity.this, getString(R.string.app_name), "");
        String  URL = AppZone.BASE_URL+"api/Offer/GetCities";
        Log.d("URL", URL);

        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,URL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.d("RESPONSE", response.toString());

                        Gson gson = new Gson();

                        try {
                            if(response.getString("status").equalsIgnoreCase("success"))
                            {
                                cities = gson.fromJson(response.getString("result"), new TypeToken<ArrayList<CityClass>>(){}.getType());
                                showTheCitiesDialog();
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
        }

        ){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String,String>();
                headers.put("Authorization", "Bearer "+ PrefsUtils.getToken(AddOfferActivity.this));
                headers.put("lang", PrefsUtils.getLang(AddOfferActivity.this));
                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };

        MyRequestQueue.getInstance(AddOfferActivity.this).addToRequestQueue(jsonRequest);

    }

    /**
     * Builds one JSON body from the arguments, the selected status, city and location, the check
     * boxes, every bitmap in imagesBm and the optional video. It POSTs the body with the same auth
     * headers and finishes the activity when the server reports success.
     */
    public void createAddRequest(String title, String offerType, String type, String age, String color, String strain, String quantity, String price, String details, String userId){

        final ProgressDialog pd = ProgressDialog.show(AddOfferActivity.this, getString(R.string.app_name), "");
        String  URL = AppZone.BASE_URL+"api/Offer/AddOffer";
        Log.d(AppZone.TAG, "URL : "+URL);

        JSONObject params = new JSONObject();
        try {
            params.put("offer_title",title);
            params.put("offer_type", offerType);
            params.put("offer_dates_type",type);
            params.put("offer_age",age);
            params.put("offer_color",color);
            params.put("offer_strain",strain);
            params.put("offer_quantity",quantity);
            // Optional selections are sent as their ids, or as empty strings when nothing was
            // picked.
            params.put("car_status",mSelectedStatus!=null ? mSelectedStatus.getStatus_Id() : "");
            params.put("city",mSelectedCity!=null ? mSelectedCity.getCity_Id() : "");
            params.put("offer_price",price);
            params.put("offer_details",details);
            // Latitude and longitude go in as JSON numbers when a location is set, or as empty
            // strings otherwise.
            params.put("offer_ltitude",mSelectedLatLng!=null ? mSelectedLatLng.latitude : "");
            params.put("offer_longitude",mSelectedLatLng!=null ? mSelectedLatLng.longitude : "");
            params.put("offer_userId",userId);
            params.put("show_chat",chkShowChat.isChecked());
            params.put("show_number",chkShowNumber.isChecked());
            params.put("contact_number",txtContactNumber.getText().toString());

            JSONArray imagesArray = new JSONArray();

            // photo_id follows imagesBm order, which is the order the images were added.
            // Thumbnails are inserted at index 0, so the screen shows them in reverse: after
            // picking A and then B, B is displayed first, but A is sent as photo 0.
            for(int i = 0;i<imagesBm.size();i++){
                JSONObject imageObject = new JSONObject();
                imageObject.put("photo_id",i);
                // Every bitmap is compressed again as JPEG at quality 100 and embedded inline, so
                // the request body grows with each image.
                String encoded_code = encodeToBase64(imagesBm.get(i), Bitmap.CompressFormat.JPEG, 100);
                imageObject.put("photo_code", encoded_code);
                Log.d(AppZone.TAG, "photo code "+i+" : "+encoded_code);

                imagesArray.put(imageObject);
            }

            params.put("offer_photos",imagesArray);

            // The whole video file is embedded in the body as the text returned by
            // FileUtils.encodeToBase64; with no video selected, an empty string is sent.
            if(selectedVideo!=null)
                params.put("offer_video",FileUtils.encodeToBase64(selectedVideo));
            else
                params.put("offer_video","");

            Log.d(AppZone.TAG, "PARAMS : "+ params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,URL,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.d(AppZone.TAG, "RESPONSE : "+response.toString());
                        try {
                            // The server's result text is shown whether or not the post succeeded;
                            // only a "success" status closes the screen.
                            Toast.makeText(AddOfferActivity.this,response.getString("result"),Toast.LENGTH_SHORT).show();
                            if(response.getString("status").equalsIgnoreCase("success"))
                            {
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error-body handling as createGetModels: if the body has an
                // error_description, it is shown as a toast.
                pd.dismiss();
                String json;

                NetworkResponse response = error.networkResponse;
                if(response != null && response.data.length > 0){
                    try {
                        json = new String(response.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        json = null;
                    }
                    if(json != null) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            if (JsonUtils.contains(jo, "error_description")) {
                                Log.d(AppZone.TAG, "Result: " + jo.getString("error_description"));
                                Toast.makeText(AddOfferActivity.this, jo.getString("error_description"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        ){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String,String>();
                headers.put("Authorization", "Bearer "+ PrefsUtils.getToken(AddOfferActivity.this));
                headers.put("lang", PrefsUtils.getLang(AddOfferActivity.this));
                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };

        MyRequestQueue.getInstance(AddOfferActivity.this).addToRequestQueue(jsonRequest);

    }

    /**
     * Compresses the bitmap into memory and Base64-encodes the bytes. NO_WRAP keeps line breaks
     * out of the string, so it can be embedded as one JSON value.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Kept separate from the activity request codes because permission answers arrive in
     * onRequestPermissionsResult.
     */
    private final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1000;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Permission answers for the storage request from pickVideo arrive here; this method
        // launches nothing, so the video chooser opens only when the user taps again.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0) {
                    int permissionResult = grantResults[0];
                }
                break;

            default:

                break;
        }
    }

    /**
     * Forwards the layout's back action to the normal back handling, which closes this screen.
     */
    @Override
    public void back(View view) {
        onBackPressed();
    }

    /**
     * Same fetch-or-show logic as the color field's listener; its public (View) signature is the
     * form an android:onClick handler needs.
     */
    public void pickModel(View view) {

        if(models!=null&&models.size()>0)
            showTheModelsDialog();
        else
            createGetModels();
    }

    /**
     * Uploads the file at selectdVideoPath on a background thread to the addvideo endpoint for
     * mOfferID. A progress dialog that cannot be cancelled is shown meanwhile. When the upload
     * finishes, msg is shown as a toast and the screen closes.
     */
    private void uploadVideo() {

        class UploadVideo extends AsyncTask<Void, Void, String> {
            ProgressDialog uploading;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                uploading = ProgressDialog.show(AddOfferActivity.this,getString(R.string.app_name),"",false,false);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                uploading.dismiss();
                Toast.makeText(AddOfferActivity.this, msg, Toast.LENGTH_SHORT).show();
                finish();

            }

            @Override
            protected String doInBackground(Void... params) {

                Uploader u = new Uploader();

                return u.upLoad2Server(selectdVideoPath, AppZone.BASE_URL+"api/Offer/addvideo?offer_id="+mOfferID);
            }
        }

        UploadVideo uv = new UploadVideo();
        uv.execute();
    }

    /**
     * Set together in onActivityResult and cleared together when the video thumbnail is removed;
     * createAddRequest checks selectedVideo.
     */
    private String selectdVideoPath;
    private File selectedVideo;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are handled; a cancelled pick leaves every earlier selection
        // unchanged.
        if(resultCode==RESULT_OK){
            if (requestCode == PLACE_PICKER_REQUEST){
                // The place picker returns the coordinates as double extras named LAT and LNG.
                mSelectedLatLng = new LatLng(data.getExtras().getDouble("LAT"), data.getExtras().getDouble("LNG"));
                // Clearing first removes the previous marker, so only the latest chosen location
                // is marked.
                mMap.clear();
                // Centres on the chosen point at zoom 14, with no tilt and no bearing.
                CameraPosition cameraPosition = new CameraPosition(mSelectedLatLng, 14, 0, 0);
                mMap.addMarker(new MarkerOptions().position(mSelectedLatLng));
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            // Handles a single gallery URI in the same way as one entry from onMultiImageSelected.
            if(requestCode == GALLERY_PICKER&&data.getData() != null) {
                String str = AppZone.getPath(this, data.getData());
                images.add(str);
                // Index 0 puts the newest image first in the row.
                lImages.addView(getImageItem(str),0);
            }
            if(requestCode == REQUEST_TAKE_GALLERY_VIDEO){

                Uri selectedImageUri = data.getData();

                // A URI that cannot be resolved to a path leaves no video selected, and the pick
                // button stays visible.
                selectdVideoPath = FileUtils.getPath(AddOfferActivity.this, selectedImageUri);
                selectedVideo = selectdVideoPath != null ? new File(selectdVideoPath) : null;
                if(selectdVideoPath != null) {
                    // Only one video is allowed, so the pick button is hidden until the thumbnail
                    // is removed.
                    ibtnPickVideo.setVisibility(View.GONE);
                    Log.d(AppZone.TAG, "SELECTED VIDEO : "+selectdVideoPath);
                    lVideo.addView(getVideoItem(selectdVideoPath),0);
                }
            }
        }
    }
    /**
     * Each selected URI is resolved to a file path, recorded, and given a thumbnail that also
     * appends its bitmap to the upload list; the picker tag is not used.
     */
    @Override
    public void onMultiImageSelected(List<Uri> uriList, String tag) {

        for (Uri uri:uriList) {

            String str = AppZone.getPath(this, uri);
            images.add(str);
            lImages.addView(getImageItem(str),0);
        }
    }


    /**
     * The picker hands thumbnail loading to Glide, bound to this activity's lifecycle.
     */
    @Override
    public void loadImage(Uri imageUri, ImageView ivImage) {
        Glide.with(this).load(imageUri).into(ivImage);
    }
}
