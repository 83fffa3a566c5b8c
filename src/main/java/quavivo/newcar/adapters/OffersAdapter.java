/*
 * Fills ListView rows for offers with an image, a title, the owner's full name, a price and a date
 * relative to now. Rows are reused through a holder kept in each row's tag. Each getView cancels
 * the row's previous image load and starts a new one through the shared Volley ImageLoader.
 */
package quavivo.newcar.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import quavivo.newcar.MyRequestQueue;
import quavivo.newcar.R;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.models.OfferClass;

public class OffersAdapter extends ArrayAdapter<OfferClass> {
    Context mContext;
    ArrayList<OfferClass> items;
    SimpleDateFormat sdf;
    public static int adapterLayout = R.layout.offers_list_item;

    public OffersAdapter(Context c, ArrayList<OfferClass> offers) {
        super(c, adapterLayout, offers);
        mContext = c;
        items = offers;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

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
            holder.tvOwner = (TextView) v.findViewById(R.id.ownerTextView);
            holder.tvDate = (TextView) v.findViewById(R.id.dateTextView);
            holder.tvPrice = (TextView) v.findViewById(R.id.priceTextView);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Each offer needs a non-null title, because the title is trimmed before display.
        final OfferClass ad = items.get(position);

        holder.tvTitle.setText(ad.getOffer_title().trim());
        holder.tvOwner.setText(ad.getOffer_user_fullname());
        // The price text is the localized label, then " : ", then the value; for example, "Price :
        // 15000" when the label reads Price.
        holder.tvPrice.setText(mContext.getString(R.string.price) + " : " + ad.getOffer_price());
        // The date is optional; when it is null, the date view is cleared.
        if (ad.getOffer_date() != null) {
            // The calendar is built with the locale of the stored language, and only its
            // millisecond value is used below.
            Locale locale = new Locale(PrefsUtils.getLang(mContext));
            Calendar cal = Calendar.getInstance(locale);
            cal.setTime(ad.getOffer_date());
            // Second granularity with abbreviated units. A date later than now gives an
            // in-the-future phrase instead of an ago phrase.
            CharSequence time = DateUtils.getRelativeTimeSpanString(cal.getTimeInMillis(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);

            holder.tvDate.setText(time);
        } else
            holder.tvDate.setText("");


        // The bitmap arrives through the shared ImageLoader. It is null on the immediate callback
        // unless cached, and errors leave the image as it was. A recycled row first drops the
        // request of the offer it showed before, so that offer's image can't arrive here late.
        if (holder.imageRequest != null)
            holder.imageRequest.cancelRequest();
        holder.imageRequest = MyRequestQueue.getInstance(mContext).getImageLoader().get(ad.getOffer_image(), new ImageLoader.ImageListener() {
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

    class ViewHolder {
        ImageView img;

        TextView tvTitle;
        TextView tvPrice;
        TextView tvOwner;
        TextView tvDate;
        ImageButton ibtnEdit;
        /**
         * Holds the row's pending image load; the next getView for this row cancels it before it
         * starts a new one.
         */
        ImageLoader.ImageContainer imageRequest;
    }
}
