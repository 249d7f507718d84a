/*
 * Shows a dialog that scans for Bluetooth LE devices and lets the user pick one to connect the
 * Beidou box through. setData must be called before showing, because the scan callback posts
 * through the stored Activity and the cancel button uses the stored listener. The scan starts when
 * the view is created and stops in onDestroyView, and results fill a RecyclerView through the
 * adapter. Choosing a device writes its address and name into SdkConfig and BeidouBoxParams,
 * starts SdkManager in the background and dismisses the dialog.
 */
package com.drasalor.tdwt.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valledex.SdkConfig;
import com.valledex.SdkManager;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.adapter.BluetoothDeviceRecylerviwAdapter;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.util.ClickUtils;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDialog extends DialogFragment implements
        BluetoothDeviceRecylerviwAdapter.DeviceClickListener {

    private RecyclerView deviceListView;
    private List<BluetoothDevice> deviceList;
    private BluetoothDeviceRecylerviwAdapter adapter;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Used to post scan results to the UI thread, so it must be set through setData before the
     * scan starts.
     */
    private Activity mContext;
    private View.OnClickListener onClickListener;

    public void setData(Activity context,View.OnClickListener onClickListener){
        this.mContext =context;
        this.onClickListener = onClickListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Width is 90% of the screen width, truncated: a 1080 px wide display gives 972 px.
            // Height wraps the content.
            int width = (int) (dm.widthPixels * 0.90);

            dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // The back key and outside touches do not close the dialog, so it closes only through the
        // cancel listener or a device choice.
        setCancelable(false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bluetooth, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        deviceListView = (RecyclerView) view.findViewById(R.id.device_list);
        initFindBluetooth();
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(onClickListener);
        return view;
    }

    private void initFindBluetooth() {
        deviceList = new ArrayList<>();

        adapter = new BluetoothDeviceRecylerviwAdapter(getActivity(), deviceList, this);
        deviceListView.setAdapter(adapter);
        deviceListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        final BluetoothManager mBluetoothManager = (BluetoothManager) MainApp.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        findBluetoothDevice();
    }
    private void findBluetoothDevice() {
        deviceList.clear();
        // The scan is started here and is stopped when the dialog's view is destroyed.
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    @Override
    public void onDestroyView() {
        // Guards against a null adapter, which BluetoothManager.getAdapter returns on devices
        // without Bluetooth.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        super.onDestroyView();
    }

    private android.bluetooth.BluetoothAdapter.LeScanCallback mLeScanCallback =
            new android.bluetooth.BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Scan results are posted to the activity's UI thread, so deviceList and the
                    // adapter are changed only there.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Devices that report no name are ignored. Others are added unless
                            // deviceList already holds one with the same address; when the list is
                            // empty, the device is added before the address check.
                            if (device.getName() != null) {
                                if(deviceList.size() == 0){
                                    adapter.addDevice(device);
                                }
                                boolean isDevicelist = false;
                                for (int i = 0; i < deviceList.size(); i++) {
                                    if (device.getAddress().equals(deviceList.get(i).getAddress())) {
                                        isDevicelist = true;
                                    }
                                }
                                if (!isDevicelist) {
                                    adapter.addDevice(device);
                                }
                            }
                        }

                    });
                }
            };

    @Override
    public void OnItemClickListener(View view, int position, BluetoothDevice item) {
        // ClickUtils.isFastClick(300) filters out rapid repeated taps, so one choice triggers one
        // connection attempt.
        if(!ClickUtils.isFastClick(300)){
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                ((MainActivity) getActivity()).showMessage("请打开蓝牙");
                dismiss();
            } else {
                // The device address goes into SdkConfig.initCommand, its trimmed name becomes
                // both the box name and the box id, and the stored card number is cleared.
                SdkConfig.initCommand = item.getAddress();
                SdkConfig.connected = true;
                BeidouBoxParams.blueName = item.getName().trim();
                BeidouBoxParams.bdBoxId =  BeidouBoxParams.blueName;
                BeidouBoxParams.userCardNumber = "";
                MainApp.getInstance().showLoading("正在连接"+BeidouBoxParams.blueName+"...");
                // Starts the SDK's background work after the connection settings are written, then
                // closes the dialog, which also stops the scan through onDestroyView.
                SdkManager.getInstance().runInBackground();
                dismiss();
            }
        }
    }
}
