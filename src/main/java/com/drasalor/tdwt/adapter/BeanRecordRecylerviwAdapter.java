/*
 * Lists star bean records, one row per record showing its time, type and total. The adapter keeps
 * the caller's list and changes it in place: appendRecords and addRecord add entries and redraw
 * everything. replaceRecord swaps one entry and redraws only that row. Row views are found once
 * per holder and filled in bindRecordHolder.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.ComboStarbean;

import java.util.List;

public class BeanRecordRecylerviwAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The caller's list itself; the add and replace methods modify it directly.
     */
    private List<ComboStarbean> records;

    public BeanRecordRecylerviwAdapter(Context context, List<ComboStarbean> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecordHolder((BeanRecordViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return records.size();
    }

    public BeanRecordViewHolder createRecordHolder(ViewGroup parent, int viewType) {
        // 给ViewHolder设置布局文件
        View v = LayoutInflater.from(context).inflate(R.layout.bean_record_list_item, parent, false);
        BeanRecordViewHolder cvh = new BeanRecordViewHolder(v);
        return cvh;
    }

    public void bindRecordHolder(BeanRecordViewHolder holder, final int position) {
        final ComboStarbean cs = records.get(position);
        holder.timeTv.setText(cs.getTime());
        holder.typeTv.setText(cs.getRecordTypeValue());
        // The total is followed by the 星豆 unit, so a total of 5 shows "5星豆".
        holder.numberTv.setText(cs.getTotal() + "星豆");
    }

    public void appendRecords(List<ComboStarbean> records) {
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    /**
     * position must be within the list, since set throws otherwise.
     */
    public void replaceRecord(ComboStarbean record, int position) {
        records.set(position, record);
        notifyItemChanged(position);
    }

    public void addRecord(ComboStarbean record) {
        records.add(record);
        // A full refresh rather than an insert notification, so every visible row rebinds.
        notifyDataSetChanged();
    }

    class BeanRecordViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView timeTv;
        private TextView typeTv;
        private TextView numberTv;

        public BeanRecordViewHolder(View v) {
            super(v);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
            timeTv = (TextView) v.findViewById(R.id.time_tv);
            typeTv = (TextView) v.findViewById(R.id.type_tv);
            numberTv = (TextView) v.findViewById(R.id.number_tv);
        }
    }

    public interface BeanRecordClickListener {
        void onRecordClick(View view, int pos, String msgId);
    }
}
