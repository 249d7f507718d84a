/*
 * Shows the live status of a Beidou box on one screen: GPS position, a compass with a direction
 * label, ten signal bars, card number, battery, send status and send frequency. The views are
 * bound in bindViews. initListeners then registers for EventBus, sets up the compass callback and
 * starts a background thread. Once a second, that thread posts message 1 to the handler, and the
 * handler calls updateStatus on its own thread, which copies the shared static values in
 * BeidouBoxParams into the views. onDestroyView stops this loop, and onDestroy undoes the EventBus
 * registration. Tapping the connect layout opens BoxInfoActivity when the box is connected, and
 * otherwise enables Bluetooth or shows the connection dialog.
 */
package com.drasalor.tdwt.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.activity.BoxInfoActivity;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.base.BaseFragment;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateFormatter;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.view.CompassView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoxStatusFragment extends BaseFragment implements View.OnClickListener{

    @BindView(R.id.connect_box_img)
    ImageView connectBoxImg;
    @BindView(R.id.connect_box_tv)
    TextView connectBoxTv;
    @BindView(R.id.signal_icon)
    ImageView signalIcon;
    @BindView(R.id.signal_layout)
    RelativeLayout signalLayout;
    @BindView(R.id.connect_box_layout)
    LinearLayout connectBoxLayout;
    @BindView(R.id.compass_view)
    CompassView compassView;
    @BindView(R.id.angle_tv)
    TextView angleTv;
    @BindView(R.id.longitude_tv)
    TextView longitudeTv;
    @BindView(R.id.latitude_tv)
    TextView latitudeTv;
    @BindView(R.id.altitude_tv)
    TextView altitudeTv;
    @BindView(R.id.singal1_img)
    ImageView singal1Img;
    @BindView(R.id.singal2_img)
    ImageView singal2Img;
    @BindView(R.id.singal3_img)
    ImageView singal3Img;
    @BindView(R.id.singal4_img)
    ImageView singal4Img;
    @BindView(R.id.singal5_img)
    ImageView singal5Img;
    @BindView(R.id.singal6_img)
    ImageView singal6Img;
    @BindView(R.id.singal7_img)
    ImageView singal7Img;
    @BindView(R.id.singal8_img)
    ImageView singal8Img;
    @BindView(R.id.singal9_img)
    ImageView singal9Img;
    @BindView(R.id.singal10_img)
    ImageView singal10Img;
    @BindView(R.id.box_card_num_tv)
    TextView boxCardNumTv;
    @BindView(R.id.box_energy_tv)
    TextView boxEnergyTv;
    @BindView(R.id.box_status_tv)
    TextView boxStatusTv;
    @BindView(R.id.box_frequency_tv)
    TextView boxFrequencyTv;

    /**
     * The angle the compass last rotated to, starting at 0; it becomes the start angle of the next
     * rotation.
     */
    private int lastAngle = 0;
    private Unbinder unbinder;
    /**
     * Written on the UI thread and read by the polling thread, so it is volatile to make the loop
     * see the change to false.
     */
    private volatile boolean pollingEnabled = false;
   
    @Override
    public int getLayoutId() {
        return R.layout.fragment_box_status;
    }

    @Override
    public void bindViews(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    /**
     * Unbinding nulls the bound views, and the flag stops the polling thread after its current
     * sleep; a message already queued is dropped, since updateStatus needs the views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        pollingEnabled = false;
        handler.removeMessages(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // Registered once here and undone in onDestroy.
        EventBus.getDefault().register(this);
        // The compass callback is installed before polling starts.
        initCompass();

        startPolling();
    }

    private void initCompass() {
        compassView.init();

        compassView.setOnAnglaChanged(new CompassView.OnAnglaChanged() {

            @Override
            public void onChanged(int angle) {
                // rotate the compass from the previous angle to the new one
                RotateAnimation ra = new RotateAnimation(lastAngle, angle, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);

                // the animation lasts as many milliseconds as the angle changed
                ra.setInterpolator(new LinearInterpolator());
                // Example: going from 10 to 100 degrees gives a 90 ms rotation, and an unchanged
                // angle gives 0 ms. setFillAfter keeps the view at the final angle once the
                // animation ends.
                ra.setDuration(Math.abs(lastAngle - angle));
                ra.setFillAfter(true);
                // start the animation

                compassView.startAnimation(ra);
                lastAngle = angle;

                // The label uses the absolute value, so -100 and 100 both show "100°东". Values
                // from 0 to 23 and above 336 fall to the else branch and read as north; for
                // example, 340 shows "340°北".
                int j = Math.abs(angle);
                if (j <= 336 && j > 23) {
                    if (j > 23 && j <= 68) {
                        angleTv.setText(Math.abs(angle) + "°东北");

                    } else if (j > 68 && j <= 111) {
                        angleTv.setText(Math.abs(angle) + "°东");
                    } else if (j > 111 && j <= 156) {
                        angleTv.setText(Math.abs(angle) + "°东南");
                    } else if (j > 156 && j <= 202) {
                        angleTv.setText(Math.abs(angle) + "°南");
                    } else if (j > 202 && j <= 246) {
                        angleTv.setText(Math.abs(angle) + "°西南");
                    } else if (j > 246 && j <= 292) {
                        angleTv.setText(Math.abs(angle) + "°西");
                    } else if (j > 292 && j <= 336) {
                        angleTv.setText(Math.abs(angle) + "°西北");
                    }
                } else {
                    angleTv.setText(Math.abs(angle) + "°北");
                }
            }
        });
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initData() {

    }

    @Override
    @OnClick(R.id.connect_box_layout)
    public void onClick(View view) {
        // A click for which ClickUtils.isFastClick(300) is true is ignored, in addition to the
        // debounce the generated binding already applies.
        if(ClickUtils.isFastClick(300)){
            return;
        }
        switch (view.getId()) {
            case R.id.connect_box_layout:
                handleConnectClick();
                break;
            // cancel_btn is not bound by this fragment. The fragment is handed to
            // showBluetoothDialog as its listener, and a cancel click that reaches it asks
            // MainActivity to dismiss that dialog.
            case R.id.cancel_btn:
                checkActivityAttached();
                ((MainActivity) getActivity()).dismissBluetoothDialog();
                break;
        }
    }

    private void handleConnectClick(){
        // This reads the shared connection flag in three outcomes. When connected, it opens the
        // box details. When Bluetooth is off, it only asks the adapter to enable it, so the user
        // must tap again to get the dialog. Otherwise it shows the device dialog.
        if (BeidouBoxParams.isBoxConnectNormal) {
            Intent intent = new Intent(getActivity(), BoxInfoActivity.class);
            startActivity(intent);
        } else {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                BluetoothAdapter.getDefaultAdapter().enable();
            } else {
                checkActivityAttached();
                ((MainActivity) getActivity()).showBluetoothDialog(BoxStatusFragment.this);
            }
        }
    }

    @Override
    public void onSuccess2(String data){

    }

    private void startPolling(){
        // The flag check stops a second call from starting another thread while one is already
        // running.
        if(!pollingEnabled){
            pollingEnabled = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (pollingEnabled) {
                            // Messages go to the handler, not straight to the views, because the
                            // views may only be touched on the handler's thread; the sleep sets
                            // the one-second refresh rate.
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        Log.e("InfoMessage", e.toString());
                    }
                }
            }).start();
        }
    }

    /**
     * The Handler is created with no Looper argument, so it runs on the thread that builds the
     * fragment; that thread must be the UI thread for updateStatus to work.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // The flag is checked again because a message posted just before the view was
                    // destroyed can still arrive.
                    if (pollingEnabled) {
                        updateStatus();
                    }
                    break;
            }
        }
    };

    private void updateStatus(){
        signalLayout.setVisibility(View.GONE);
        // A longitude and latitude both exactly 0 mean no fix, so all three values show as unknown
        // (未知).
        if (BeidouBoxParams.gpsLongitude ==0&& BeidouBoxParams.gpsLatitude ==0) {
            longitudeTv.setText("经度："+"未知");
            latitudeTv.setText("纬度：" + "未知");
            altitudeTv.setText("高度：" + "未知");
        }
        else{
            longitudeTv.setText(CoordinateFormatter
                    .toDegreeMinuteSecond(BeidouBoxParams.gpsLongitude) +
                    (BeidouBoxParams.gpsLongitude >0?"E":"W"));
            latitudeTv.setText(CoordinateFormatter
                    .toDegreeMinuteSecond(BeidouBoxParams.gpsLatitude) +
                    (BeidouBoxParams.gpsLatitude >0?"N":"S"));
            altitudeTv.setText( BeidouBoxParams.gpsAltitude+ "M");
        }

        // When disconnected, every bar is reset to the signal_0 icon and each box field shows
        // unknown, so nothing stale from an earlier connection stays on screen.
        if (!BeidouBoxParams.isBoxConnectNormal) {
            connectBoxLayout.setVisibility(View.VISIBLE);
            singal1Img.setImageResource( R.mipmap.signal_0);
            singal2Img.setImageResource( R.mipmap.signal_0);
            singal3Img.setImageResource( R.mipmap.signal_0);
            singal4Img.setImageResource( R.mipmap.signal_0);
            singal5Img.setImageResource( R.mipmap.signal_0);
            singal6Img.setImageResource( R.mipmap.signal_0);
            singal7Img.setImageResource( R.mipmap.signal_0);
            singal8Img.setImageResource( R.mipmap.signal_0);
            singal9Img.setImageResource( R.mipmap.signal_0);
            singal10Img.setImageResource( R.mipmap.signal_0);
            boxCardNumTv.setText("未知");
            boxEnergyTv.setText("未知");
            boxStatusTv.setText("未知");
            boxFrequencyTv.setText("未知");
        }else{
            connectBoxLayout.setVisibility(View.GONE);
            // each signal level picks the icon at that offset from a base mipmap resource id
            singal1Img.setImageResource( BeidouBoxParams.beidouSignal1 + R.mipmap.signal_0);
            singal2Img.setImageResource( BeidouBoxParams.beidouSignal2 + R.mipmap.signal_0);
            singal3Img.setImageResource( BeidouBoxParams.beidouSignal3 + R.mipmap.signal_0);
            singal4Img.setImageResource( BeidouBoxParams.beidouSignal4 + R.mipmap.signal_0);
            singal5Img.setImageResource( BeidouBoxParams.beidouSignal5 + R.mipmap.signal_0);
            singal6Img.setImageResource( BeidouBoxParams.beidouSignal6 + R.mipmap.signal_0);
            singal7Img.setImageResource( BeidouBoxParams.beidouSignal7 + R.mipmap.signal_0);
            singal8Img.setImageResource( BeidouBoxParams.beidouSignal8 + R.mipmap.signal_0);
            singal9Img.setImageResource( BeidouBoxParams.beidouSignal9 + R.mipmap.signal_0);
            singal10Img.setImageResource( BeidouBoxParams.beidouSignal10 + R.mipmap.signal_0);
            if(BeidouBoxParams.userCardNumber==null)
                boxCardNumTv.setText("");
            else
                boxCardNumTv.setText( BeidouBoxParams.userCardNumber);
            boxEnergyTv.setText(BeidouBoxParams.kwh+ "%");

            // A positive wait time shows a countdown such as "12s", and 0 or less shows idle (空闲).
            if(BeidouBoxParams.sentWaitSec>0)
                boxStatusTv.setText(BeidouBoxParams.sentWaitSec+"s");
            else
                boxStatusTv.setText("空闲");
            // -1 means the frequency is unknown; any other value, for example 60, shows as "60秒卡".
            if(BeidouBoxParams.sendFreq != -1)
                boxFrequencyTv.setText(BeidouBoxParams.sendFreq + "秒卡");
            else
                boxFrequencyTv.setText("未知");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent event) {
        switch (event.getMessage().hashCode()) {

        }
    }
}
