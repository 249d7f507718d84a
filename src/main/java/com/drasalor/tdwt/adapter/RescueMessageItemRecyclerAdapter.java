/*
 * Feeds a RecyclerView with a chat-style list of UserMessage items, picking a received or sent row
 * layout for each message from its IO type. getItemViewType maps a position to one of two
 * view-type codes, onCreateViewHolder inflates the matching layout into a ReceiveViewHolder or
 * SendViewHolder, and onBindViewHolder fills that holder from the message at the same position.
 * Both row kinds show a location area only when longitude and latitude are both non-empty, and
 * sent rows also show delivery status. Clicks on the location area or the resend button go to the
 * OnMessageClickListener given at construction. The adapter reads the list it was handed;
 * setMessages and addMessage change that list and redraw every row.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Enum.MsgStatus;
import com.drasalor.tdwt.entity.UserMessage;

import java.util.List;

public class RescueMessageItemRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View-type codes returned by getItemViewType and read back in onCreateViewHolder, where any
     * value other than VIEW_TYPE_RECEIVE gets the sent layout.
     */
    private static final int VIEW_TYPE_RECEIVE = 0;
    private static final int VIEW_TYPE_SEND = 1;

    private Context context;
    /**
     * The reference is stored as given, with no copy, so addMessage appends to the caller's own
     * list object and getItemCount follows that list's current size.
     */
    private List<UserMessage> messages;
    private LayoutInflater inflater;
    /**
     * Called from click handlers created in onBindViewHolder with no null check, so a null
     * listener only fails when a location area or resend button is clicked.
     */
    private OnMessageClickListener listener;

    /**
     * Row click callbacks: onMessageResend for a sent message whose status is Fail, and
     * onLocationClick with the message's longitude and latitude strings exactly as stored.
     */
    public  interface OnMessageClickListener{
        void onMessageResend(View view, UserMessage message);
        void onLocationClick(View view,String longitude, String latitude);
    }

    public RescueMessageItemRecyclerAdapter(Context context, List<UserMessage> messages, OnMessageClickListener listener) {
        this.context = context;
        this.messages = messages;
        // Built once from the given context and reused for every row created in
        // onCreateViewHolder.
        inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType is the value getItemViewType returned for the position; rows are inflated with
        // attachToRoot false because RecyclerView attaches them itself.
        if (viewType == VIEW_TYPE_RECEIVE){
            holder = new ReceiveViewHolder(inflater.inflate(R.layout.message_receive_item,parent,false));
        }else {
            holder = new SendViewHolder(inflater.inflate(R.layout.message_send_item,parent,false));
        }
        return holder;
    }

    /**
     * 填充列表项
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the anonymous click listeners below capture this exact message; a recycled
        // holder gets new listeners on its next bind.
        final UserMessage message = messages.get(position);
        // The holder's class follows the view type, so IN messages take this branch and every
        // other message takes the SendViewHolder branch.
        if (holder instanceof  ReceiveViewHolder){
            ((ReceiveViewHolder) holder).contentText.setText(message.getContent());
            ((ReceiveViewHolder) holder).fromText
                    .setText(TextUtils.isEmpty(message.getMessageType()) ? "消息来自北斗网" : message.getMessageType());
            ((ReceiveViewHolder) holder).timeText.setText(message.getCreatedTime());
            //激活/去激活元素
            ((ReceiveViewHolder)holder).headImageLayout.setVisibility(View.GONE);
            ((ReceiveViewHolder)holder).headImage.setVisibility(View.VISIBLE);
            ((ReceiveViewHolder)holder).headImage.setImageResource(R.mipmap.contacts_sos_station_icon);

            //有坐标显示坐标控件，没坐标则不显示
            if (message.getLongitude() != null && !message.getLongitude().equals("") &&
                    message.getLatitude() != null && !message.getLatitude().equals("")){
                ((ReceiveViewHolder) holder).locationLayout.setVisibility(View.VISIBLE);

                //控件注册点击事件，回调坐标
                ((ReceiveViewHolder) holder).locationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Coordinates are read from the captured message at click time and passed
                        // on unchanged as strings.
                        listener.onLocationClick(view,message.getLongitude(),message.getLatitude());
                    }
                });
            }else{
                ((ReceiveViewHolder) holder).locationLayout.setVisibility(View.INVISIBLE);
            }
        }else if (holder instanceof SendViewHolder){
            ((SendViewHolder) holder).contentText.setText(message.getContent());
            ((SendViewHolder) holder).fromText
                    .setText(TextUtils.isEmpty(message.getMessageType()) ? "消息来自北斗网" : message.getMessageType());
            ((SendViewHolder) holder).timeText.setText(message.getCreatedTime());
            ((SendViewHolder) holder).headImageText.setText("我");

            //有坐标显示坐标控件，没坐标则不显示
            if (message.getLongitude() != null && !message.getLongitude().equals("") &&
                    message.getLatitude() != null && !message.getLatitude().equals("")){
                ((SendViewHolder) holder).locationLayout.setVisibility(View.VISIBLE);

                //控件注册点击事件，回调坐标
                ((SendViewHolder) holder).locationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onLocationClick(view, message.getLongitude(), message.getLatitude());
                    }
                });
            }else{
                ((SendViewHolder) holder).locationLayout.setVisibility(View.INVISIBLE);
            }

            // A null status hides the whole status area, title included. Any non-null value shows
            // the title and then one of four displays: Sent and Successed show a label in the
            // primary colour, Fail shows a label in the news colour plus the resend button, and
            // any other string shows only the progress bar.
            if (message.getDataStatusType() == null){
                ((SendViewHolder) holder).sendStatusTitleText.setVisibility(View.GONE);
                ((SendViewHolder) holder).sendStatusText.setVisibility(View.GONE);
                ((SendViewHolder) holder).sendProgressBar.setVisibility(View.GONE);
                ((SendViewHolder) holder).resendButton.setVisibility(View.GONE);
            }else{
                ((SendViewHolder) holder).sendStatusTitleText.setVisibility(View.VISIBLE);
                //已发出
                if (message.getDataStatusType().equals(MsgStatus.Sent.str())){
                    ((SendViewHolder) holder).sendStatusText.setText("已发出");
                    ((SendViewHolder) holder).sendStatusText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    ((SendViewHolder) holder).sendStatusText.setVisibility(View.VISIBLE);
                    ((SendViewHolder) holder).sendProgressBar.setVisibility(View.GONE);
                    ((SendViewHolder) holder).resendButton.setVisibility(View.GONE);
                }else if (message.getDataStatusType().equals(MsgStatus.Successed.str())){
                    ((SendViewHolder) holder).sendStatusText.setText("发送成功");
                    ((SendViewHolder) holder).sendStatusText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    ((SendViewHolder) holder).sendStatusText.setVisibility(View.VISIBLE);
                    ((SendViewHolder) holder).sendProgressBar.setVisibility(View.GONE);
                    ((SendViewHolder) holder).resendButton.setVisibility(View.GONE);
                }else if (message.getDataStatusType().equals(MsgStatus.Fail.str())){
                    ((SendViewHolder) holder).sendStatusText.setText("发送失败");
                    ((SendViewHolder) holder).sendStatusText.setTextColor(context.getResources().getColor(R.color.colorNews));
                    ((SendViewHolder) holder).sendStatusText.setVisibility(View.VISIBLE);
                    ((SendViewHolder) holder).sendProgressBar.setVisibility(View.GONE);
                    ((SendViewHolder) holder).resendButton.setVisibility(View.VISIBLE);
                    ((SendViewHolder) holder).resendButton.setOnClickListener(new View.OnClickListener() {
                        // Passes the whole message back so the caller can resend it; nothing in
                        // this adapter changes the message's status.
                        @Override
                        public void onClick(View view) {
                            listener.onMessageResend(view,message);
                        }
                    });
                }else{
                    ((SendViewHolder) holder).sendStatusText.setVisibility(View.GONE);
                    ((SendViewHolder) holder).sendProgressBar.setVisibility(View.VISIBLE);
                    ((SendViewHolder) holder).resendButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only IOType.IN counts as received; any other value, null included, is drawn with the
        // sent layout.
        if (messages.get(position).getIoType() == IOType.IN){
            return VIEW_TYPE_RECEIVE;
        }else {
            return VIEW_TYPE_SEND;
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the held list, which therefore must not be null.
        return messages.size();
    }

    /**
     * Replaces the held list reference and redraws every row; later addMessage calls append to
     * this new list.
     */
    public void setMessages(List<UserMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Appends to the held list and then refreshes the whole list rather than a single insertion,
     * so every visible row binds again. A fixed-size or unmodifiable list throws on add.
     */
    public void addMessage(UserMessage message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    /**
     * View references for a received-message row, looked up once when the row is inflated and
     * reused on every bind.
     */
    class ReceiveViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout itemLayout;
        private ImageView headImage;
        private RelativeLayout headImageLayout;
        private TextView fromText;
        private TextView timeText;
        private TextView contentText;
        private TextView unreadText;

        private TextView headImageText;
        private LinearLayout locationLayout;

        public ReceiveViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            headImage = (ImageView) itemView.findViewById(R.id.head_img);
            // headImageLayout and locationLayout are searched inside itemLayout, not the whole
            // row, so in message_receive_item they must sit under the item_layout view.
            headImageLayout = (RelativeLayout) itemLayout.findViewById(R.id.head_img_layout);
            fromText = (TextView) itemView.findViewById(R.id.message_from_tv);
            timeText = (TextView) itemView.findViewById(R.id.message_time_tv);
            contentText = (TextView) itemView.findViewById(R.id.message_content_tv);
            unreadText = (TextView) itemView.findViewById(R.id.message_unread_tv);
            headImageText = (TextView) itemView.findViewById(R.id.message_receive_head_img_tv);

            // The receive layout uses the location ID message_send_location_layout;
            // onBindViewHolder switches it between VISIBLE and INVISIBLE, so the row keeps its
            // space even without coordinates.
            locationLayout = (LinearLayout) itemLayout.findViewById(R.id.message_send_location_layout);
        }
    }

    /**
     * View references for a sent-message row, including the status title, status text, progress
     * bar and resend button that onBindViewHolder switches by delivery status.
     */
    class SendViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout itemLayout;
        private ImageView headImage;
        private TextView fromText;
        private TextView timeText;
        private TextView contentText;
        private TextView sendStatusTitleText;
        private TextView sendStatusText;
        private ProgressBar sendProgressBar;
        private Button resendButton;
        private TextView headImageText;
        private LinearLayout locationLayout;

        public SendViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            headImage = (ImageView) itemView.findViewById(R.id.head_img);
            fromText = (TextView) itemView.findViewById(R.id.message_from_tv);
            timeText = (TextView) itemView.findViewById(R.id.message_time_tv);
            contentText = (TextView) itemView.findViewById(R.id.message_content_tv);
            sendStatusTitleText = (TextView) itemView.findViewById(R.id.send_status_title_tv);
            sendStatusText = (TextView) itemView.findViewById(R.id.send_status_tv);
            sendProgressBar = (ProgressBar) itemView.findViewById(R.id.send_status_progressbar);
            resendButton = (Button) itemView.findViewById(R.id.resend_btn);
            headImageText = (TextView) itemView.findViewById(R.id.message_send_head_img_tv);

            // Looked up inside itemLayout, so item_layout in message_send_item must be a
            // LinearLayout that contains the location area, otherwise the cast above fails.
            locationLayout = (LinearLayout) itemLayout.findViewById(R.id.message_send_location_layout);
        }
    }
}
