/*
 * Shows a blog feed whose first row is a compose area and whose later rows are user messages.
 * bindBlogHolder picks the layout by position and fills in the name, avatar, time and text. It
 * hides the location area when coordinates are missing and sets the send-status area from the
 * message's status string. Each holder forwards taps on its resend button or location area to the
 * BlogClickListener with the row's layout position. replaceMessages swaps the whole list and
 * redraws.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.Enum.MsgStatus;
import com.drasalor.tdwt.entity.UserMessage;
import com.bumptech.glide.Glide;

import java.util.List;

public class BlogRecylerviwAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<UserMessage> messages;
    private BlogClickListener listener;

    public BlogRecylerviwAdapter(Context context, List<UserMessage> groups, BlogClickListener listener) {
        this.context = context;
        this.messages = groups;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBlogHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBlogHolder((BlogViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public BlogViewHolder createBlogHolder(ViewGroup parent, int viewType) {
        // 给ViewHolder设置布局文件
        View v = LayoutInflater.from(context).inflate(R.layout.send_blog_list_item, parent, false);
        BlogViewHolder cvh = new BlogViewHolder(v, listener);
        return cvh;
    }

    public void bindBlogHolder(BlogViewHolder holder, final int position) {
        // Row 0 never reads messages.get(0), so the list needs a placeholder at index 0 for the
        // first real message to land at row 1 and be counted.
        if (position == 0) {
            // 发布博客布局
            holder.blogLayout.setVisibility(View.VISIBLE);
            holder.userBlogLayout.setVisibility(View.GONE);
        } else {
            // 用户消息布局
            holder.blogLayout.setVisibility(View.GONE);
            holder.userBlogLayout.setVisibility(View.VISIBLE);
            final UserMessage m = messages.get(position);
            holder.timeTv.setText(m.getCreatedTime());
            holder.contentTv.setText(m.getContent());
            // A null blog name shows the default "终端用户" label.
            holder.nameTv.setText(m.getUserBlogName() == null ? "终端用户" : m.getUserBlogName());
            // 用户头像
            Glide.with(context).load(m.getUserBlogHeadImg()).placeholder(R.mipmap.default_head).fitCenter().into(holder.headImg);
            // 位置信息
            if (m.getLongitude() == null || m.getLongitude().equals("") || m.getLatitude() == null || m.getLatitude().equals("")) {
                holder.locationLayout.setVisibility(View.GONE);
            } else {
                holder.locationLayout.setVisibility(View.VISIBLE);
            }
            // 显示发送状态标志
            if (m.getDataStatusType() == null) {
                // 未发送任何消息
                holder.resendLayout.setVisibility(View.GONE);
            } else {
                if (m.getDataStatusType().equals(MsgStatus.Sent.str())) {
                    // 已发送
                    holder.resendLayout.setVisibility(View.GONE);
                }
                if (m.getDataStatusType().equals(MsgStatus.Successed.str())) {
                    // 发送成功
                    holder.resendLayout.setVisibility(View.GONE);
                } else if (m.getDataStatusType().equals(MsgStatus.Fail.str())) {
                    // 发送失败,可重新发送
                    holder.resendLayout.setVisibility(View.VISIBLE);
                    holder.resendBtn.setVisibility(View.VISIBLE);
                    holder.sendStatusTv.setVisibility(View.VISIBLE);
                    holder.sendStatusProgress.setVisibility(View.GONE);
                    holder.sendStatusTv.setText("发送失败");
                    holder.sendStatusTv.setTextColor(context.getResources().getColor(R.color.colorNews));
                } else {
                    // 其他状态显示发送进度
                    holder.resendBtn.setVisibility(View.GONE);
                    holder.sendStatusTv.setVisibility(View.GONE);
                    holder.sendStatusProgress.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    class BlogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        BlogClickListener listener;
        ImageView headImg;
        TextView nameTv;
        LinearLayout blogLayout;
        TextView fromTv;
        TextView timeTv;
        TextView contentTv;
        LinearLayout resendLayout;
        ProgressBar sendStatusProgress;
        TextView sendStatusTv;
        TextView resendBtn;
        LinearLayout userBlogLayout;
        LinearLayout locationLayout;

        public BlogViewHolder(View v, BlogClickListener listener) {
            super(v);
            this.listener = listener;
            userBlogLayout = (LinearLayout) v.findViewById(R.id.user_blog_layout);
            headImg = (ImageView) v.findViewById(R.id.head_img);
            nameTv = (TextView) v.findViewById(R.id.name_tv);
            resendLayout = (LinearLayout) v.findViewById(R.id.resend_layout);
            sendStatusProgress = (ProgressBar) v.findViewById(R.id.send_status_progressbar);
            sendStatusTv = (TextView) v.findViewById(R.id.send_status_tv);
            resendBtn = (TextView) v.findViewById(R.id.resend_btn);
            timeTv = (TextView) v.findViewById(R.id.time_tv);
            fromTv = (TextView) v.findViewById(R.id.from_tv);
            locationLayout = (LinearLayout) v.findViewById(R.id.location_layout);
            contentTv = (TextView) v.findViewById(R.id.content_tv);
            blogLayout = (LinearLayout) v.findViewById(R.id.blog_layout);
            resendBtn.setOnClickListener(this);
            locationLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Row and list index match, so the reported position also indexes messages, with 0
            // being the compose row.
            listener.onBlogItemClick(v, this.getLayoutPosition());
        }
    }

    public interface BlogClickListener {
        void onBlogItemClick(View view, int pos);
    }

    /**
     * The new list is used as is, so it also needs the index-0 placeholder.
     */
    public void replaceMessages(List<UserMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }
}
