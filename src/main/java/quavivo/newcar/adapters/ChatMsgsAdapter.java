/*
 * Shows one chat conversation in a RecyclerView; every row layout holds both a received and a sent
 * bubble, and binding makes exactly one of them visible. A message counts as received when its
 * recipient id equals the user id of AppZone.mCurrentUser, which must be set before rows bind.
 * Times are parsed with a pattern in the stored app language and shown as spans relative to now.
 */
package quavivo.newcar.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quavivo.newcar.AppZone;
import quavivo.newcar.R;
import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.models.ChatMsgClass;

public class ChatMsgsAdapter extends RecyclerView.Adapter<ChatMsgsAdapter.MyViewHolder> {

    ArrayList<ChatMsgClass> items;
    Context mContext;
    private final SimpleDateFormat sdf;
    private ChatMsgsAdapter.OnItemClickListener listener = null;

    public ChatMsgsAdapter(Context mContext, ArrayList<ChatMsgClass> items) {
        this.items = items;
        this.mContext = mContext;
        // The format is built once with the stored language, so a later language change only
        // applies to adapters created afterwards.
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale(PrefsUtils.getLang(mContext)));
    }

    @Override
    public ChatMsgsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msgs_list_item, parent, false);
        return new ChatMsgsAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ChatMsgsAdapter.MyViewHolder holder, int position) {
        ChatMsgClass cmc = items.get(position);
        // Messages addressed to the current user use the received bubble; everything else,
        // including the user's own messages, uses the sent bubble.
        if (AppZone.mCurrentUser.getUser_id().equals(cmc.getToUserID())) {
            // Both visibilities are set on every bind because rows are recycled, and a row last
            // used for the other side would otherwise show both bubbles.
            holder.lRecv.setVisibility(View.VISIBLE);
            holder.lSend.setVisibility(View.GONE);

            holder.tvRecvMsg.setText(cmc.getMessage());
            // The date text is written only when a chat time is present and the date parses; in
            // any other case a recycled row keeps its previous text.
            if (cmc.getChat_time() != null) {
                try {
                    Date d = sdf.parse(cmc.getDate());
                    holder.tvRecvDate.setText(getRelativeTime(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            holder.lRecv.setVisibility(View.GONE);
            holder.lSend.setVisibility(View.VISIBLE);
            holder.tvSendMsg.setText(cmc.getMessage());
            if (cmc.getChat_time() != null) {
                try {
                    Date d = sdf.parse(cmc.getDate());
                    holder.tvSendDate.setText(getRelativeTime(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * The Calendar carries the same instant, so the result is the offset from now at one-second
     * resolution in abbreviated form, e.g. a message 90 seconds old reads about "1 min. ago" in
     * English; it only updates when the row is rebound.
     */
    public CharSequence getRelativeTime(Date date) {
        Calendar calendar = Calendar.getInstance(new Locale(PrefsUtils.getLang(mContext)));
        calendar.setTime(date);
        return DateUtils.getRelativeTimeSpanString(calendar.getTimeInMillis(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(ChatMsgsAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lRecv, lSend;
        ImageView imgRecvAvatar, imgSenderAvatar;
        TextView tvRecvMsg, tvRecvDate, tvSendMsg, tvSendDate;

        public MyViewHolder(View v) {
            super(v);
            lRecv = (LinearLayout) v.findViewById(R.id.recvLayout);
            lSend = (LinearLayout) v.findViewById(R.id.sendLayout);
            tvSendMsg = (TextView) v.findViewById(R.id.sendMsgTextView);
            tvSendDate = (TextView) v.findViewById(R.id.sendDateTextView);
            tvRecvMsg = (TextView) v.findViewById(R.id.recvMsgTextView);
            tvRecvDate = (TextView) v.findViewById(R.id.recvDateTextView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
