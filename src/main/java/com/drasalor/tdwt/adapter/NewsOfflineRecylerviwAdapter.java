/*
 * Lists senders with unread offline messages, one row each, with a fetch button per row. Each bind
 * looks the sender's number up in BoxContactDao to show a contact name, and falls back to the
 * number itself. Button clicks and long presses on a row are passed on to the ItemClickListener
 * with the row's current adapter position. The caller then changes the entry's check flag and
 * pushes it back through updateItem, so only that row is redrawn.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.UserUnReadMsgNum;

import java.util.ArrayList;
import java.util.List;

/**
 * Senders with offline (not yet fetched) messages: the contact name (or number), the unread count
 * and a button to fetch them over Beidou. While an entry is checked (a fetch is under way) its
 * button is disabled.
 */
public class NewsOfflineRecylerviwAdapter extends RecyclerView.Adapter<NewsOfflineRecylerviwAdapter.OfflineViewHolder> {
    private Context context;
    private List<UserUnReadMsgNum> items;
    private ItemClickListener listener;

    public NewsOfflineRecylerviwAdapter(Context context, List<UserUnReadMsgNum> items, ItemClickListener listener) {
        this.context = context;
        // A null list becomes empty so getItemCount stays valid; the listener may be null and is
        // checked before each call.
        this.items = items == null ? new ArrayList<UserUnReadMsgNum>() : items;
        this.listener = listener;
    }

    @Override
    public OfflineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.news_offline_list_item, parent, false);
        return new OfflineViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final OfflineViewHolder holder, int position) {
        UserUnReadMsgNum item = items.get(position);
        String phone = item.getPhone() == null ? "" : item.getPhone();
        // The contact lookup runs on every bind and is skipped for an empty number, so an entry
        // without a phone never queries the DAO.
        BoxContact contact = phone.isEmpty() ? null : BoxContactDao.getInstance().getBoxContactByBoxId(phone);
        // An empty contact name counts as no name: a contact "" for number "12345" shows "12345",
        // and its head text is "1".
        String name = contact != null && !TextUtils.isEmpty(contact.getName()) ? contact.getName() : phone;
        holder.nicknameText.setText(name);
        // The head text is the first character of the shown name; an empty name would make
        // substring throw, so it is guarded.
        holder.headImageText.setText(name.isEmpty() ? "" : name.substring(0, 1));
        holder.numberText.setText(phone);
        holder.unreadText.setText(String.valueOf(item.getNum()));
        // The check flag both disables the button and switches its label, so a row being fetched
        // cannot trigger a second fetch.
        holder.getButton.setEnabled(!item.getCheck());
        holder.getButton.setText(item.getCheck() ? "获取中" : "获取");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Replaces the list and redraws it. */
    public void setData(List<UserUnReadMsgNum> items) {
        this.items = items == null ? new ArrayList<UserUnReadMsgNum>() : items;
        notifyDataSetChanged();
    }

    /** Puts the entry at position and redraws only that row. */
    public void updateItem(UserUnReadMsgNum item, int position) {
        // Out-of-range positions are ignored instead of throwing, because a position taken earlier
        // may no longer exist after setData replaced the list.
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.set(position, item);
        // notifyItemChanged redraws just this row, which keeps the others from rebinding and
        // repeating their contact lookups.
        notifyItemChanged(position);
    }

    class OfflineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private RelativeLayout itemLayout;
        private TextView headImageText;
        private TextView nicknameText;
        private TextView numberText;
        private TextView unreadText;
        private Button getButton;

        public OfflineViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            headImageText = (TextView) itemView.findViewById(R.id.head_img_tv);
            nicknameText = (TextView) itemView.findViewById(R.id.news_nickname_tv);
            numberText = (TextView) itemView.findViewById(R.id.news_number_tv);
            unreadText = (TextView) itemView.findViewById(R.id.news_unread_tv);
            getButton = (Button) itemView.findViewById(R.id.get_offline_new_btn);
            // Clicks are taken only on the button, while long presses are taken on the whole row
            // layout.
            getButton.setOnClickListener(this);
            itemLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION appears while the row is being removed or rebuilt; dropping the event
            // avoids passing a stale index to the listener.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemButtonClick(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemLongClick(v, position);
            }
            // Returning true consumes the long press, so no ordinary click is delivered after it.
            return true;
        }
    }

    public interface ItemClickListener {
        void onItemButtonClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
