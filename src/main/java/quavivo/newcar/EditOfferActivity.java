/*
 * Edits an existing car offer: it loads the offer's full record from the server by id, fills a
 * form with it, lets the user change text fields, pick values from server-fed lists, add or remove
 * photos and a video and choose a map location, and then posts the result back. onCreate reads the
 * offer passed in the launching intent, wires every listener and starts createGetFragmentData.
 * When that call succeeds it replaces mOffer, normalises photos and coordinates, and calls
 * fillData, which fills the widgets and only then prepares the map. The category, status and city
 * lists are each fetched on first tap and kept for later taps, while year choices are built
 * locally. Locally picked images live in images and imagesBm and a picked video in selectedVideo;
 * the save request encodes only these with the current selections and location, while server
 * photos and videos are removed through their own delete requests.
 */
package quavivo.newcar;

import android.Manifest;
import android.app.ProgressDialog;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.asksira.bsimagepicker.BSImagePicker;
import com.bumptech.glide.Glide;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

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
import quavivo.newcar.models.OfferClass;
import quavivo.newcar.models.VehicleModelClass;
import quavivo.newcar.myplacepicker.MyPlacePickerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the two BSImagePicker callbacks so the bottom-sheet picker opened by pickGalleryImage
 * returns its chosen URIs to onMultiImageSelected and asks loadImage to draw its thumbnails.
 */
public class EditOfferActivity extends MyDefaultsActivity implements BSImagePicker.OnMultiImageSelectedListener,
        BSImagePicker.ImageLoaderDelegate {

    //region VARIABLES
    int mOfferID = -1;
    /**
     * The offer being edited. It starts as the serialized copy from the launching intent and is
     * replaced by the server copy once createGetFragmentData succeeds; its id keys the detail,
     * edit and delete requests.
     */
    OfferClass mOffer;

    Typeface font;
    RadioGroup rgOfferType;
    RadioButton rbSale, rbOrder;
    EditText txtTitle, txtType;
    TextView txtAge, txtColor, txtStrain;
    EditText txtQuantitiy, txtPrice, txtInfo;
    TextView txtStatus, txtCity;
    /**
     * Category list from GetCategory, stays null until the first tap on txtColor fetches it, then
     * reused for later taps.
     */
    ArrayList<VehicleModelClass> models;
    /**
     * Status list from GetCarStatuses, fetched on the first tap on txtStatus and reused
     * afterwards.
     */
    ArrayList<CarStatusClass> status;
    /**
     * City list from GetCities, fetched on the first tap on txtCity and reused afterwards.
     */
    ArrayList<CityClass> cities;
    AppCompatCheckBox chkShowChat, chkShowNumber;
    EditText txtContactNumber;
    ImageButton ibtnPick;
    ImageButton ibtnPickVideo;
    LinearLayout lImages;
    LinearLayout lVideo;
    /**
     * File paths of images picked in this session; server photos are shown in lImages but never
     * enter this list.
     */
    ArrayList<String> images;
    /**
     * Decoded bitmaps of the locally picked images, filled by getImageItem. Save encodes exactly
     * this list, so a bitmap here means a new photo to upload.
     */
    ArrayList<Bitmap> imagesBm;
    Button btnSave;
    /**
     * Current city; fillData seeds it from the offer so save resends the stored city id unless the
     * user picks another.
     */
    CityClass mSelectedCity;
    /**
     * Current status; seeded from the offer in fillData, replaced when the user picks from the
     * status dialog.
     */
    CarStatusClass mSelectedStatus;
    /**
     * Category picked in this session. fillData does not rebuild it, so until the user picks a
     * category the sub-category dialog is refused.
     */
    VehicleModelClass mSelectedModel;
    /**
     * Sub-category picked from mSelectedModel's list; cleared whenever a new category is chosen.
     */
    String mSelectedSubModel;
    //endregion

    GoogleMap mMap;

    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult; each must
     * differ from the others.
     */
    private static final int PLACE_PICKER_REQUEST = 1;
    private static final int GALLERY_PICKER = 2;
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 3;
    /**
     * Permission request code, matched in onRequestPermissionsResult; it lives apart from the
     * activity-result codes above.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1000;

    /**
     * Year labels for the age dialog, rebuilt by generateYears on each tap.
     */
    ArrayList<String> years;

    /**
     * Coordinates read from the server copy of the offer in fillData.
     */
    LatLng mLatLng;

    private Place place;
    /**
     * Location chosen in the place picker during this session; stays null until then, and save
     * falls back to the offer's stored coordinates while it is null.
     */
    private LatLng mSelectedLatLng;

    /**
     * Path of the locally chosen video, set from the video chooser result and reset when its
     * thumbnail is removed.
     */
    private String selectdVideoPath = null;
    /**
     * Result text from the last successful save response, also shown by the upload task when it
     * finishes.
     */
    private String msg;
    /**
     * File wrapper for the chosen video; save base64-encodes it into offer_video when it is
     * non-null.
     */
    private File selectedVideo;

    /**
     * Year last chosen in the year dialog, mirrored into txtAge.
     */
    String mSelectedYear;

    //region [ LIFE CYCLE ]
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_offer);

        // The launching intent must carry a serialized OfferClass under "OFFER", since only its id
        // is needed before the server copy arrives; without extras getExtras() returns null and
        // this line throws.
        mOffer = (OfferClass) getIntent().getExtras().getSerializable("OFFER");

        //Res Font
        font = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.font_name));

        // The checked radio button's label is sent as offer_type on save, so the labels themselves
        // are the values the server receives.
        rgOfferType = (RadioGroup) findViewById(R.id.offerTypeRadioGroup);
        rbSale = (RadioButton) findViewById(R.id.saleRadioButton);
        rbOrder = (RadioButton) findViewById(R.id.orderRadioButton);
        rbSale.setTypeface(font);
        rbOrder.setTypeface(font);

        txtTitle = (EditText) findViewById(R.id.titleEditText);
        txtType = (EditText) findViewById(R.id.typeEditText);
        txtAge = (TextView) findViewById(R.id.ageEditText);
        txtColor = (TextView) findViewById(R.id.colorEditText);

        // txtColor holds the category. The first tap fetches the list and opens the dialog from
        // the response; later taps reuse the cached list.
        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (models != null && models.size() > 0) {
                    showTheModelsDialog();
                } else {
                    createGetModels();
                }
            }
        });

        // Years are rebuilt on every tap so the list starts at the current year even if the screen
        // stays open across a year change.
        txtAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateYears();
                showTheYearsDialog();
            }
        });

        txtStrain = (TextView) findViewById(R.id.strainEditText);
        txtStrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sub-categories belong to a category, so the dialog needs mSelectedModel; after
                // fillData it is still null, so the user must pick a category again before a
                // sub-category.
                if (mSelectedModel != null) {
                    showTheSubModelsDialog(mSelectedModel);
                } else {
                    Toast.makeText(EditOfferActivity.this, getString(R.string.pick_type_first), Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtQuantitiy = (EditText) findViewById(R.id.quantityEditText);
        txtPrice = (EditText) findViewById(R.id.priceEditText);
        txtInfo = (EditText) findViewById(R.id.infoEditText);

        txtStatus = (TextView) findViewById(R.id.statusEditText);
        txtStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lazy pattern as categories: fetch once, then reuse the cached list.
                if (status != null && status.size() > 0) {
                    showTheStatusDialog();
                } else {
                    createGetStatus();
                }
            }
        });

        txtCity = (TextView) findViewById(R.id.cityEditText);
        txtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lazy pattern for cities: fetch once, then reuse the cached list.
                if (cities != null && cities.size() > 0) {
                    showTheCitiesDialog();
                } else {
                    createGetCities();
                }
            }
        });

        chkShowChat = (AppCompatCheckBox) findViewById(R.id.showChatCheckBox);
        chkShowNumber = (AppCompatCheckBox) findViewById(R.id.showNumberCheckBox);
        txtContactNumber = (EditText) findViewById(R.id.numberEditText);

        // Prefills the current user's phone; fillData later overwrites it with the offer's own
        // contact number once the details arrive.
        if (AppZone.mCurrentUser != null) {
            txtContactNumber.setText(AppZone.mCurrentUser.getUser_phone_number());
        }

        chkShowChat.setTypeface(font);
        chkShowNumber.setTypeface(font);

        // Registered before fillData sets the box, so the server value of show_number also decides
        // whether the number field is visible.
        chkShowNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtContactNumber.setVisibility(View.VISIBLE);
                } else {
                    txtContactNumber.setVisibility(View.GONE);
                }
            }
        });

        ibtnPick = (ImageButton) findViewById(R.id.pickImageButton);
        ibtnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the multi-select sheet; results come back through onMultiImageSelected,
                // not onActivityResult.
                pickGalleryImage();
            }
        });

        lImages = (LinearLayout) findViewById(R.id.imagesLayout);
        // Both lists start empty and grow in step with each local image view added to lImages.
        images = new ArrayList<>();
        imagesBm = new ArrayList<>();

        ibtnPickVideo = (ImageButton) findViewById(R.id.pickVideoButton);
        ibtnPickVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // May first ask for storage permission; the chooser then opens from pickVideo
                // again via onRequestPermissionsResult.
                pickVideo();
            }
        });
        lVideo = (LinearLayout) findViewById(R.id.videoLayout);

        btnSave = (Button) findViewById(R.id.saveButton);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw text of each field; createSaveRequest itself adds status, city,
                // location, checkbox states, photos and video. The second argument is the label of
                // whichever radio button is checked, and the last expects a signed-in user in
                // AppZone.mCurrentUser.
                createSaveRequest(txtTitle.getText().toString(),
                        ((RadioButton) findViewById(rgOfferType.getCheckedRadioButtonId())).getText().toString(),
                        txtType.getText().toString(),
                        txtAge.getText().toString(),
                        txtColor.getText().toString(),
                        txtStrain.getText().toString(),
                        txtQuantitiy.getText().toString(),
                        txtPrice.getText().toString(),
                        txtInfo.getText().toString(),
                        AppZone.mCurrentUser.getUser_id());
            }
        });

        // Starts the detail load; the form stays as set up above until the response fills it.
        createGetFragmentData();
    }

    /**
     * Runs once from fillData. The map arrives asynchronously, and only when it is ready does
     * setUpMap place the marker and click handler, so nothing may touch mMap before that callback.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // Keeping the map in a field also makes later calls skip getMapAsync,
                            // since the check above then sees a non-null map.
                            mMap = googleMap;

                            // Check if we were successful in obtaining the map.
                            if (mMap != null) {
                                setUpMap();
                            }
                        }
                    });
        }
    }

    /**
     * -1 is the marker for a missing coordinate set in createGetFragmentData when the server sends
     * blank text, so the camera and marker are skipped in that case; zoom level 4 gives a wide
     * view.
     */
    private void setUpMap() {
        if (mOffer.getOffer_lat() != -1 && mOffer.getOffer_lng() != -1) {
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(mOffer.getOffer_lat(), mOffer.getOffer_lng()), 4);
            mMap.moveCamera(center);
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(mOffer.getOffer_lat(), mOffer.getOffer_lng()));
            mMap.addMarker(markerOptions);
        }
        // A tap anywhere on the map opens the place picker instead of moving a marker; the chosen
        // point comes back in onActivityResult under PLACE_PICKER_REQUEST.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                startActivityForResult(new Intent(EditOfferActivity.this, MyPlacePickerActivity.class), PLACE_PICKER_REQUEST);
            }
        });
    }

    /**
     * Fills years newest first. If the current year is Y the list reads Y, Y-1, down to 1995, so
     * it holds Y-1994 entries.
     */
    private void generateYears() {
        int end = Calendar.getInstance().get(Calendar.YEAR);
        int start = 1995;
        if (years == null) {
            years = new ArrayList<>();
        }
        // Clearing before refilling keeps repeated taps from adding duplicate years.
        years.clear();
        for (int i = end; i >= start; i--) {
            years.add(i + "");
        }
    }

    private void showTheYearsDialog() {
        new MaterialDialog.Builder(this)
                .items(years)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The dialog shows the same years list, so the tapped position indexes it
                        // directly.
                        mSelectedYear = years.get(position);
                        txtAge.setText(mSelectedYear);
                    }
                }).show();
    }

    //region [ DIALOGS ]
    private void showTheModelsDialog() {
        new MaterialDialog.Builder(this)
                .items(models)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The dialog lists models in order, so the position maps back to the same
                        // element.
                        mSelectedModel = models.get(position);
                        txtColor.setText(mSelectedModel.getCategory());

                        // Clear Type input
                        mSelectedSubModel = null;
                        // A sub-category belongs to the old category, so both the field and its
                        // text are cleared to force a fresh pick.
                        txtStrain.setText("");
                    }
                }).show();
    }

    private void showTheSubModelsDialog(VehicleModelClass model) {
        new MaterialDialog.Builder(this)
                .items(mSelectedModel.getSub_category())
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position indexes the same sub-category list shown in the dialog.
                        mSelectedSubModel = mSelectedModel.getSub_category().get(position);
                        txtStrain.setText(mSelectedSubModel);
                    }
                }).show();
    }

    private void showTheStatusDialog() {
        new MaterialDialog.Builder(this)
                .items(status)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The status object, not just its text, is kept because save sends its id.
                        mSelectedStatus = status.get(position);
                        txtStatus.setText(mSelectedStatus.getStatus_Text());
                    }
                }).show();
    }

    private void showTheCitiesDialog() {
        new MaterialDialog.Builder(this)
                .items(cities)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The city object is kept because save sends its id.
                        mSelectedCity = cities.get(position);
                        txtCity.setText(mSelectedCity.getCity_Text());
                    }
                }).show();
    }
    //endregion

    //region [ IMAGE PICKER ]
    private void pickGalleryImage() {

        // The string is handed to the picker as its file-provider authority. Between one and five
        // images can be chosen per session; the limit is per opening, so repeated picks can add
        // more in total.
        new BSImagePicker.Builder("quavivo.newcar.fileprovider")
                .isMultiSelect()
                .setMinimumMultiSelectCount(1)
                .setMaximumMultiSelectCount(5)
                .setMultiSelectBarBgColor(android.R.color.white)
                .setMultiSelectTextColor(R.color.primary_text)
                .setMultiSelectDoneTextColor(R.color.colorAccent)
                .setOverSelectTextColor(R.color.error_text)
                .disableOverSelectionMessage()
                .build()
                .show(getSupportFragmentManager(), "picker");
    }

    private void pickVideo() {
        // Asks for read and write storage together; only the first grant result is checked in
        // onRequestPermissionsResult before retrying.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

        } else {
            // ACTION_GET_CONTENT with a video MIME type lets any app that serves videos answer;
            // the chosen URI returns under REQUEST_TAKE_GALLERY_VIDEO.
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // 26214400 bytes is 25 × 1024 × 1024, a 25 MiB size hint to the chooser.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 26214400);
            // The chooser wrapper lets the user pick which app supplies the video.
            startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
        }
    }

    /**
     * Builds a view for a locally picked image and records its bitmap in imagesBm at once, so
     * every local image view has a matching bitmap to upload. The remove button drops the view,
     * the path and this bitmap together, and makes no server call.
     */
    private View getImageItem(final String filePath) {
        final View view = LayoutInflater.from(this).inflate(R.layout.offer_image_item, lImages, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // Decodes the file at full size; that same bitmap is what save compresses and sends.
        final Bitmap bm = BitmapFactory.decodeFile(filePath);
        imageView.setImageBitmap(bm);
        imagesBm.add(bm);
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.removeImageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lImages.removeView(view);
                // Removes the first equal path, so if one file was picked twice a single tap
                // removes one copy.
                images.remove(filePath);
                imagesBm.remove(bm);
                Log.d(AppZone.TAG, "images : " + images.size() + " " + images.toString());
            }
        });
        return view;
    }

    /**
     * Builds a view for a photo already on the server. Removing it first asks the server to delete
     * the file and only takes the view away after a success reply.
     */
    private View getImageItemFromUrl(final String url) {
        final View view = LayoutInflater.from(this).inflate(R.layout.offer_image_item, lImages, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // Volley's ImageLoader may call onResponse first with isImmediate true and no bitmap while
        // loading, then again with the bitmap once it arrives.
        MyRequestQueue.getInstance(this).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        ImageButton imageButton = (ImageButton) view.findViewById(R.id.removeImageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes everything from the last slash on, slash included, so a URL ending in
                // /photos/a.jpg yields /a.jpg, which is sent to DeletePhoto as is.
                String fileName = url.substring(url.lastIndexOf("/"));
                if (fileName.length() > 0) {
                    createRemoveImageRequest(fileName, view);
                }
            }
        });
        return view;
    }

    /**
     * Builds a thumbnail for a locally chosen video. After removal, the pick button, the path and
     * the file that save encodes are reset only when exactly one child remains in lVideo.
     */
    private View getVideoItem(final String videoPath) {
        final View view = LayoutInflater.from(this).inflate(R.layout.offer_image_item, lVideo, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // MINI_KIND asks the platform for a small thumbnail taken from the video file.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        imageView.setImageBitmap(bitmap);
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.removeImageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing a local video only changes the layout and local state; nothing is sent
                // to the server.
                lVideo.removeView(view);
                if (lVideo.getChildCount() == 1) {
                    ibtnPickVideo.setVisibility(View.VISIBLE);
                    selectdVideoPath = null;
                    selectedVideo = null;
                }
            }
        });
        return view;
    }

    /**
     * Shows a server video as a fixed placeholder and hides the pick button so a second video
     * cannot be added while this one exists. Its remove button deletes the video on the server
     * through createRemoveVideoRequest.
     */
    private View getVideoItemFromUrl(final String videoUrl) {
        final View view = LayoutInflater.from(this).inflate(R.layout.offer_image_item, lVideo, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        imageView.setImageResource(R.drawable.video_bg);
        ibtnPickVideo.setVisibility(View.GONE);

        ImageButton imageButton = (ImageButton) view.findViewById(R.id.removeImageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRemoveVideoRequest(view);
            }
        });
        return view;
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row; returns null when the query gives no cursor.
     */
    public String getPath(Uri uri) {
        // managedQuery ties the cursor to the activity's life cycle, so it is not closed here.
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }
    //endregion

    private boolean checkFields() {
        // Title, details, year, category, sub-category and price must hold text; there is no trim,
        // so a field of spaces counts as filled.
        if (txtTitle.getText().toString().isEmpty() ||
                txtInfo.getText().toString().isEmpty() || txtAge.getText().toString().isEmpty() ||
                txtColor.getText().toString().isEmpty() || txtStrain.getText().toString().isEmpty() ||
                txtPrice.getText().toString().isEmpty()) {

            Toast.makeText(this, getString(R.string.enter_all_required_fields), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Only a point picked on the map in this session counts, since mSelectedLatLng is set only
        // in onActivityResult; the offer's stored location does not satisfy this check.
        if (mSelectedLatLng == null) {
            Toast.makeText(this, getString(R.string.pick_location), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
    //endregion

    //region [ REQUESTS ]
    //region [ GET REQUESTS ]
    public void createGetModels() {
        // Blocks the screen until the category list answers; both callbacks dismiss it.
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "");

        String URL = AppZone.BASE_URL + "api/Offer/GetCategory";
        Log.d("URL", URL);
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pd.dismiss();

                        Log.d("RESPONSE", response.toString());
                        Gson gson = new Gson();

                        try {
                            // Only a "success" status replaces models and opens the dialog; any
                            // other status leaves the cached list unchanged and shows nothing.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                models = gson.fromJson(response.getString("result"), new TypeToken<ArrayList<VehicleModelClass>>() {
                                }.getType());

                                showTheModelsDialog();

                            }
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // For HTTP errors with a body, the body is read as UTF-8 JSON and its
                // error_description, if present, is shown as a toast; other failures only close
                // the dialog.
                if (error.networkResponse != null && error.networkResponse.data.length > 0) {

                    String body = null;

                    try {
                        body = new String(error.networkResponse.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (body != null) {
                        try {
                            JSONObject jobject = new JSONObject(body);

                            if (JsonUtils.contains(jobject, "error_description")) {
                                String message = jobject.getString("error_description");
                                Log.d(AppZone.TAG, "Result: " + message);
                                Toast.makeText(EditOfferActivity.this, jobject.getString("error_description"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }
                    }
                }
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request here sends the same two headers: a bearer token from PrefsUtils
                // and the app language, which selects the reply language.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(EditOfferActivity.this));
                headers.put("lang", PrefsUtils.getLang(EditOfferActivity.this));

                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };

        // Volley runs the request off the main thread and calls the listeners back on it, so the
        // widget updates in them are allowed.
        MyRequestQueue.getInstance(this).addToRequestQueue(jor);

    }

    public void createGetStatus() {
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "");

        String URL = AppZone.BASE_URL + "api/Offer/GetCarStatuses";
        Log.d("URL", URL);
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pd.dismiss();

                        Log.d("RESPONSE", response.toString());
                        Gson gson = new Gson();

                        try {
                            // On success the whole list is replaced and the dialog opens at once,
                            // so the first tap both loads and shows.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                status = gson.fromJson(response.getString("result"), new TypeToken<ArrayList<CarStatusClass>>() {
                                }.getType());

                                showTheStatusDialog();

                            }
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed status fetch only closes the progress dialog; models stay null and the
                // next tap tries again.
                pd.dismiss();

            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(EditOfferActivity.this));
                headers.put("lang", PrefsUtils.getLang(EditOfferActivity.this));

                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };

        MyRequestQueue.getInstance(this).addToRequestQueue(jor);

    }

    public void createGetCities() {
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "");

        String URL = AppZone.BASE_URL + "api/Offer/GetCities";
        Log.d("URL", URL);
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pd.dismiss();

                        Log.d("RESPONSE", response.toString());
                        Gson gson = new Gson();

                        try {
                            // On success the city list is cached and shown right away.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                cities = gson.fromJson(response.getString("result"), new TypeToken<ArrayList<CityClass>>() {
                                }.getType());

                                showTheCitiesDialog();

                            }
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed city fetch only closes the dialog; the next tap retries.
                pd.dismiss();

            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(EditOfferActivity.this));
                headers.put("lang", PrefsUtils.getLang(EditOfferActivity.this));

                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };

        MyRequestQueue.getInstance(this).addToRequestQueue(jor);

    }

    public void createGetFragmentData() {
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "");

        // The id comes from the offer in the launching intent; all other fields are taken from
        // this reply.
        String URL = AppZone.BASE_URL + "api/Offer/OfferDetails?offer_id=" + mOffer.getOffer_id();
        Log.d("JEDAD", "url : " + URL);
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pd.dismiss();
                        Log.d("JEDAD", "response : " + response);
                        try {
                            if (response.getString("status").equalsIgnoreCase("success")) {

                                GsonBuilder gsonb = new GsonBuilder();
                                // Server dates arrive as ISO-like local timestamps without a zone,
                                // so Gson is told that exact pattern before parsing the offer.
                                gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                                Gson gson = gsonb.create();
                                // The whole result replaces mOffer; photos and coordinates are
                                // then corrected below because their JSON shape differs from what
                                // the model holds.
                                mOffer = gson.fromJson(response.getJSONObject("result").toString(), OfferClass.class);

                                //region Update Images
                                if (JsonUtils.contains(response.getJSONObject("result"), "offer_photos")) {
                                    JSONArray jaImages = response.getJSONObject("result").getJSONArray("offer_photos");
                                    int len = jaImages.length();
                                    ArrayList<String> images = new ArrayList<>();
                                    for (int i = 0; i < len; i++) {
                                        JSONArray ja = jaImages.getJSONArray(i);
                                        String url = ja.getString(0);
                                        images.add(url);
                                    }
                                    mOffer.setOffer_images(images);
                                }
                                //endregion

                                //region Update Location
                                if (JsonUtils.contains(response.getJSONObject("result"), "offer_ltitude")) {
                                    mOffer.setOffer_lat(response.getJSONObject("result").getString("offer_ltitude").trim().isEmpty()
                                            ? -1 : response.getJSONObject("result").getDouble("offer_ltitude"));
                                }
                                // Same rule as latitude with the condition written the other way
                                // round: non-blank text is parsed, blank text becomes -1.
                                if (JsonUtils.contains(response.getJSONObject("result"), "offer_longitude")) {
                                    mOffer.setOffer_lng(!response.getJSONObject("result").getString("offer_longitude").trim().isEmpty()
                                            ? response.getJSONObject("result").getDouble("offer_longitude") : -1);
                                }
                                //endregion

                                fillData();
                            }
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                if (error.networkResponse != null && error.networkResponse.data.length > 0) {

                    String body = null;

                    try {
                        body = new String(error.networkResponse.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (body != null) {
                        try {
                            JSONObject jobject = new JSONObject(body);

                            if (JsonUtils.contains(jobject, "error_description")) {
                                String message = jobject.getString("error_description");
                                Log.d(AppZone.TAG, "Result: " + message);
                                Toast.makeText(EditOfferActivity.this, jobject.getString("error_description"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }
                    }
                }
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(EditOfferActivity.this));
                headers.put("lang", PrefsUtils.getLang(EditOfferActivity.this));

                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };

        MyRequestQueue.getInstance(this).addToRequestQueue(jor);

    }

    /**
     * Copies the server copy of the offer into the widgets, seeds the city and status selections,
     * adds views for server photos and video, and finally starts the map. It relies on mOffer
     * having been replaced by createGetFragmentData.
     */
    private void fillData() {
        if (mOffer != null) {
            txtTitle.setText(mOffer.getOffer_title().trim());

            // Offer Type
            if (mOffer.getOffer_type().trim().contains("\u0628\u064a\u0639") || mOffer.getOffer_type().toLowerCase().contains("sale")) {
                rbSale.setChecked(true);
            } else {
                rbOrder.setChecked(true);
            }

            // Field names and widgets do not line up by meaning: txtType shows offer_dates_type,
            // txtColor the color and txtStrain the strain, and save sends each widget back under
            // those same keys.
            txtType.setText(mOffer.getOffer_dates_type());
            txtColor.setText(mOffer.getOffer_color());
            txtStrain.setText(mOffer.getOffer_strain());
            txtQuantitiy.setText(mOffer.getOffer_quantity());
            txtPrice.setText(mOffer.getOffer_price());
            txtAge.setText(mOffer.getOffer_age());
            txtInfo.setText(mOffer.getOffer_details());

            // Rebuilding the selections from ids and names lets save resend the stored city and
            // status when the user leaves them alone.
            mSelectedCity = new CityClass(mOffer.getCity_id(), mOffer.getCity());
            mSelectedStatus = new CarStatusClass(mOffer.getCar_status_id(), mOffer.getCar_status());

            txtCity.setText(mSelectedCity.getCity_Text());
            txtStatus.setText(mSelectedStatus.getStatus_Text());

            // Null, empty, "false" or "0" leave the number hidden; any other text, such as "true"
            // or "1", checks the box, which also shows the number field through the listener.
            if (mOffer.getShow_number() == null || mOffer.getShow_number().isEmpty() ||
                    mOffer.getShow_number().equalsIgnoreCase("false") || mOffer.getShow_number().equalsIgnoreCase("0")) {
                chkShowNumber.setChecked(false);
            } else {
                chkShowNumber.setChecked(true);
            }

            // Null, empty or "false" leave chat off; here "0" is not in the list, so "0" checks
            // the box.
            if (mOffer.getShow_chat() == null || mOffer.getShow_chat().isEmpty() ||
                    mOffer.getShow_chat().equalsIgnoreCase("false")) {
                chkShowChat.setChecked(false);
            } else {
                chkShowChat.setChecked(true);
            }

            // Replaces the user phone prefilled in onCreate with the number stored on the offer.
            txtContactNumber.setText(mOffer.getContact_number());

            mLatLng = new LatLng(mOffer.getOffer_lat(), mOffer.getOffer_lng());

            // Get Photos
            if (mOffer.getOffer_images() != null && mOffer.getOffer_images().size() > 0) {
                // Server photos are appended in their server order, while local picks are inserted
                // at index 0, so new images appear before existing ones.
                for (int i = 0, len = mOffer.getOffer_images().size(); i < len; i++) {
                    View view = getImageItemFromUrl(mOffer.getOffer_images().get(i));
                    lImages.addView(view);
                }
            }

            // A video is shown only when the stored value starts with "http"; an empty or relative
            // value adds nothing and leaves the pick button visible.
            if (mOffer.getOffer_video() != null && mOffer.getOffer_video().startsWith("http")) {
                View view = getVideoItemFromUrl(mOffer.getOffer_video());
                lVideo.addView(view);
            }

            // Started last so setUpMap reads the server coordinates rather than those of the
            // intent extra.
            setUpMapIfNeeded();
        }
    }
    //endregion

    //region [ POST REQUESTS ]
    public void createSaveRequest(String offerTitle, String offerType, String offerDate, String offerAge,
                                  String offerColor, String offerStrain, String offerQantity, String offerPrice,
                                  String offerDetails, String userId) {
        // Shown before the body is built, since encoding photos and video can take time on large
        // files.
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "");

        String URL = AppZone.BASE_URL + "api/Offer/EditOffer";

        Log.d(AppZone.TAG, "URL : " + URL);

        JSONObject params = new JSONObject();

        try {
            // The id tells the server which offer to overwrite; it comes from the server copy
            // loaded earlier.
            params.put("offer_id", mOffer.getOffer_id());
            params.put("offer_title", offerTitle);
            params.put("offer_type", offerType);
            // The offerDate parameter carries txtType's text, sent as offer_dates_type.
            params.put("offer_dates_type", offerDate);
            params.put("offer_age", offerAge);
            params.put("offer_color", offerColor);
            params.put("offer_strain", offerStrain);

            params.put("offer_quantity", offerQantity);
            // Sends the status id, or an empty string when no status is selected.
            params.put("car_status", mSelectedStatus != null ? mSelectedStatus.getStatus_Id() : "");

            params.put("city", mSelectedCity != null ? mSelectedCity.getCity_Id() : "");

            params.put("offer_price", offerPrice);
            params.put("offer_details", offerDetails);

            // With no new pick the stored coordinates are resent, which can be -1 when the server
            // had sent a blank value.
            params.put("offer_ltitude", mSelectedLatLng != null ? mSelectedLatLng.latitude : mOffer.getOffer_lat());
            params.put("offer_longitude", mSelectedLatLng != null ? mSelectedLatLng.longitude : mOffer.getOffer_lng());

            // Sent as JSON booleans, while fillData reads these fields back as text such as
            // "false" or "0".
            params.put("show_chat", chkShowChat.isChecked());
            params.put("show_number", chkShowNumber.isChecked());

            params.put("contact_number", txtContactNumber.getText().toString());
            params.put("offer_userId", userId);

            // Add User Photos
            JSONArray jaImages = new JSONArray();
            // Only bitmaps picked in this session are sent; photo_id is their index in imagesBm,
            // so picking a then b sends a as 0 and b as 1, whatever their order on screen. Each is
            // JPEG at quality 100, base64-encoded by AddOfferActivity.encodeToBase64.
            if (imagesBm != null && imagesBm.size() > 0) {
                for (int i = 0, len = imagesBm.size(); i < len; i++) {
                    JSONObject imageObject = new JSONObject();
                    imageObject.put("photo_id", i);
                    String image64 = AddOfferActivity.encodeToBase64(imagesBm.get(i), Bitmap.CompressFormat.JPEG, 100);
                    imageObject.put("photo_code", image64);
                    Log.d(AppZone.TAG, "photo code " + i + " : " + image64);
                    jaImages.put(imageObject);
                }
            }
            params.put("offer_photos", jaImages);

            // The whole video file is base64-encoded into the JSON body, so the request grows by
            // about a third over the file size; an empty string means no new video.
            if (selectedVideo != null) {
                params.put("offer_video", FileUtils.encodeToBase64(selectedVideo));
            } else {
                params.put("offer_video", "");
            }

            Log.d(AppZone.TAG, "PARAMS : " + params.toString());
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // The JSON body goes out as a POST; the same headers as the fetches are attached below.
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pd.dismiss();

                        Log.d(AppZone.TAG, "RESPONSE : " + response.toString());
                        try {
                            // On success the server's result text is toasted and the screen
                            // closes; any other status leaves the screen open with no message.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                msg = response.getString("result");
                                Toast.makeText(EditOfferActivity.this, msg, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                if (error.networkResponse != null && error.networkResponse.data.length > 0) {

                    String body = null;

                    try {
                        body = new String(error.networkResponse.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (body != null) {
                        try {
                            JSONObject jobject = new JSONObject(body);

                            if (JsonUtils.contains(jobject, "error_description")) {
                                String message = jobject.getString("error_description");
                                Log.d(AppZone.TAG, "Result: " + message);
                                Toast.makeText(EditOfferActivity.this, jobject.getString("error_description"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }
                    }
                }
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(EditOfferActivity.this));
                headers.put("lang", PrefsUtils.getLang(EditOfferActivity.this));

                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };

        MyRequestQueue.getInstance(this).addToRequestQueue(jor);

    }
    //endregion

    //region [ REQUESTS ]
    private void createRemoveImageRequest(String fileName, final View view) {
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "");

        // fileName arrives with its leading slash and is not URL-encoded, so the query reads
        // image=/a.jpg.
        String URL = AppZone.BASE_URL + "api/Offer/DeletePhoto?image=" + fileName;
        Log.d("JEDAD", "url : " + URL);
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pd.dismiss();
                        Log.d("JEDAD", "response : " + response);
                        try {
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                // The view is removed only after the server confirms, so a failed
                                // delete keeps the photo visible.
                                lImages.removeView(view);
                            }
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                if (error.networkResponse != null && error.networkResponse.data.length > 0) {

                    String body = null;

                    try {
                        body = new String(error.networkResponse.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (body != null) {
                        try {
                            JSONObject jobject = new JSONObject(body);

                            if (JsonUtils.contains(jobject, "error_description")) {
                                String message = jobject.getString("error_description");
                                Log.d(AppZone.TAG, "Result: " + message);
                                Toast.makeText(EditOfferActivity.this, jobject.getString("error_description"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }
                    }
                }
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(EditOfferActivity.this));
                headers.put("lang", PrefsUtils.getLang(EditOfferActivity.this));

                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };

        MyRequestQueue.getInstance(this).addToRequestQueue(jor);
    }

    private void createRemoveVideoRequest(final View view) {
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), "");

        // The video is deleted by offer id, not by file name, since an offer holds at most one
        // video here.
        String URL = AppZone.BASE_URL + "api/Offer/DeleteVideo?offer_id=" + mOffer.getOffer_id();
        Log.d("JEDAD", "url : " + URL);
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pd.dismiss();
                        Log.d("JEDAD", "response : " + response);
                        try {
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                // Same one-child rule as local removal: the pick button returns
                                // once the video view is gone.
                                lVideo.removeView(view);
                                if (lVideo.getChildCount() == 1) {
                                    ibtnPickVideo.setVisibility(View.VISIBLE);
                                    selectdVideoPath = null;
                                }
                            }
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                if (error.networkResponse != null && error.networkResponse.data.length > 0) {

                    String body = null;

                    try {
                        body = new String(error.networkResponse.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (body != null) {
                        try {
                            JSONObject jobject = new JSONObject(body);

                            if (JsonUtils.contains(jobject, "error_description")) {
                                String message = jobject.getString("error_description");
                                Log.d(AppZone.TAG, "Result: " + message);
                                Toast.makeText(EditOfferActivity.this, jobject.getString("error_description"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }
                    }
                }
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(EditOfferActivity.this));
                headers.put("lang", PrefsUtils.getLang(EditOfferActivity.this));

                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };

        MyRequestQueue.getInstance(this).addToRequestQueue(jor);
    }
    //endregion

    private void uploadVideo() {
        // A local AsyncTask that uploads the file at selectdVideoPath to the addvideo endpoint for
        // this offer, then toasts msg and closes the screen.
        class UploadVideo extends AsyncTask<Void, Void, String> {

            ProgressDialog uploading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The last two flags make the dialog indeterminate and not cancelable, so the user
                // cannot dismiss it during the upload.
                uploading = ProgressDialog.show(EditOfferActivity.this, getString(R.string.app_name), "", false, false);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                uploading.dismiss();
                // msg holds the text stored by the last successful save response.
                Toast.makeText(EditOfferActivity.this, msg, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            protected String doInBackground(Void... params) {
                Uploader uh = new Uploader();
                String url = AppZone.BASE_URL + "api/Offer/addvideo?offer_id=" + mOffer.getOffer_id();
                url = uh.upLoad2Server(selectdVideoPath, url);
                return url;
            }
        }

        // Starts the task; onPreExecute runs first on the main thread, then the upload in the
        // background.
        new UploadVideo().execute();
    }
    //endregion

    //region [ RESULTS ]
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks return another result code and are ignored, leaving earlier
        // choices in place.
        if (resultCode == RESULT_OK) {

            if (requestCode == PLACE_PICKER_REQUEST) {
                // MyPlacePickerActivity returns the point as LAT and LNG extras; an absent extra
                // reads as 0.0. mMap is set by then, because the picker is only opened from the
                // map click listener that setUpMap installs.
                double selectedLat = data.getExtras().getDouble("LAT");
                double selectedLng = data.getExtras().getDouble("LNG");
                mSelectedLatLng = new LatLng(selectedLat, selectedLng);
                // Clearing removes the old marker, so only the newly chosen point is shown, at
                // street-level zoom 14.
                mMap.clear();
                CameraPosition cp = new CameraPosition(mSelectedLatLng, 14, 0, 0);
                mMap.addMarker(new MarkerOptions().position(mSelectedLatLng));
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
            }

            if (requestCode == GALLERY_PICKER) {

                // A single-image result adds one path and view at the top of the list, with its
                // bitmap added by getImageItem.
                if (data.getData() != null) {
                    String picturePath = AppZone.getPath(this, data.getData());
                    images.add(picturePath);
                    lImages.addView(getImageItem(picturePath), 0);
                }
            }

            if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
                Uri selectedImageUri = data.getData();
                // FileUtils.getPath turns the content URI into a file path; a null path means the
                // video is ignored.
                selectdVideoPath = FileUtils.getPath(this, selectedImageUri);

                if (selectdVideoPath != null) {
                    selectedVideo = new File(selectdVideoPath);
                    Log.d(AppZone.TAG, "SELECTED VIDEO : " + selectdVideoPath);
                    // The thumbnail is inserted at index 0, before any existing video view.
                    lVideo.addView(getVideoItem(selectdVideoPath), 0);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the first grant result, the read permission, is checked; if granted, pickVideo
            // runs again and now opens the chooser. A refusal or a cancelled dialog does nothing.
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    pickVideo();

                }
                return;
            }
        }
    }
    //endregion

    //region MULTI SELECT IMAGE
    @Override
    public void onMultiImageSelected(List<Uri> uriList, String tag) {
        // Each URI becomes a path and a view inserted at index 0, so a batch [a, b] is shown as b
        // then a, while imagesBm keeps the pick order a, b used for photo_id.
        for (Uri u : uriList) {
            String picturePath = AppZone.getPath(this, u);
            images.add(picturePath);
            lImages.addView(getImageItem(picturePath), 0);
        }
    }

    @Override
    public void loadImage(Uri imageUri, final ImageView ivImage) {
        // Called by the picker for each grid cell; Glide loads the URI straight into the given
        // view.
        Glide.with(this)
                .load(imageUri)
                .into(ivImage);
    }
    //endregion

    @Override
    public void back(View view) {
        // Takes a View so a layout's onClick can call it; it simply performs the normal back
        // action.
        onBackPressed();
    }

}
