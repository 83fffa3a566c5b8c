/*
 * Binds notification records to RecyclerView rows that show a title, a name and a creation time
 * relative to now, striping the rows by position. Taps reach an OnItemClickListener registered
 * through setOnItemClickListener, which receives the row position. The list given to the
 * constructor is held by reference, so its changes appear only after the adapter is notified.
 */
package quavivo.newcar.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import quavivo.newcar.R;
import quavivo.newcar.models.NotificationClass;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {
    /**
     * The pattern has no zone part, so timestamps are read in the device's default time zone. The
     * single instance is reused by every bind, all on the UI thread.
     */
    private final SimpleDateFormat sdf;
    private View.OnClickListener mClickListener;
    private OnItemClickListener listener = null;

    ArrayList<NotificationClass> items;

    Context mContext;

    public NotificationsAdapter(Context c, ArrayList<NotificationClass> notifications, RecyclerView rv) {
        mContext = c;
        items = notifications;
        sdf =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_list_item, parent, false);

        MyViewHolder vh = new MyViewHolder(view);
        // onBindViewHolder later installs its own listener on this same itemView, and a view holds
        // only one click listener, so this one is replaced at the first bind.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onClick(v);
            }
        });
        return vh;


    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        NotificationClass nc = items.get(position);
        holder.tvTitle.setText(nc.getTitle());
        holder.tvName.setText(nc.getName());

        // show the creation date relative to now
        Calendar cal = Calendar.getInstance();
        try {
            // If the date cannot be parsed, the date view is cleared.
            cal.setTime(sdf.parse(nc.getCdate()));
            // Second granularity with abbreviated units; for example, a creation time 180,000 ms
            // before now is shown as three minutes ago in the locale's short wording.
            CharSequence time = DateUtils.getRelativeTimeSpanString(cal.getTimeInMillis(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            holder.tvDate.setText(time);
        } catch (ParseException pe) {
            pe.printStackTrace();
            holder.tvDate.setText("");
        }

        // implement setOnClickListener event on item view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position); // pass position to onItemClick.
            }
        });

        // Even positions get white; odd positions get colorLightGrey.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorLightGrey));
        }

    }

    // Create a method for initializing the setOnItemClickListener interface and its method.
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // Create an Interface
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    @Override
    public int getItemCount() {
        // The count follows the shared list's current size.
        return items.size();
    }

    /**
     * Caches the three text views, which are looked up once for each inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lRoot;
        TextView tvTitle;
        TextView tvName;
        TextView tvDate;


        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.titleTextView);
            tvName = view.findViewById(R.id.nameTextView);
            tvDate = view.findViewById(R.id.dateTextView);


        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
