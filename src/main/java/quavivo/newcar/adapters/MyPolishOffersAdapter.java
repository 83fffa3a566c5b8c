/*
 * Lists polishing offers in rows showing image, title and date, with a button on each row that
 * opens an action dialog. Action 0 passes the offer to EditPolishOfferActivity. Action 1 sends an
 * authenticated DELETE through the shared request queue and, on a success status, removes the
 * offer from the list this adapter shares with its caller, then refreshes the view. A progress
 * dialog stays up until either the success listener or the error listener runs.
 */
package quavivo.newcar.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.AppZone;
import quavivo.newcar.EditPolishOfferActivity;
import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.R;
import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.models.PolishOfferClass;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPolishOffersAdapter extends ArrayAdapter<PolishOfferClass> {

    Context mContext;
    /**
     * The same list is given to the superclass, so removing an entry here also changes what
     * ArrayAdapter counts and returns.
     */
    ArrayList<PolishOfferClass> items;
    SimpleDateFormat sdf;
    /**
     * Static, so every instance inflates this row layout; it is also the resource id handed to
     * super.
     */
    public static int adapterLayout = R.layout.my_polish_ads_list_item;

    public MyPolishOffersAdapter(Context c, ArrayList<PolishOfferClass> data) {
        super(c, adapterLayout, data);
        mContext = c;
        items = data;

    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final ViewHolder holder;
        // A fresh row has its child views looked up once and cached in its tag. A recycled row
        // reads that holder back instead of searching its views again.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(adapterLayout, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) v.findViewById(R.id.imageView);
            holder.ibtnEdit = (ImageButton) v.findViewById(R.id.editImageButton);
            holder.tvTitle = (TextView) v.findViewById(R.id.titleTextView);
            holder.tvDate = (TextView) v.findViewById(R.id.dateTextView);
            holder.tvHide = (TextView) v.findViewById(R.id.hideTextView);
            holder.tvPrice = (TextView) v.findViewById(R.id.priceTextView);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // position indexes items directly; the title is shown trimmed of surrounding spaces, and
        // the from-date is shown as stored, without formatting.
        final PolishOfferClass ad = items.get(position);
        holder.tvTitle.setText(ad.getOffer_title().trim());
        holder.tvPrice = (TextView) v.findViewById(R.id.priceTextView);
        holder.tvDate.setText(ad.getFromDate());

        // Volley's ImageLoader first calls onResponse with isImmediate true. The bitmap is null
        // there unless it is cached, which clears the image until the download arrives. Load
        // errors are ignored. A recycled row first drops the request of the offer it showed before.
        if (holder.imageRequest != null)
            holder.imageRequest.cancelRequest();
        holder.imageRequest = MyRequestQueue.getInstance(mContext).getImageLoader().get(ad.getImage(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                holder.img.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        holder.ibtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Shadows the items field: inside this listener the name means the action labels,
                // and the dialog's which index is a label position.
                final String[] items = mContext.getResources().getStringArray(R.array.actions);
                new AlertDialog.Builder(mContext)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The ‘which’ argument contains the index position
                                // of the selected item
                                switch (which) {
                                    case 0:
                                        // edit ad
                                        Intent intent = new Intent(mContext, EditPolishOfferActivity.class);
                                        // The offer travels as an extra under key OFFER, so
                                        // PolishOfferClass must be Serializable or Parcelable for
                                        // this overload to apply.
                                        intent.putExtra("OFFER", ad);
                                        mContext.startActivity(intent);
                                        break;
                                    case 1:
                                        // hide ad
                                        createHideOfferRequest(holder.tvHide, ad.getOffer_id(), position);
                                        break;

                                }
                            }
                        })
                        .setTitle(mContext.getString(R.string.app_name))
                        .create()
                        .show();

            }
        });

        return v;
    }


    /**
     * Sends a DELETE for one offer id, which is appended to the query string. position must still
     * point at the same offer when the answer arrives, because success removes by that index.
     */
    public void createHideOfferRequest(final TextView hideTextView, String offer_id, final int position) {

        String url = AppZone.BASE_URL + "api/Offer/DeletePolishingOffer?offer_id=" + offer_id;
        Log.d("URL", url);
        // Created before the request so both listeners can close it; the title is the app name and
        // the message is empty.
        final ProgressDialog pd = ProgressDialog.show(mContext, mContext.getString(R.string.app_name), "");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                try {
                    Log.d("Response", response.toString());


                    // The server's result text is shown whatever the status. If the key is
                    // missing, getString throws into the catch below, which also skips the
                    // removal.
                    Toast.makeText(mContext, response.getString("result"), Toast.LENGTH_SHORT).show();
                    // Only a status of success, compared ignoring case, removes the row; for
                    // example SUCCESS counts, while failed leaves the list unchanged.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        //update adapter arrayList
                      items.remove(position);
                        //notify listView
                        MyPolishOffersAdapter.this.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError er) {
                pd.dismiss();

                Log.d(getClass().getSimpleName(), "Error : " + er.toString());
                String responseBody = null;
                try {
                    // networkResponse is null when no HTTP response arrived, as on a timeout or
                    // with no connection; then nothing is parsed and no message is shown.
                    if (er.networkResponse != null) {
                        responseBody = new String(er.networkResponse.data, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (responseBody != null) {
                    try {
                        // An error body that is not JSON throws and is only printed.
                        JSONObject jsonObject = new JSONObject(responseBody);

                        // A toast appears only when the error body carries a result message.
                        if (JsonUtils.contains(jsonObject, "result")) {
                            Log.d("TAG", "Result: " + jsonObject.getString("result"));

                            Toast.makeText(mContext, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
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
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(mContext));
                headers.put("lang", PrefsUtils.getLang(mContext));

                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };

        // Queuing is asynchronous: this method returns before the server answers, and the progress
        // dialog stays up until a listener dismisses it.
        MyRequestQueue.getInstance(mContext).addToRequestQueue(request);

    }


    /**
     * Per-row cache of child views and of the row's pending image load, stored in the row's tag.
     */
    class ViewHolder {
        ImageView img;

        TextView tvTitle;
        TextView tvPrice;
        TextView tvOwner;
        TextView tvDate;
        TextView tvHide;
        ImageButton ibtnEdit;
        /**
         * Kept so getView can cancel the previous load before the row shows another offer.
         */
        ImageLoader.ImageContainer imageRequest;
    }
}
