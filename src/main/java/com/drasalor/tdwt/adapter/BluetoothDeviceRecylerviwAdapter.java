/*
 * Lists Bluetooth devices by name, in rows whose background alternates white and gray. Each bind
 * attaches a fresh click listener to the row, which reports the position and device captured at
 * that bind. The list is the caller's object: addDevice and setDeviceAt change it in place,
 * replaceDevices swaps it out, and each is followed by a redraw.
 */
package com.drasalor.tdwt.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalor.tdwt.R;

import java.util.List;

public class BluetoothDeviceRecylerviwAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<BluetoothDevice> devices;
    private DeviceClickListener listener;

    public BluetoothDeviceRecylerviwAdapter(Context context, List<BluetoothDevice> records, DeviceClickListener listener) {
        this.context = context;
        this.devices = records;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDeviceHolder((DeviceViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public DeviceViewHolder createDeviceHolder(ViewGroup parent, int viewType) {
        // 给ViewHolder设置布局文件
        View v = LayoutInflater.from(context).inflate(R.layout.bluetooth_device_list_item, parent, false);
        DeviceViewHolder cvh = new DeviceViewHolder(v, listener);
        return cvh;
    }

    public void bindDeviceHolder(DeviceViewHolder holder, final int position) {
        final BluetoothDevice device = devices.get(position);
        // Even positions use the white drawable and odd positions the gray one, so rows 0, 1 and 2
        // are white, gray and white.
        if (position % 2 == 0) {
            holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.cilckable_white));
        } else {
            holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.cilckable_gray));
        }
        // getName can return null for a device with no known name, which leaves the row text
        // empty.
        holder.deviceNameTv.setText(device.getName());
        // Set on each bind so a recycled row reports the device it now shows rather than the one
        // it held before.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnItemClickListener(v, position, device);
            }
        });
    }

    public void replaceDevices(List<BluetoothDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    /**
     * Only the changed row is redrawn; position must be within the list.
     */
    public void setDeviceAt(BluetoothDevice device, int position) {
        devices.set(position, device);
        notifyItemChanged(position);
    }

    public void addDevice(BluetoothDevice device) {
        devices.add(device);
        // A full redraw after appending, which also rebinds every visible row's click listener.
        notifyDataSetChanged();
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView deviceNameTv;
        DeviceClickListener listener;

        public DeviceViewHolder(View v, DeviceClickListener listener) {
            super(v);
            this.listener = listener;
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
            deviceNameTv = (TextView) v.findViewById(R.id.device_name);
        }
    }

    public interface DeviceClickListener {
        void OnItemClickListener(View view, int pos, BluetoothDevice device);
    }
}
