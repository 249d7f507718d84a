/*
 * Lists the times of terminal trail points held as map markers. Each Marker carries a BoxTrail as
 * its attached object, which bindTrailHolder casts back to read the time. Taps on the time text go
 * through the holder to OnItemClickListener with the row's layout position, which indexes the same
 * markers list.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.BoxTrail;

import java.util.List;

public class BoxTrailRecylerviwAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Marker> markers;
    private OnItemClickListener listener;

    public BoxTrailRecylerviwAdapter(Context context, List<Marker> markers, OnItemClickListener listener) {
        this.context = context;
        this.markers = markers;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTrailHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTrailHolder((BoxTrailViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return markers.size();
    }

    public BoxTrailViewHolder createTrailHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.box_trail_list_item, parent, false);
        BoxTrailViewHolder cvh = new BoxTrailViewHolder(v, listener);
        return cvh;
    }

    public void bindTrailHolder(BoxTrailViewHolder holder, final int position) {
        // Every marker in the list must hold a BoxTrail object, or the cast fails; a null object
        // fails on getTime.
        BoxTrail boxTrail = (BoxTrail) markers.get(position).getObject();
        holder.timeTv.setText(boxTrail.getTime());
    }

    class BoxTrailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnItemClickListener listener;
        TextView timeTv;

        public BoxTrailViewHolder(View v, OnItemClickListener listener) {
            super(v);
            this.listener = listener;
            timeTv = (TextView) v.findViewById(R.id.time_tv);
            // Only the time text takes clicks, not the whole row.
            timeTv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row index at the moment of the tap.
            listener.onTrailItemClick(v, this.getLayoutPosition());
        }
    }

    public interface OnItemClickListener {
        void onTrailItemClick(View view, int pos);
    }
}
