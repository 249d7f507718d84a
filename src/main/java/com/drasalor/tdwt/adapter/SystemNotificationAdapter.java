/*
 * Shows system notifications in a RecyclerView, using one of three row layouts picked by each
 * notification's type. getItemViewType turns the stored type value into an enum index.
 * onCreateViewHolder inflates the activity, reward or article layout for that index, and
 * onBindViewHolder fills the holder according to its class. The list is held by reference and
 * shared with the caller: setNotifications and addNotification change it in place and then redraw
 * every row. Taps on activity and article rows go to the listener with the row's position.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.Enum.SystemNotificationType;
import com.drasalor.tdwt.entity.SystemNotification;
import com.bumptech.glide.Glide;

import java.util.List;

import org.jsoup.Jsoup;

public class SystemNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so both mutators below also change the list the caller passed
     * in.
     */
    private List<SystemNotification> notifications;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public SystemNotificationAdapter(Context context, List<SystemNotification> notifications, OnItemClickListener listener) {
        this.context = context;
        this.notifications = notifications;
        inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Converts the notification's raw type value to its SystemNotificationType and uses that
        // constant's index as the view type, so onCreateViewHolder can match it against the
        // ACTIVITY and REWARD indices.
        return SystemNotificationType.getFromValue(notifications.get(position).getType()).getIndex();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == SystemNotificationType.ACTIVITY.getIndex()) {
            View itemView = inflater.inflate(R.layout.system_notification_activity_item, parent, false);
            holder = new ActivityViewHolder(itemView);
        } else if (viewType == SystemNotificationType.REWARD.getIndex()) {
            View itemView = inflater.inflate(R.layout.system_notification_reward_item, parent, false);
            holder = new RewardViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.system_notification_article_item, parent, false);
            holder = new ArticleViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SystemNotification notification = notifications.get(position);
        // Branches on the holder's class rather than the view type; the two agree because
        // onCreateViewHolder pairs each layout with its own holder class. Article content is
        // parsed as HTML with Jsoup and only the body's plain text is shown.
        if (holder instanceof ActivityViewHolder) {
            ((ActivityViewHolder) holder).titleText.setText(notification.getTitle());
            ((ActivityViewHolder) holder).contentText.setText(notification.getContent());
            ((ActivityViewHolder) holder).timeText.setText(notification.getTime());

            // Glide loads the image asynchronously and shows default_icon until it arrives.
            Glide.with(context).load(notification.getImage()).placeholder(R.mipmap.default_icon).into(((ActivityViewHolder) holder).imageView);
            ((ActivityViewHolder) holder).contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the position captured when the row was bound, not the holder's current
                    // adapter position.
                    listener.onItemClick(v, position);
                }
            });
        } else if (holder instanceof RewardViewHolder) {
            ((RewardViewHolder) holder).titleText.setText(notification.getTitle());
            ((RewardViewHolder) holder).content1Text.setText(notification.getContent());
            ((RewardViewHolder) holder).timeText.setText(notification.getTime());

            ((RewardViewHolder) holder).beanNumberText.setText(String.valueOf(notification.getNumber()));
        } else {
            ((ArticleViewHolder) holder).titleText.setText(notification.getTitle());

            ((ArticleViewHolder) holder).contentText.setText(Jsoup.parse(notification.getContent()).body().text());
            ((ArticleViewHolder) holder).timeText.setText(notification.getTime());

            ((ArticleViewHolder) holder).contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Article rows report taps the same way as activity rows; reward rows get no
                    // click listener.
                    listener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Replaces the contents of the shared list instead of the reference. If the caller passes the
     * same list the adapter holds, its contents are kept as they are and only redrawn.
     */
    public void setNotifications(List<SystemNotification> notifications) {
        // The identity check matters: if both references were the same list, clear() would empty
        // it before addAll() could copy anything back, leaving the list blank.
        if (this.notifications != notifications) {
            this.notifications.clear();
            this.notifications.addAll(notifications);
        }

        // Runs in both branches, so passing the adapter's own list after editing it elsewhere
        // forces a redraw.
        notifyDataSetChanged();
    }

    public void addNotification(SystemNotification systemNotification) {
        // Appends to the shared list, so the caller's list grows too; the full redraw rebinds
        // every visible row instead of inserting just one.
        this.notifications.add(systemNotification);

        notifyDataSetChanged();
    }

    /**
     * Looks up the activity layout's views once per holder, so binding does not search the view
     * tree again.
     */
    class ActivityViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private LinearLayout contentLayout;

        private ImageView imageView;
        private TextView titleText;
        private TextView contentText;

        public ActivityViewHolder(@NonNull View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.time_tv);
            contentLayout = itemView.findViewById(R.id.content_layout);

            imageView = itemView.findViewById(R.id.image_view);
            titleText = itemView.findViewById(R.id.title_tv);
            contentText = itemView.findViewById(R.id.content_tv);
        }
    }

    /**
     * Holds the reward layout's views, including the text that shows the notification's number.
     */
    class RewardViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private LinearLayout contentLayout;

        private TextView titleText;
        private TextView content1Text;
        private TextView content2Text;
        private TextView beanNumberText;

        public RewardViewHolder(@NonNull View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.time_tv);
            contentLayout = itemView.findViewById(R.id.content_layout);

            titleText = itemView.findViewById(R.id.title_tv);
            content1Text = itemView.findViewById(R.id.content1_tv);
            content2Text = itemView.findViewById(R.id.content2_tv);
            beanNumberText = itemView.findViewById(R.id.start_bean_number_tv);
        }
    }

    /**
     * Holds the article layout's views: title, plain-text content, time, and the tappable content
     * area.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private LinearLayout contentLayout;

        private TextView titleText;
        private TextView contentText;

        public ArticleViewHolder(@NonNull View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.time_tv);
            contentLayout = itemView.findViewById(R.id.content_layout);

            titleText = itemView.findViewById(R.id.title_tv);
            contentText = itemView.findViewById(R.id.content_tv);
        }
    }

    /**
     * Receives the tapped view and the bound position; only activity and article rows call it.
     */
    public interface OnItemClickListener{
        void onItemClick(View v, int pos);
    }
}
