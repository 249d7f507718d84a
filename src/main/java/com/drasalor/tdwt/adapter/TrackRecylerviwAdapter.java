/*
 * Lists recorded tracks, showing each one's name, creation time, length in metres, share code, and
 * a check icon that reflects its click flag. toggleSelected flips that flag in the shared list and
 * rebinds only that row. Taps, long presses, and taps on the share code go to the listener.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.TrackLine;

import java.util.List;

public class TrackRecylerviwAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Shared by reference, so toggleSelected changes the same TrackLine objects the caller holds.
     */
    private List<TrackLine> tracks;
    private TrackListener listener;

    public TrackRecylerviwAdapter(Context context, List<TrackLine> track, TrackListener listener) {
        this.context = context;
        this.tracks = track;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTrackViewHolder((TrackViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTrackViewHolder(parent, viewType);
    }

    public TrackViewHolder createTrackViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.track_list_item, parent, false);

        return new TrackViewHolder(itemView);
    }

    public void bindTrackViewHolder(final TrackViewHolder holder, final int position) {
        final TrackLine line = tracks.get(position);
        holder.titleText.setText(line.getName());
        holder.timeText.setText(line.getCreatedTime());
        holder.distanceText.setText(line.getLength() + "米");
        holder.shareCodeText.setText(line.getShareCode());
        // Only a click value of 1 shows the checked icon; any other value shows it unchecked.
        if (line.getClick() == 1) {
            holder.checkIcon.setImageResource(R.mipmap.track_item_check_icon);
        } else {
            holder.checkIcon.setImageResource(R.mipmap.track_item_uncheck_icon);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTrackClick(v, position);
            }
        });

        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onTrackLongClick(v, position);

                // Returning true consumes the long press, so releasing it does not also fire
                // onTrackClick.
                return true;
            }
        });

        holder.shareCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the share code read when the row was bound.
                listener.onShareCodeClick(v, line.getShareCode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    public void toggleSelected(int index)
    {
        // 0 becomes 1 and any other value becomes 0; for example, 2 is shown unchecked and toggles
        // to 0, which is still unchecked.
        if (tracks.get(index).getClick() == 0) {
            tracks.get(index).setClick(1);
        } else {
            tracks.get(index).setClick(0);
        }

        // Rebinds just this row, which redraws its check icon.
        notifyItemChanged(index);
    }

    class TrackViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout itemLayout;

        private ImageView checkIcon;
        private TextView titleText;
        private TextView timeText;
        private TextView distanceText;
        private TextView shareCodeText;

        public TrackViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.item_layout);

            checkIcon = itemView.findViewById(R.id.track_check_icon);
            titleText = itemView.findViewById(R.id.title_tv);
            timeText = itemView.findViewById(R.id.time_tv);
            distanceText = itemView.findViewById(R.id.distance_tv);
            shareCodeText = itemView.findViewById(R.id.track_share_code_tv);
        }
    }

    /**
     * Callbacks for a row tap, a long press, and a tap on the share code text.
     */
    public interface TrackListener{
        void onTrackClick(View view, int position);
        void onShareCodeClick(View view, String shareCode);
        void onTrackLongClick(View view, int position);
    }
}
