/*
 * Collects search criteria and hands them to SearchResultsActivity as one URL query string. Three
 * fields are free text; four open pick lists: model category (txtAge), its sub-model (txtColor),
 * car status and city. Each list is fetched from the server on the first tap, cached in a field,
 * and the success callback opens the picker itself, so later taps open it at once. Choices are
 * kept in the mSelected fields and echoed into their EditTexts. The sub-model picker depends on a
 * model having been chosen first.
 */
package quavivo.newcar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.models.CarStatusClass;
import quavivo.newcar.models.CityClass;
import quavivo.newcar.models.VehicleModelClass;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends MyDefaultsActivity {

    /**
     * txtAge shows the chosen model's category and txtColor its sub-model; txtStatus and txtCity
     * show the chosen status and city text. The pickers fill these, not typing.
     */
    EditText txtTitle,txtCode,txtUser,txtAge,txtColor,txtStatus,txtCity;
    Button btnSearch;

    /**
     * Null until picked; mSelectedSubModel is cleared whenever a new model is chosen.
     */
    CityClass mSelectedCity;
    CarStatusClass mSelectedStatus;
    VehicleModelClass mSelectedModel;
    String mSelectedSubModel;

    /**
     * Cached server lists; while null or empty, a tap on the matching field fetches again, so an
     * empty server list is re-requested on every tap.
     */
    ArrayList<CityClass> cities;
    ArrayList<CarStatusClass> status;
    ArrayList<VehicleModelClass> models;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        txtTitle = (EditText) findViewById(R.id.titleEditText);
        txtCode = (EditText) findViewById(R.id.codeEditText);
        txtUser = (EditText) findViewById(R.id.userEditText);
        txtAge = (EditText) findViewById(R.id.ageEditText);
        txtColor = (EditText) findViewById(R.id.colorEditText);
        txtStatus = (EditText) findViewById(R.id.statusEditText);
        txtCity = (EditText) findViewById(R.id.cityEditText);

        txtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sub-models come from the selected model, so without one only a toast is shown.
                if (mSelectedModel != null){
                    showTheSubModelsDialog(mSelectedModel);
                }else {
                    Toast.makeText(SearchActivity.this,getString(R.string.pick_type_first),Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only starts the download; createGetModels opens the dialog when
                // the list arrives.
                if (models != null && models.size() > 0){
                    showTheModelsDialog();
                }else {
                    createGetModels();
                }
            }
        });
        txtStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status != null && status.size() > 0){
                    showTheStatusDialog();
                }else {
                    createGetStatus();
                }
            }
        });
        txtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cities != null && cities.size() > 0){
                    showTheCitiesDialog();
                }else{
                    createGetCities();
                }
            }
        });

        btnSearch = (Button) findViewById(R.id.searchButton);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless at least one of the five text fields has content.
                if (checkFields()){
                    try {
                        // URLEncoder uses form encoding, so "red car" becomes "red+car".
                        String title = URLEncoder.encode(txtTitle.getText().toString(), "UTF-8");
                        String username = URLEncoder.encode(txtUser.getText().toString(), "UTF-8");
                        String offer_id = URLEncoder.encode(txtCode.getText().toString(), "UTF-8");
                        // The sub-model and category are sent as their displayed text under
                        // offer_strain and offer_dates_type, not as ids.
                        String offer_strain = URLEncoder.encode(txtColor.getText().toString(), "UTF-8");
                        String offer_dates_type = URLEncoder.encode(txtAge.getText().toString(), "UTF-8");
                        // Status and city go as ids, or empty when not picked. With only a title
                        // "ab" the query is
                        // username=&title=ab&offer_id=&offer_dates_type=&offer_strain=&car_status=&city=.
                        String query = String.format("username=%s&title=%s&offer_id=%s&offer_dates_type=%s&offer_strain=%s&car_status=%s&city=%s",username,title,offer_id,offer_dates_type,offer_strain,mSelectedStatus != null ? mSelectedStatus.getStatus_Id() : "",mSelectedCity != null ? mSelectedCity.getCity_Id() : "");
                        Log.d(AppZone.TAG,"SEARCH QUERY : "+query);
                        Intent mIntent = new Intent(SearchActivity.this, SearchResultsActivity.class);
                        mIntent.putExtra("QUERY",query);
                        startActivity(mIntent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    private void showTheModelsDialog(){
        new MaterialDialog.Builder(this)
                .items(models)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // "which" indexes the same list the dialog was built from, so it maps
                        // straight back to the model object.
                        mSelectedModel = models.get(which);
                        txtAge.setText(mSelectedModel.getCategory());

                        // A previous sub-model belongs to the old model, so it is dropped and its
                        // field emptied.
                        mSelectedSubModel = null;
                        txtColor.setText("");
                    }
                }).show();
    }
    /**
     * Lists the sub-category strings of mSelectedModel; the chosen string is both stored and
     * shown.
     */
    private void showTheSubModelsDialog(VehicleModelClass model){
        new MaterialDialog.Builder(this)
                .items(mSelectedModel.getSub_category())
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        mSelectedSubModel = mSelectedModel.getSub_category().get(which);
                        txtColor.setText(mSelectedSubModel);
                    }
                }).show();
    }
    /**
     * Shows the cached status list; the pick is stored and its text shown in txtStatus.
     */
    private void showTheStatusDialog(){
        new MaterialDialog.Builder(this)
                .items(status)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        mSelectedStatus = status.get(which);
                        txtStatus.setText(mSelectedStatus.getStatus_Text());
                    }
                }).show();
    }
    /**
     * Shows the cached city list; the pick is stored and its text shown in txtCity.
     */
    private void showTheCitiesDialog(){
        new MaterialDialog.Builder(this)
                .items(cities)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        mSelectedCity = cities.get(which);
                        txtCity.setText(mSelectedCity.getCity_Text());
                    }
                }).show();
    }

    /**
     * Returns true if any of title, user, code, sub-model or category text is non-empty. Status
     * and city are not checked, so a search with only a city chosen is refused with a toast.
     */
    private boolean checkFields(){

        if (txtTitle.getText().toString().isEmpty() && txtUser.getText().toString().isEmpty() && txtCode.getText().toString().isEmpty() && txtColor.getText().toString().isEmpty() && txtAge.getText().toString().isEmpty()){
            Toast.makeText(this, "أدخل أحد الحقول للبحث",Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    /**
     * GETs the category list. A "success" status stores it in models and opens the picker; any
     * other status only closes the progress dialog.
     */
    public void createGetModels(){
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name),"");

        String URL = AppZone.BASE_URL+"api/Offer/GetCategory";

        Log.d("URL",URL);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, URL, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                pd.dismiss();
                                Log.d("RESPONSE",response.toString());
                                Gson gson = new Gson();

                                try {
                                    if (response.getString("status").equalsIgnoreCase("success")){

                                        // The TypeToken carries the generic ArrayList element type
                                        // that Gson needs to build VehicleModelClass items.
                                        models = gson.fromJson(response.getString("result"),new TypeToken<ArrayList<VehicleModelClass>>() {}.getType());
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
                        // Only a non-empty error body is examined: it is decoded as UTF-8, parsed
                        // as JSON, and its "error_description" is toasted if present; other
                        // failures close the dialog silently.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data.length > 0) {
                            String originalFailureResponse = null;
                            try {
                                originalFailureResponse = new String(networkResponse.data, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            if (originalFailureResponse != null){

                                try {
                                    JSONObject resp = new JSONObject(originalFailureResponse);
                                    if (JsonUtils.contains(resp,"error_description")){
                                        Log.d(AppZone.TAG, "Result: "+resp.getString("error_description") );
                                        Toast.makeText(SearchActivity.this, resp.getString("error_description"),Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }



                        }
                    }
                }){

            // Built per request with the stored bearer token and language.
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Authorization","Bearer " + PrefsUtils.getToken(SearchActivity.this));
                headers.put("lang", PrefsUtils.getLang(SearchActivity.this));
                Log.d(" LOGIN " ," header: " +headers.keySet());
                return headers;
            }


        };
        // Access the RequestQueue through your singleton class.
        MyRequestQueue.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Same flow as createGetModels for car statuses, except that errors only close the dialog
     * without a message.
     */
    public void createGetStatus(){
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name),"");

        String URL = AppZone.BASE_URL+"api/Offer/GetCarStatuses";

        Log.d("URL",URL);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, URL, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                pd.dismiss();
                                Log.d("RESPONSE",response.toString());
                                Gson gson = new Gson();

                                try {
                                    if (response.getString("status").equalsIgnoreCase("success")){
                                        // Replaces any earlier list; showTheStatusDialog then
                                        // reads this new list.
                                        status = gson.fromJson(response.getString("result"),new TypeToken<ArrayList<CarStatusClass>>() {}.getType());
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
                }){

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Authorization","Bearer " + PrefsUtils.getToken(SearchActivity.this));
                headers.put("lang", PrefsUtils.getLang(SearchActivity.this));
                Log.d(" LOGIN " ," header: " +headers.keySet());
                return headers;
            }


        };
        // Access the RequestQueue through your singleton class.
        MyRequestQueue.getInstance(this).addToRequestQueue(jsObjRequest);
    }
    /**
     * Same flow for cities: on "success" the list is cached and the city picker opens; errors only
     * close the dialog.
     */
    public void createGetCities(){
        final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name),"");

        String URL = AppZone.BASE_URL+"api/Offer/GetCities";

        Log.d("URL",URL);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, URL, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                pd.dismiss();
                                Log.d("RESPONSE",response.toString());
                                Gson gson = new Gson();

                                try {
                                    if (response.getString("status").equalsIgnoreCase("success")){
                                        // Replaces any earlier list; showTheCitiesDialog then
                                        // reads this new list.
                                        cities = gson.fromJson(response.getString("result"),new TypeToken<ArrayList<CityClass>>() {}.getType());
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
                }){

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Authorization","Bearer " + PrefsUtils.getToken(SearchActivity.this));
                headers.put("lang", PrefsUtils.getLang(SearchActivity.this));
                Log.d(" LOGIN " ," header: " +headers.keySet());
                return headers;
            }


        };
        // Access the RequestQueue through your singleton class.
        MyRequestQueue.getInstance(this).addToRequestQueue(jsObjRequest);
    }




    /**
     * Overrides the base activity's back(View) to hand back navigation to onBackPressed.
     */
    @Override
    public void back(View view){
        onBackPressed();
    }

}
