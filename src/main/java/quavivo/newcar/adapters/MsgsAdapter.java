/*
 * Lists chat conversations: each row shows the other participant's name, a title, an unread badge
 * and a relative time, and a tap reports the row position through OnItemClickListener. The other
 * participant is chosen by comparing the sender id with AppZone.mCurrentUser, which must be set
 * before rows bind.
 */
package quavivo.newcar.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import quavivo.newcar.AppZone;
import quavivo.newcar.R;
import quavivo.newcar.models.ChatMsgClass;

public class MsgsAdapter extends RecyclerView.Adapter<MsgsAdapter.MyViewHolder> {

    ArrayList<ChatMsgClass> items;
    Context mContext;
    private OnItemClickListener listener = null;
    private View.OnClickListener mClickListener;
    SimpleDateFormat sdf;

    public MsgsAdapter(Context mContext, ArrayList<ChatMsgClass> items, RecyclerView recyclerView) {
        this.items = items;
        this.mContext = mContext;
        // Locale.US makes parsing of the fixed numeric pattern independent of the stored app
        // language.
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false);
        MyViewHolder holder = new MyViewHolder(v);

        // onBindViewHolder always sets a new listener on itemView, which replaces this one before
        // the row is shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onClick(v);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ChatMsgClass cmc = items.get(position);
        holder.tvMsg.setText(cmc.getTitle());

        // Hidden first because holders are recycled and the previous row may have shown a badge.
        holder.tvCount.setVisibility(View.GONE);

        // Shown only for a non-empty count other than "0"; "3" shows 3, while "00" would still
        // show.
        if (cmc.getNot_reads() != null && !cmc.getNot_reads().isEmpty() && !cmc.getNot_reads().equals("0")) {
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.tvCount.setText(cmc.getNot_reads());
        }
        // If the current user sent the conversation, the recipient's name is shown, otherwise the
        // sender's.
        if (cmc.getFromUserID().equals(AppZone.mCurrentUser.getUser_id()))
            holder.tvName.setText(cmc.getToUserName());
        else
            holder.tvName.setText(cmc.getFromUserName());

        // The raw time is set first so it stays visible when parsing fails.
        holder.tvDate.setText(cmc.getChat_time());
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(cmc.getChat_time()));

            // E.g. a chat time two hours before now shows as "2 hours ago" in English.
            CharSequence relavite = DateUtils.getRelativeTimeSpanString(calendar.getTimeInMillis(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            holder.tvDate.setText(relavite);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position the row had when it was last bound.
                listener.onItemClick(position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDate, tvMsg, tvCount;
        LinearLayout lRoot;

        public MyViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.nameTextView);
            tvDate = (TextView) v.findViewById(R.id.timeTextView);
            tvMsg = (TextView) v.findViewById(R.id.msgTextView);
            tvCount = (TextView) v.findViewById(R.id.badgeTextView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
