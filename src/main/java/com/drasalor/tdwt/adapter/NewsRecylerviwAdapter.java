package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.entity.BoxContact;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 消息列表的RecyclerView适配器
 */
public class NewsRecylerviwAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks for taps inside a list row. Clicks on the edit, delete and confirm-deletion views
     * also arrive through onItemClick, so the receiver tells them apart by the view passed in.
     */
    public  interface OnItemClickListener
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int postion);
    }

    /**
     * Row data, with one check flag and one delete flag per row. checkStates and deleteStates are
     * indexed by the same position as contacts and must keep the same size.
     */
    private List<BoxContact> contacts;
    private Context context;
    private OnItemClickListener itemListener;
    private List<Boolean> checkStates;
    private List<Boolean> deleteStates;

    /**
     * 初始化构造方法
     */
    public NewsRecylerviwAdapter(Context c, List<BoxContact> contacts, OnItemClickListener itemlistener){
        this.context = c;
        this.contacts = contacts;
        // Every row starts unchecked. The flags are only kept in line with contacts when a new
        // list comes through setContacts.
        checkStates = new ArrayList<Boolean>();
        checkStates.clear();
        for (int i = 0; i < this.contacts.size();i++){
            checkStates.add(false);
        }

        // Every row starts not marked for deletion. This list is parallel to contacts and
        // checkStates.
        deleteStates = new ArrayList<Boolean>();
        for (int i = 0;i < this.contacts.size();i++){
            deleteStates.add(false);
        }

        itemListener = itemlistener;
    }

    /**
     * 列表项的布局,并监听点击
     */
    class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{

        private ImageView headImage;
        private TextView nicknameText;
        private TextView contentText;
        private TextView dateText;
        private TextView unreadText;
        private RelativeLayout headImageLayout;
        private TextView headImageText;
        private RelativeLayout itemLayout;
        private LinearLayout newLayout;

        private TextView editText;
        private TextView deleteText;
        private TextView confirmDeletionText;
        private LinearLayout editLayout;
        /**
         * This is the adapter's listener, shared by every holder. It is never null-checked before
         * use.
         */
        OnItemClickListener listener;

        /**
         * 初始化view
         */
        public ContactViewHolder(View itemView,OnItemClickListener itemListener) {
            super(itemView);
            listener = itemListener;
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            headImage = (ImageView) itemView.findViewById(R.id.news_item_head_img);
            nicknameText = (TextView) itemView.findViewById(R.id.news_nickname_tv);
            contentText = (TextView) itemView.findViewById(R.id.news_content_tv);
            dateText = (TextView) itemView.findViewById(R.id.news_date_tv);
            unreadText = (TextView) itemView.findViewById(R.id.news_unread_tv);
            headImageLayout = (RelativeLayout) itemView.findViewById(R.id.head_img_layout);
            headImageText = (TextView) itemView.findViewById(R.id.head_img_tv);

            editLayout = (LinearLayout)itemLayout.findViewById(R.id.edit_layout);
            newLayout = (LinearLayout)itemLayout.findViewById(R.id.new_layout);

            editText = (TextView) itemView.findViewById(R.id.edit_tv);
            deleteText = (TextView) itemView.findViewById(R.id.delete_tv);
            confirmDeletionText = (TextView) itemView.findViewById(R.id.confirm_deletion_tv);

            // The edit, delete and confirm views share this holder as their click handler. They
            // reach the listener through onClick with their own view.
            editText.setOnClickListener(this);
            deleteText.setOnClickListener(this);
            confirmDeletionText.setOnClickListener(this);

            itemLayout.setOnClickListener(this);
            itemLayout.setOnLongClickListener(this);


        }

        /**
         * Reports the layout position at click time, not the position the row was bound with. This
         * keeps the index current after moves.
         */
        @Override
        public void onClick(View view) {
            listener.onItemClick(view,getLayoutPosition());
        }

        /**
         * item被长按了
         */
        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so the row does not also fire a normal click
            // afterwards.
            listener.onItemLongClick(view,getLayoutPosition());
            return true;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContactViewHolder((ContactViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent,viewType);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself. The parent is
     * still passed so the row's layout params come from the list.
     */
    public NewsRecylerviwAdapter.ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {

        View mView = LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false);
        ContactViewHolder contactViewHolder = new ContactViewHolder(mView,itemListener);
        return contactViewHolder;
    }

    /**
     * Rows fall into four kinds, picked by box id. Two fixed ids and any id containing "100000"
     * get a set icon and title. All other ids get a letter avatar and the edit and delete
     * controls. The branches are tested in order, so the two fixed ids are matched before the
     * "100000" test.
     */
    public void bindContactViewHolder(ContactViewHolder holder, int position) {
        final BoxContact contact = contacts.get(position);
        String name = "";
        String currentTime = "";
        String contactTime = "";
        // Each branch sets visibility on the views it uses. A recycled holder may still carry
        // state from a row of another kind.
        if (contact.getBoxId().equals("120120120")) {
            holder.headImage.setImageResource(R.mipmap.contacts_sos_station_icon);
            holder.headImageLayout.setVisibility(View.GONE);
            holder.headImage.setVisibility(View.VISIBLE);
            holder.nicknameText.setVisibility(View.VISIBLE);
            holder.nicknameText.setText("救援站");
            holder.contentText.setText(contact.getLastTimeContent());
            contactTime = contact.getRecentCommunicationTime();
            currentTime = TimeUtils.getCurrentTime();
            // TimeUtils fields 1, 2 and 5 are compared in turn. The more of them match the current
            // time, the shorter the shown text. Take a time laid out as "yyyy-MM-dd HH:mm:ss" (19
            // chars): all three match gives substring(11,16), "HH:mm"; a match on field 1 only
            // gives substring(5,16), "MM-dd HH:mm"; no match gives substring(0,16), the full date
            // without seconds. A shorter time string would make these substring calls throw.
            if (TimeUtils.getTimeField(currentTime, 1).equals(TimeUtils.getTimeField(contactTime, 1))) {
                if (TimeUtils.getTimeField(currentTime, 2).equals(TimeUtils.getTimeField(contactTime, 2))) {
                    if (TimeUtils.getTimeField(currentTime, 5).equals(TimeUtils.getTimeField(contactTime, 5))) {
                        holder.dateText.setText(contactTime.substring(11, contactTime.length() - 3));
                    } else {
                        holder.dateText.setText(contactTime.substring(5, contactTime.length() - 3));
                    }
                } else {
                    holder.dateText.setText(contactTime.substring(5, contactTime.length() - 3));
                }
            } else {
                holder.dateText.setText(contactTime.substring(0, contactTime.length() - 3));
            }

            // When the count is zero the badge is INVISIBLE, not GONE, so it still holds its space
            // and the row layout stays fixed.
            if (contact.getUnReadNewsNum() == 0) {
                holder.unreadText.setText("0");
                holder.unreadText.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadText.setText(contact.getUnReadNewsNum() + "");
                holder.unreadText.setVisibility(View.VISIBLE);
            }

        } else if (contact.getBoxId().equals("110110110")) {
            holder.headImage.setImageResource(R.mipmap.command_center_circular_icon);
            holder.headImageLayout.setVisibility(View.GONE);
            holder.headImage.setVisibility(View.VISIBLE);
            holder.nicknameText.setVisibility(View.VISIBLE);
            holder.nicknameText.setText("指挥中心");
            holder.contentText.setText(contact.getLastTimeContent());

            contactTime = contact.getRecentCommunicationTime();
            currentTime = TimeUtils.getCurrentTime();
            if (TimeUtils.getTimeField(currentTime, 1).equals(TimeUtils.getTimeField(contactTime, 1))) {
                if (TimeUtils.getTimeField(currentTime, 2).equals(TimeUtils.getTimeField(contactTime, 2))) {
                    if (TimeUtils.getTimeField(currentTime, 5).equals(TimeUtils.getTimeField(contactTime, 5))) {
                        holder.dateText.setText(contactTime.substring(11, contactTime.length() - 3));
                    } else {
                        holder.dateText.setText(contactTime.substring(5, contactTime.length() - 3));
                    }
                } else {
                    holder.dateText.setText(contactTime.substring(5, contactTime.length() - 3));
                }
            } else {
                holder.dateText.setText(contactTime.substring(0, contactTime.length() - 3));
            }

            if (contact.getUnReadNewsNum() == 0) {
                holder.unreadText.setText("0");
                holder.unreadText.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadText.setText(contact.getUnReadNewsNum() + "");
                holder.unreadText.setVisibility(View.VISIBLE);
            }
        } else if (contact.getBoxId().contains("100000")) {

            holder.headImage.setImageResource(R.mipmap.app_logo);
            holder.headImageLayout.setVisibility(View.GONE);
            holder.headImage.setVisibility(View.VISIBLE);
            holder.nicknameText.setVisibility(View.VISIBLE);
            holder.nicknameText.setText("系统通知");
            // Content for these rows is parsed as HTML, and only the body text is shown, so markup
            // never appears in the list.
            Document doc = Jsoup.parse(contact.getLastTimeContent());
            holder.contentText.setText(doc.body().text());

            contactTime = contact.getRecentCommunicationTime();
            currentTime = TimeUtils.getCurrentTime();
            if (TimeUtils.getTimeField(currentTime, 1).equals(TimeUtils.getTimeField(contactTime, 1))) {
                if (TimeUtils.getTimeField(currentTime, 2).equals(TimeUtils.getTimeField(contactTime, 2))) {
                    if (TimeUtils.getTimeField(currentTime, 5).equals(TimeUtils.getTimeField(contactTime, 5))) {
                        holder.dateText.setText(contactTime.substring(11, contactTime.length() - 3));
                    } else {
                        holder.dateText.setText(contactTime.substring(5, contactTime.length() - 3));
                    }
                } else {
                    holder.dateText.setText(contactTime.substring(5, contactTime.length() - 3));
                }
            } else {
                holder.dateText.setText(contactTime.substring(0, contactTime.length() - 3));
            }

            if (contact.getUnReadNewsNum() == 0) {
                holder.unreadText.setText("0");
                holder.unreadText.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadText.setText(contact.getUnReadNewsNum() + "");
                holder.unreadText.setVisibility(View.VISIBLE);
            }
        } else {
            // Only ordinary contacts use the letter avatar. The image view is hidden and the text
            // circle shown in its place.
            name = contact.getName();
            holder.contentText.setText(contact.getLastTimeContent());

            contactTime = contact.getRecentCommunicationTime();
            currentTime = TimeUtils.getCurrentTime();
            if (TimeUtils.getTimeField(currentTime, 1).equals(TimeUtils.getTimeField(contactTime, 1))) {
                if (TimeUtils.getTimeField(currentTime, 2).equals(TimeUtils.getTimeField(contactTime, 2))) {
                    if (TimeUtils.getTimeField(currentTime, 5).equals(TimeUtils.getTimeField(contactTime, 5))) {
                        holder.dateText.setText(contactTime.substring(11, contactTime.length() - 3));
                    } else {
                        holder.dateText.setText(contactTime.substring(5, contactTime.length() - 3));
                    }
                } else {
                    holder.dateText.setText(contactTime.substring(5, contactTime.length() - 3));
                }
            } else {
                holder.dateText.setText(contactTime.substring(0, contactTime.length() - 3));
            }

            holder.headImageLayout.setVisibility(View.VISIBLE);
            holder.headImage.setVisibility(View.GONE);

            // An empty or null name falls back to the box id for both the title and the avatar
            // letter. substring(0, 1) throws if the chosen string is empty.
            if (name == null || name.isEmpty()) {
                holder.nicknameText.setText(contact.getBoxId());
                holder.headImageText.setText(contact.getBoxId().substring(0, 1));
            } else {
                holder.nicknameText.setText(name);
                holder.headImageText.setText(name.substring(0, 1));
            }

            if (contact.getUnReadNewsNum() == 0) {
                holder.unreadText.setText("0");
                holder.unreadText.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadText.setText(contact.getUnReadNewsNum() + "");
                holder.unreadText.setVisibility(View.VISIBLE);
            }

            // Only ordinary rows read the check and delete flags. Fixed-id rows never show the
            // edit layout by their own binding.
            boolean isCheck = checkStates.get(position);
            holder.editLayout.setVisibility(isCheck ? View.VISIBLE : View.GONE);
            holder.newLayout.setVisibility(isCheck ? View.GONE : View.VISIBLE);

            // While a row is marked for deletion, only the confirm action shows. Edit and delete
            // are hidden until the flag is cleared.
            boolean isDelete = deleteStates.get(position);
            holder.confirmDeletionText.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            holder.editText.setVisibility(isDelete ? View.GONE : View.VISIBLE);
            holder.deleteText.setVisibility(isDelete ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return contacts.size();
    }


    /**
     * Swaps in a new list and rebuilds both flag lists to its size, all false. Any check or delete
     * marks from before are dropped.
     */
    public void setContacts(List<BoxContact> contacts) {
        this.contacts = contacts;
        checkStates.clear();
        for (int i = 0; i < this.contacts.size();i++){
            checkStates.add(false);
        }
        deleteStates.clear();
        for (int i = 0;i < this.contacts.size();i++){
            deleteStates.add(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contact at an existing position. It does not grow the list, so the position
     * must already be in range, or set() throws.
     */
    public void updateContact(BoxContact contact,boolean isChecked, int position){
        contacts.set(position,contact);
        checkStates.set(position,isChecked);
        notifyItemChanged(position);
    }

    public void setChecked(boolean isChecked, int position){
        checkStates.set(position,isChecked);
        notifyItemChanged(position);
    }

    public void setDeleteSelected(boolean isDeleteSelected,int position){
        deleteStates.set(position,isDeleteSelected);
        notifyItemChanged(position);
    }

    public boolean isChecked(int position){
        return checkStates.get(position);
    }

    /**
     * True if any row is checked. Stops at the first one found.
     */
    public boolean hasChecked(){
        boolean res = false;

        for (int i = 0;i < checkStates.size();i++){
            if (checkStates.get(i)){
                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * Resets every check and delete flag and rebinds the whole list, because any row may have
     * changed.
     */
    public void clearSelection(){
        for (int i = 0;i < checkStates.size();i++){
            checkStates.set(i,false);
        }
        for (int i = 0;i < deleteStates.size();i++){
            deleteStates.set(i,false);
        }

        notifyDataSetChanged();
    }

}
