/*
 * Binds a list of MonthComboRecords to RecyclerView rows. onCreateViewHolder inflates the shared
 * row layout and caches its three text views in a holder, and onBindViewHolder fills them from the
 * record at the row's position. The list is held by reference and is never null. setData swaps it
 * and asks for a full redraw, and getItemCount reads its size.
 */
package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.MonthComboRecords;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the month package purchase records, one row per record in the same row layout as the star
 * bean records: time, package name and amount paid (with "元"). A record without a field shows
 * empty text there.
 */
public class MonthComboRecylerviwAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MonthComboRecords> records;

    public MonthComboRecylerviwAdapter(Context context, List<MonthComboRecords> records) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never dereference
        // null.
        this.records = records == null ? new ArrayList<MonthComboRecords>() : records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the row's layout params from the parent
        // type without adding the view twice, since RecyclerView attaches it itself.
        View v = LayoutInflater.from(context).inflate(R.layout.bean_record_list_item, parent, false);
        return new MonthComboRecordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast always holds, because onCreateViewHolder is the only source of holders and
        // there is a single view type.
        MonthComboRecordViewHolder holder = (MonthComboRecordViewHolder) viewHolder;
        MonthComboRecords record = records.get(position);
        holder.timeTv.setText(record.getTime());
        holder.typeTv.setText(record.getName());
        String amount = record.getAmount();
        // The unit is added only to a non-empty amount: "30" shows "30元", while null or "" shows
        // empty text rather than a bare "元".
        holder.numberTv.setText(amount == null || amount.isEmpty() ? "" : amount + "元");
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /** Replaces the list and redraws it. */
    public void setData(List<MonthComboRecords> records) {
        this.records = records == null ? new ArrayList<MonthComboRecords>() : records;
        notifyDataSetChanged();
    }

    class MonthComboRecordViewHolder extends RecyclerView.ViewHolder {
        private TextView timeTv;
        private TextView typeTv;
        private TextView numberTv;

        public MonthComboRecordViewHolder(View v) {
            super(v);
            timeTv = (TextView) v.findViewById(R.id.time_tv);
            typeTv = (TextView) v.findViewById(R.id.type_tv);
            numberTv = (TextView) v.findViewById(R.id.number_tv);
        }
    }
}
