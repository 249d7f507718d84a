/*
 * Binds one conversation's UserMessage list into chat rows, choosing the receive or send layout
 * from each message's IOType. Both row kinds show content, source label and time, and a location
 * row when the message has both coordinates. Send rows also show a status area driven by the data
 * status string, with a resend button only for failed sends. Clicks on the location row and the
 * resend button go to the MessageActionListener given at construction, which every such click
 * calls directly, so it must be non-null.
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

/**
 * Chat-style list of one conversation (Beidou, satellite, public network, command centre).
 * Incoming messages (IOType.IN) use the receive layout, all others the send layout with the send
 * status; failed sends show a resend button. Rows with coordinates show the location row.
 */
public class MessageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_RECEIVE = 0;
    private static final int VIEW_TYPE_SEND = 1;

    private Context context;
    private List<UserMessage> messages;
    private LayoutInflater inflater;
    /**
     * Called for location and resend clicks without a null check.
     */
    private MessageActionListener listener;

    /**
     * What the rows report. The screens name the two actions differently, so each name has a
     * default that forwards to the next: resendMessage → onResendClick, and showMapChooser →
     * showLocationMap → onLocationClick. The adapter calls resendMessage and showMapChooser with
     * the message's longitude first.
     */
    public interface MessageActionListener {
        default void resendMessage(View view, UserMessage message) {
            onResendClick(view, message);
        }

        default void onResendClick(View view, UserMessage message) {
        }

        default void showMapChooser(View view, String longitude, String latitude) {
            showLocationMap(view, longitude, latitude);
        }

        default void showLocationMap(View view, String longitude, String latitude) {
            onLocationClick(view, longitude, latitude);
        }

        /**
         * An implementation overriding only onLocationClick still receives the adapter's
         * showMapChooser calls through the default chain; overriding showLocationMap instead stops
         * the call before it reaches onLocationClick.
         */
        default void onLocationClick(View view, String longitude, String latitude) {
        }
    }

    /**
     * The list is kept by reference; a null list shows no rows because getItemCount returns 0.
     */
    public MessageRecyclerViewAdapter(Context context, List<UserMessage> messages, MessageActionListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_RECEIVE) {
            return new ReceiveViewHolder(inflater.inflate(R.layout.message_receive_item, parent, false));
        } else {
            return new SendViewHolder(inflater.inflate(R.layout.message_send_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class always matches this message, because onCreateViewHolder picks it from
        // the same getItemViewType result.
        final UserMessage message = messages.get(position);
        if (holder instanceof ReceiveViewHolder) {
            ReceiveViewHolder receive = (ReceiveViewHolder) holder;
            receive.contentText.setText(message.getContent());
            // A null or empty message type falls back to a fixed default source label.
            receive.fromText.setText(TextUtils.isEmpty(message.getMessageType()) ? "消息来自北斗网" : message.getMessageType());
            receive.timeText.setText(message.getCreatedTime());
            // The sender is shown by the first character of its number.
            String from = message.getFromNumber();
            // Receive rows always hide the image avatar and show the text avatar instead.
            receive.headImage.setVisibility(View.GONE);
            receive.headImageLayout.setVisibility(View.VISIBLE);
            // The avatar is the number's first character, so a number starting with 1 shows "1"; a
            // null or empty number shows nothing.
            receive.headImageText.setText(TextUtils.isEmpty(from) ? "" : from.substring(0, 1));
            bindLocation(receive.locationLayout, message);
        } else if (holder instanceof SendViewHolder) {
            SendViewHolder send = (SendViewHolder) holder;
            send.contentText.setText(message.getContent());
            send.fromText.setText(TextUtils.isEmpty(message.getMessageType()) ? "消息来自北斗网" : message.getMessageType());
            send.timeText.setText(message.getCreatedTime());
            // Send rows always show the same fixed avatar text.
            send.headImageText.setText("我");
            bindLocation(send.locationLayout, message);
            bindStatus(send, message);
        }
    }

    private void bindLocation(LinearLayout locationLayout, final UserMessage message) {
        // Both coordinates must be non-empty; one empty coordinate hides the location row.
        if (!TextUtils.isEmpty(message.getLongitude()) && !TextUtils.isEmpty(message.getLatitude())) {
            locationLayout.setVisibility(View.VISIBLE);
            locationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.showMapChooser(view, message.getLongitude(), message.getLatitude());
                }
            });
        } else {
            // INVISIBLE keeps the row's space, and clearing the listener stops a recycled row from
            // reopening an earlier message's location.
            locationLayout.setVisibility(View.INVISIBLE);
            locationLayout.setOnClickListener(null);
        }
    }

    /** A null status hides the status area; an unknown status shows the spinner. */
    private void bindStatus(SendViewHolder holder, final UserMessage message) {
        String status = message.getDataStatusType();
        // Cleared first so a recycled holder from a failed message never keeps an active resend
        // listener on a row in another status.
        holder.resendButton.setOnClickListener(null);
        if (status == null) {
            holder.sendStatusTitleText.setVisibility(View.GONE);
            holder.sendStatusText.setVisibility(View.GONE);
            holder.sendProgressBar.setVisibility(View.GONE);
            holder.resendButton.setVisibility(View.GONE);
            return;
        }
        holder.sendStatusTitleText.setVisibility(View.VISIBLE);
        // Sent and Successed share the same colour and layout; only the label depends on which of
        // the two matched.
        if (status.equals(MsgStatus.Sent.str()) || status.equals(MsgStatus.Successed.str())) {
            holder.sendStatusText.setText(status.equals(MsgStatus.Sent.str()) ? "已发出" : "发送成功");
            holder.sendStatusText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.sendStatusText.setVisibility(View.VISIBLE);
            holder.sendProgressBar.setVisibility(View.GONE);
            holder.resendButton.setVisibility(View.GONE);
        } else if (status.equals(MsgStatus.Fail.str())) {
            holder.sendStatusText.setText("发送失败");
            holder.sendStatusText.setTextColor(context.getResources().getColor(R.color.colorNews));
            holder.sendStatusText.setVisibility(View.VISIBLE);
            holder.sendProgressBar.setVisibility(View.GONE);
            holder.resendButton.setVisibility(View.VISIBLE);
            holder.resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.resendMessage(view, message);
                }
            });
        } else {
            // Any other non-null status string counts as in progress: the status title stays
            // visible and the spinner replaces the status text.
            holder.sendStatusText.setVisibility(View.GONE);
            holder.sendProgressBar.setVisibility(View.VISIBLE);
            holder.resendButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything other than IN, including a null IO type, uses the send layout.
        return messages.get(position).getIoType() == IOType.IN ? VIEW_TYPE_RECEIVE : VIEW_TYPE_SEND;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /** Replaces the list by reference and redraws it. */
    public void setMessages(List<UserMessage> messages) {
        // Stored by reference; later changes to the same list object show only after another
        // notify.
        this.messages = messages;
        notifyDataSetChanged();
    }

    /** Same as setMessages. */
    public void setData(List<UserMessage> messages) {
        setMessages(messages);
    }

    /** Same as setMessages. */
    public void updateMessages(List<UserMessage> messages) {
        setMessages(messages);
    }

    /**
     * Holds the receive row's views, found once per inflated row rather than on every bind.
     */
    class ReceiveViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImage;
        private RelativeLayout headImageLayout;
        private TextView headImageText;
        private TextView fromText;
        private TextView timeText;
        private TextView contentText;
        private LinearLayout locationLayout;

        public ReceiveViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.head_img);
            headImageLayout = (RelativeLayout) itemView.findViewById(R.id.head_img_layout);
            headImageText = (TextView) itemView.findViewById(R.id.message_receive_head_img_tv);
            fromText = (TextView) itemView.findViewById(R.id.message_from_tv);
            timeText = (TextView) itemView.findViewById(R.id.message_time_tv);
            contentText = (TextView) itemView.findViewById(R.id.message_content_tv);
            // Both row layouts use the id message_send_location_layout for their location row, so
            // bindLocation handles either holder.
            locationLayout = (LinearLayout) itemView.findViewById(R.id.message_send_location_layout);
        }
    }

    /**
     * Holds the send row's views, including the status title, status text, spinner and resend
     * button switched by bindStatus.
     */
    class SendViewHolder extends RecyclerView.ViewHolder {
        private TextView headImageText;
        private TextView fromText;
        private TextView timeText;
        private TextView contentText;
        private TextView sendStatusTitleText;
        private TextView sendStatusText;
        private ProgressBar sendProgressBar;
        private Button resendButton;
        private LinearLayout locationLayout;

        public SendViewHolder(View itemView) {
            super(itemView);
            headImageText = (TextView) itemView.findViewById(R.id.message_send_head_img_tv);
            fromText = (TextView) itemView.findViewById(R.id.message_from_tv);
            timeText = (TextView) itemView.findViewById(R.id.message_time_tv);
            contentText = (TextView) itemView.findViewById(R.id.message_content_tv);
            sendStatusTitleText = (TextView) itemView.findViewById(R.id.send_status_title_tv);
            sendStatusText = (TextView) itemView.findViewById(R.id.send_status_tv);
            sendProgressBar = (ProgressBar) itemView.findViewById(R.id.send_status_progressbar);
            resendButton = (Button) itemView.findViewById(R.id.resend_btn);
            locationLayout = (LinearLayout) itemView.findViewById(R.id.message_send_location_layout);
        }
    }
}
