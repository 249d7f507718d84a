package com.drasalor.tdwt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.entity.MonthComboRecords;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the month package purchase records, one row per record in the same row layout as the star
 * bean records: time, package name and price. MonthComboRecords is a plain Gson entity of the
 * server's record JSON; the row reads its "time", "name" and "price" fields from Gson's tree of
 * the record, so a record without them shows empty text.
 */
public class MonthComboRecylerviwAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MonthComboRecords> records;
    private Gson gson = new Gson();

    public MonthComboRecylerviwAdapter(Context context, List<MonthComboRecords> records) {
        this.context = context;
        this.records = records == null ? new ArrayList<MonthComboRecords>() : records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.bean_record_list_item, parent, false);
        return new MonthComboRecordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MonthComboRecordViewHolder holder = (MonthComboRecordViewHolder) viewHolder;
        JsonElement tree = gson.toJsonTree(records.get(position));
        JsonObject record = tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
        holder.timeTv.setText(text(record, "time"));
        holder.typeTv.setText(text(record, "name"));
        String price = text(record, "price");
        holder.numberTv.setText(price.isEmpty() ? "" : price + "元");
    }

    private static String text(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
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
        private RelativeLayout itemLayout;
        private TextView timeTv;
        private TextView typeTv;
        private TextView numberTv;

        public MonthComboRecordViewHolder(View v) {
            super(v);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
            timeTv = (TextView) v.findViewById(R.id.time_tv);
            typeTv = (TextView) v.findViewById(R.id.type_tv);
            numberTv = (TextView) v.findViewById(R.id.number_tv);
        }
    }
}
