/*
 * Lists sent messages in a RecyclerView, one row per UserMessage showing recipient, time, content,
 * an optional location area and a send-status area. onCreateViewHolder and onBindViewHolder hand
 * off to createMessageHolder and bindItem. setMessages replaces the list and refreshes every row.
 * Taps on the resend button or the location area go from each holder to the
 * EmailItemClickListener.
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

import java.util.List;

public class EmailRecylerviwAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<UserMessage>messages;
    private EmailItemClickListener listener;



    public EmailRecylerviwAdapter(Context context,List<UserMessage> messages,EmailItemClickListener listener) {
        this.context=context;
        this.messages=messages;
        this.listener=listener;

    }

    public SentMessageHolder createMessageHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(context).inflate(R.layout.send_email_list_item,parent,false);
        SentMessageHolder holder=new SentMessageHolder(view,listener);
        return holder;
    }

    public void bindItem(SentMessageHolder holder, int position) {
        UserMessage msg=messages.get(position);
        holder.receiveText.setText(msg.getToWho());
        holder.timeText.setText(msg.getCreatedTime());
        holder.contentText.setText(msg.getContent());
        // The location area is shown only when longitude and latitude are both non-null and
        // non-empty. One missing coordinate hides it.
        if (msg.getLongitude()!=null&&!msg.getLongitude().equals("")&&msg.getLatitude()!=null&&!msg.getLatitude().equals("")){
            holder.locationLayout.setVisibility(View.VISIBLE);
        }else holder.locationLayout.setVisibility(View.GONE);

        //设置msg状态
        if (msg.getDataStatusType()==null)holder.resendLayout.setVisibility(View.GONE);
        else if (msg.getDataStatusType().equals(MsgStatus.Sent.str())){
            // A null, Sent or Successed status hides the whole status area.
            holder.resendLayout.setVisibility(View.GONE);
        }else if (msg.getDataStatusType().equals(MsgStatus.Successed.str())){
            holder.resendLayout.setVisibility(View.GONE);
        }else if (msg.getDataStatusType().equals(MsgStatus.Fail.str())){
            // A failed message shows the resend button and a failure label in colorNews, and hides
            // the progress bar.
            holder.resendLayout.setVisibility(View.VISIBLE);
            holder.resendButton.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.statusText.setText("发送失败");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.colorNews));
        }
        else {
            // Any other status string shows only the progress bar. The branches that show the
            // status area set all three child views, because a recycled holder may still hold the
            // failure state.
            holder.resendLayout.setVisibility(View.VISIBLE);
            holder.resendButton.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((SentMessageHolder) holder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createMessageHolder(viewGroup,i);

    }

    public void setMessages(List<UserMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public interface EmailItemClickListener{
        public void onItemClick(View view,int position);
    }
   /**
    * One holder listens to both the resend button and the location area. The listener receives the
    * tapped view, so it can tell them apart by view id.
    */
   class SentMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
       EmailItemClickListener listener;
       ImageView headImage;
       TextView receiveText;
       LinearLayout resendLayout;
       TextView statusText;
       TextView resendButton;
       ProgressBar progressBar;
       TextView timeText;
       LinearLayout locationLayout;
       TextView contentText;

        public SentMessageHolder(View itemView,EmailItemClickListener listener) {
            super(itemView);
            this.listener=listener;
            headImage=(ImageView)itemView.findViewById(R.id.head_img);
            receiveText=(TextView)itemView.findViewById(R.id.receive_tv);
            resendLayout=(LinearLayout)itemView.findViewById(R.id.resend_layout);
            statusText=(TextView)itemView.findViewById(R.id.send_status_tv);
            resendButton=(TextView)itemView.findViewById(R.id.resend_btn);
            progressBar=(ProgressBar)itemView.findViewById(R.id.send_status_progressbar);
            timeText=(TextView)itemView.findViewById(R.id.time_tv);
            locationLayout=(LinearLayout)itemView.findViewById(R.id.location_layout);
            contentText=(TextView)itemView.findViewById(R.id.content_tv);

            resendButton.setOnClickListener(this);
            locationLayout.setOnClickListener(this);



        }

       @Override
       public void onClick(View view) {
            // getLayoutPosition is read when the tap happens, so the index is the holder's current
            // place rather than the one from its last bind.
            listener.onItemClick(view,getLayoutPosition());
       }
   }
}
