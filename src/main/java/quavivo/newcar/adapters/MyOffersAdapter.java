/*
 * Backs a ListView of the user's own offers: each row shows the title, a relative date, an image
 * loaded through Volley's ImageLoader and a hidden label, and its edit button opens a two-option
 * dialog. Edit starts EditOfferActivity with the offer as an extra; hide calls
 * createHideOfferRequest, which POSTs to the HideOffer endpoint with the saved token and language
 * as headers. On a success status the offer is removed from the shared list and the list view is
 * redrawn.
 */
package quavivo.newcar.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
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
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import quavivo.newcar.AppZone;
import quavivo.newcar.EditOfferActivity;
import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.R;
import quavivo.newcar.Utils.JsonUtils;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.models.OfferClass;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOffersAdapter extends ArrayAdapter<OfferClass> {

    ArrayList<OfferClass> items;
    Context mContext;
    SimpleDateFormat sdf;
    /**
     * The same layout is given to ArrayAdapter and inflated for new rows; being static, a change
     * affects all instances.
     */
    public static int adapterLayout = R.layout.my_offers_list_item;

    public MyOffersAdapter(Context context, ArrayList<OfferClass> objects) {
        // ArrayAdapter keeps a reference to this same list, so removing from items later also
        // lowers the count it reports.
        super(context, adapterLayout, objects);
        this.mContext = context;
        this.items = objects;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates the layout and caches its view lookups in a ViewHolder on the tag; a
        // recycled row reads the holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(adapterLayout, parent, false);
            holder = new ViewHolder();

            holder.img = (ImageView) convertView.findViewById(R.id.imageView);
            holder.ibtnEdit = (ImageButton) convertView.findViewById(R.id.editImageButton);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.tvDate = (TextView) convertView.findViewById(R.id.dateTextView);
            holder.tvHide = (TextView) convertView.findViewById(R.id.hideTextView);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.priceTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OfferClass item = items.get(position);
        holder.tvTitle.setText(item.getOffer_title().trim());
        holder.tvPrice = (TextView) convertView.findViewById(R.id.priceTextView);

        // tvDate is cleared for offers that have no date.
        if (item.getOffer_date() != null) {
            // The Calendar only carries the offer's instant, so the locale does not change the
            // computed milliseconds.
            Calendar calendar = Calendar.getInstance(new Locale(PrefsUtils.getLang(mContext)));
            calendar.setTime(item.getOffer_date());
            // E.g. an offer dated three days before now reads "3 days ago" in English; the text
            // only refreshes when the row is rebound.
            CharSequence relavite = DateUtils.getRelativeTimeSpanString(calendar.getTimeInMillis(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            holder.tvDate.setText(relavite);
        } else
            holder.tvDate.setText("");

        // The ImageLoader may call back at once with a null bitmap while loading, which clears the
        // image until the fetched bitmap arrives. A failed load leaves the image unchanged. A
        // recycled row first drops the request of the offer it showed before.
        if (holder.imageRequest != null)
            holder.imageRequest.cancelRequest();
        // get returns a container at once, and storing it on the holder is what lets the next bind
        // of this row cancel it.
        holder.imageRequest = MyRequestQueue.getInstance(mContext).getImageLoader().
                get(item.getOffer_image(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        holder.img.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // The hide label shows only when offer_status is false.
        holder.tvHide.setVisibility(item.isOffer_status() ? View.GONE : View.VISIBLE);
        holder.ibtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order of R.array.actions must match the switch below: index 0 edits, 1
                // hides, and any other index does nothing.
                String[] options = mContext.getResources().getStringArray(R.array.actions);
                new AlertDialog.Builder(mContext)
                        .setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:// Edit
                                        Intent intent = new Intent(mContext, EditOfferActivity.class);
                                        // putExtra accepts the offer only because OfferClass is
                                        // Serializable or Parcelable.
                                        intent.putExtra("OFFER", item);
                                        mContext.startActivity(intent);
                                        break;

                                    case 1: // Hide
                                        // position is the one captured when this row was bound and
                                        // decides which list entry is removed on success.
                                        createHideOfferRequest(holder.tvHide, item.getOffer_id(), position);
                                        break;
                                }
                            }

                        }).setTitle(mContext.getString(R.string.app_name)).create().show();
            }
        });

        return convertView;
    }


    class ViewHolder {
        TextView tvTitle, tvOwner, tvPrice, tvDate, tvHide;
        ImageView img;
        ImageButton ibtnEdit;
        ImageLoader.ImageContainer imageRequest;
    }

    /**
     * Asks the server to hide one offer and, on a success status, removes the entry at position
     * from the list and redraws; a progress dialog blocks the screen meanwhile.
     */
    public void createHideOfferRequest(TextView tvHide, int offer_id, final int position) {
        // The offer id travels in the query string; the POST has no body.
        String url = AppZone.BASE_URL + "api/Offer/" + "HideOffer?offer_id=" + offer_id;
        Log.d(this.getClass().getSimpleName(), "URL : " + url);

        // Both callbacks dismiss the dialog first, so it closes on success and failure alike.
        final ProgressDialog pd = ProgressDialog.show(mContext, mContext.getString(R.string.app_name), "");
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.d(this.getClass().getSimpleName(), "Response : " + response.toString());
                        try {
                            // The result text is toasted whatever the status; a missing result or
                            // status key throws and skips the removal.
                            String resp = response.getString("result");
                            Toast.makeText(mContext, resp, Toast.LENGTH_SHORT).show();
                            // Compared case-insensitively, so "Success" also removes the row.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                items.remove(position);
                                // notifyDataSetChanged is needed because the list was changed
                                // directly rather than through ArrayAdapter's remove.
                                MyOffersAdapter.this.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Log.d(this.getClass().getSimpleName(), "Error : " + error.toString());
                // The error body is decoded as UTF-8 only when the server sent one; with no
                // response, e.g. a timeout, json stays null and nothing is shown.
                String json = null;
                try {
                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {
                        json = new String(response.data, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    JSONObject object;
                    try {
                        object = new JSONObject(json);
                        // contains skips an absent or JSON-null result, so only a real server
                        // message is toasted.
                        if (JsonUtils.contains(object, "result")) {
                            String result = object.getString("result");
                            Log.d("TAG", "Result: " + result);
                            Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The saved login token is sent as a bearer token on every hide request.
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken(mContext));
                headers.put("lang", PrefsUtils.getLang(mContext));
                // Only header names are logged, not the token value.
                Log.d(" LOGIN ", " header: " + headers.keySet().toString());
                return headers;
            }
        };

        // Volley delivers both callbacks on the main thread, which the toasts, dialog and list
        // changes rely on.
        MyRequestQueue.getInstance(mContext).
                addToRequestQueue(jsonObjReq);
    }
}
