/*
 * Shows polishing offers as ListView rows with only an image and a trimmed title, reusing rows
 * through a holder kept in each row's tag. Each getView cancels the row's previous image load and
 * starts a new one through the shared Volley ImageLoader, keeping the returned container in the
 * holder.
 */
package quavivo.newcar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.R;
import quavivo.newcar.models.PolishOfferClass;

public class PolishOffersAdapter extends ArrayAdapter<PolishOfferClass> {
    Context mContext;
    ArrayList<PolishOfferClass> items;
    SimpleDateFormat sdf;
    public static int adapterLayout = R.layout.polish_offers_list_item;

    public PolishOffersAdapter(Context c, ArrayList<PolishOfferClass> offers) {
        // The list is also handed to ArrayAdapter, so getCount follows its size.
        super(c, adapterLayout, offers);
        mContext = c;
        items = offers;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final ViewHolder holder;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(adapterLayout, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) v.findViewById(R.id.imageView);
            holder.tvTitle = (TextView) v.findViewById(R.id.titleTextView);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Each offer needs a non-null title, because the title is trimmed before display.
        final PolishOfferClass poc = items.get(position);

        holder.tvTitle.setText(poc.getOffer_title().trim());


        // Volley calls onResponse at once with a null bitmap unless the image is cached, then
        // again when it loads. Errors are ignored. A recycled row first drops the request of the
        // offer it showed before.
        if (holder.imageRequest != null)
            holder.imageRequest.cancelRequest();
        holder.imageRequest = MyRequestQueue.getInstance(mContext).getImageLoader().get(poc.getImage(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                holder.img.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        return v;
    }

    /**
     * Caches only the image view, the title view and the pending image request, matching the two
     * views this row fills.
     */
    class ViewHolder {
        ImageView img;

        TextView tvTitle;
        ImageLoader.ImageContainer imageRequest;
    }
}
