/*
 * Lists offline map tile download records. Each row shows the record's name, date, map levels,
 * percent progress, tile count, size in megabytes, and a layer label and icon. The progress bar is
 * drawn by setting downloadingLine's width to the progress fraction of maxLine's measured width,
 * once layout has happened. There is a single view type. Every tap and long press passes the
 * position and the fixed selectable flag to the listener.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.Enum.MapType;
import com.drasalor.tdwt.entity.TilesDownloadInfo;

import java.util.List;

public class TileDownloadRecylerviwAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<TilesDownloadInfo> downloadInfos;
    private TileItemListener listener;
    /**
     * Set once in the constructor and only passed on to the listener, which decides what selection
     * means.
     */
    private boolean selectable = false;

    public TileDownloadRecylerviwAdapter(Context context, List<TilesDownloadInfo> downloadInfos, TileItemListener listener, boolean selectable) {
        this.context = context;
        this.downloadInfos = downloadInfos;
        this.listener = listener;
        this.selectable = selectable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates TileViewHolder.
        bindTileViewHolder((TileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTileViewHolder(parent, viewType);
    }

    /**
     * viewType is ignored, since every row uses the same layout.
     */
    public TileViewHolder createTileViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.tile_download_list_item, parent, false);

        return new TileViewHolder(itemView, listener);
    }

    public void bindTileViewHolder(final TileViewHolder holder, final int position) {
            final TilesDownloadInfo info = downloadInfos.get(position);
            holder.titleText.setText(info.getName());
            // Shows the first ten characters of the time string; a string shorter than ten
            // characters makes substring throw.
            holder.timeText.setText(info.getTime().substring(0,10));
            holder.levelText.setText("下载层级：" + info.getMapLevels());
            // Progress is a fraction: 0.456 gives (int) 45.6 = 45, so the percentage is truncated,
            // not rounded.
            holder.progressText.setText((int) (info.getDownloadProgress()*100) + "%");
            holder.tileNumText.setText("瓦片：" + info.getTileNumber());
            holder.tileSizeText.setText(info.getTileSize() + "M");
            // Any map type other than the satellite string is shown as the ChinaportsMap layer.
            if (info.getMapType().equals(MapType.SatelliteMap.getStr())) {
                holder.layerText.setText(MapType.SatelliteMap.getStr());
                holder.layerIcon.setImageResource(R.mipmap.map_layer_big_satellite_icon);
            } else {
                holder.layerText.setText(MapType.ChinaportsMap.getStr());
                holder.layerIcon.setImageResource(R.mipmap.map_layer_big_topographic_icon);
            }
            // Size the progress line once the full-width line has been laid out
            holder.maxLine.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call so it runs once; since every bind adds a new
                    // listener, they would otherwise pile up and fire on every later layout.
                    holder.maxLine.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // getWidth returns 0 until the view has been laid out, which is why this waits
                    // for the global layout callback.
                    int maxWidth = holder.maxLine.getWidth();

                    ViewGroup.LayoutParams layoutParams = holder.downloadingLine.getLayoutParams();
                    // For example, progress 0.3 with maxWidth 600 px gives a 180 px line.
                    layoutParams.width = (int) (info.getDownloadProgress() * maxWidth);
                    holder.downloadingLine.setLayoutParams(layoutParams);
                }
            });

            // Only an exact value of 1 hides the bar and percentage; INVISIBLE keeps their space
            // in the layout. Both branches set visibility because a recycled holder keeps the
            // state of its previous row.
            if (info.getDownloadProgress() == 1) {
                holder.maxLine.setVisibility(View.INVISIBLE);
                holder.downloadingLine.setVisibility(View.INVISIBLE);
                holder.progressText.setVisibility(View.INVISIBLE);
            } else {
                holder.maxLine.setVisibility(View.VISIBLE);
                holder.downloadingLine.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.VISIBLE);
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position and selectable are the values captured when this row was bound.
                    listener.onTileClick(v, position, selectable);
                }
            });

            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onTileLongClick(v, position, selectable);

                    // Returning false leaves the long press unconsumed, so releasing it also
                    // delivers onTileClick.
                    return false;
                }
            });
    }

    @Override
    public int getItemCount() {
        return downloadInfos.size();
    }

    class TileViewHolder extends RecyclerView.ViewHolder{
        TileItemListener listener;

        private RelativeLayout itemLayout;
        TextView titleText;
        TextView timeText;
        TextView levelText;
        TextView progressText;
        TextView tileNumText;
        TextView tileSizeText;
        ImageView layerIcon;
        TextView layerText;
        View downloadingLine;
        View maxLine;

        public TileViewHolder(View itemView, TileItemListener itemListener) {
            super(itemView);

            this.listener = itemListener;

            itemLayout = itemView.findViewById(R.id.item_layout);
            titleText = itemView.findViewById(R.id.title_tv);
            timeText = itemView.findViewById(R.id.time_tv);
            levelText = itemView.findViewById(R.id.map_level_tv);
            progressText = itemView.findViewById(R.id.progress_tv);
            tileNumText = itemView.findViewById(R.id.tile_num_tv);
            tileSizeText = itemView.findViewById(R.id.tile_size_tv);
            layerIcon = itemView.findViewById(R.id.layer_icon_img);
            layerText = itemView.findViewById(R.id.layer_tv);
            downloadingLine = itemView.findViewById(R.id.downloading_line);
            maxLine = itemView.findViewById(R.id.max_line);
        }
    }

    /**
     * Both callbacks get the bound position and the adapter's selectable flag.
     */
    public interface TileItemListener{
        void onTileClick(View view, int position, boolean selectable);
        void onTileLongClick(View view, int position, boolean selectable);
    }
}
