/*
 * Shows a bottom-anchored, full-width dialog that displays a coordinate pair and lets the user
 * choose which map to open it in. The constructor builds everything at once: initDialog creates
 * the window, initView binds the views, and initDate fills in the degree-minute-second label and
 * shows or hides each third-party app entry depending on whether its package is installed. Clicks
 * on the third-party and system entries pass a type string and the current coordinates to the
 * caller's SendMsgHandler. The in-app entry starts AppMapActivity directly. setLonLat swaps in new
 * coordinates and refreshes the label and entries for later clicks.
 */
package com.drasalor.tdwt.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.activity.AppMapActivity;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateFormatter;

public class ChooseMapPopupWindow implements View.OnClickListener {
    private TextView baiduMapTv;//百度地图
    private TextView appMapTv;
    private TextView gaodeMapTV;//高德地图
    private TextView tengxunMapTv;//腾讯地图
    private Button cancleBtn;//取消按钮
    private TextView systemMapTv;//使用系统地图
    /**
     * The one dialog this class drives; initDialog creates it once, and show, hide and dismiss all
     * act on it.
     */
    private Dialog datePickerDialog;
    private TextView locattionTv;

    /**
     * Both coordinates are kept as strings but must parse as doubles, because initDate calls
     * Double.parseDouble on them and throws NumberFormatException otherwise.
     */
    private String gpsLongitude;
    private String gpsLatitude;
    private Context context;
    private SendMsgHandler mSendMsgHandler;

    /**
     * Callback that receives a type string naming the chosen map together with the current
     * longitude and latitude strings, in that order.
     */
    public interface SendMsgHandler {
        void sendMsg(String type,String gpsLongitude,String gpsLatitude);
    }

    /**
     * Every view exists once this returns, because initDialog runs here; the handler is called on
     * clicks without a null check, so it must be non-null.
     */
    public ChooseMapPopupWindow(Context context, String gpsLongitude, String gpsLatitude, SendMsgHandler mSendMsgHandler) {
        this.context = context;
        this.gpsLongitude = gpsLongitude;
        this.gpsLatitude = gpsLatitude;
        this.mSendMsgHandler = mSendMsgHandler;
        initDialog();
    }

    private void initDialog() {
        // The null guard keeps repeated calls from building a second dialog and a second set of
        // views.
        if (datePickerDialog == null) {
            //创建Dialog
            datePickerDialog = new Dialog(context, R.style.time_dialog);
            datePickerDialog.setCancelable(false);
            // This must come before setContentView, since Android rejects window features
            // requested after content is added.
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //加载布局
            datePickerDialog.setContentView(R.layout.dialog_choose_map);
            // Tapping outside the dialog cancels it, which closes it.
            datePickerDialog.setCanceledOnTouchOutside(true);
            Window window = datePickerDialog.getWindow();
            // Bottom gravity plus a width equal to the display's pixel width makes the dialog span
            // the whole screen along the bottom; for example, on a 1080-px-wide display it gets
            // wl.width = 1080.
            window.setGravity(Gravity.BOTTOM);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = displayMetrics.widthPixels;
            window.setAttributes(wl);
            // Runs only after setContentView, because findViewById needs the inflated
            // dialog_choose_map layout.
            initView();
        }
    }

    private void initView() {
        // Every id must exist in dialog_choose_map, or the listener and text calls that follow
        // throw NullPointerException.
        locattionTv = (TextView)datePickerDialog.findViewById(R.id.location_tv);

        appMapTv = (TextView) datePickerDialog.findViewById(R.id.app_map_tv);
        baiduMapTv = (TextView) datePickerDialog.findViewById(R.id.baidu_map_tv);
        gaodeMapTV = (TextView) datePickerDialog.findViewById(R.id.gaode_map_tv);
        tengxunMapTv = (TextView) datePickerDialog.findViewById(R.id.tengxun_map_tv);
        cancleBtn = (Button) datePickerDialog.findViewById(R.id.cancel_btn);
        systemMapTv = (TextView) datePickerDialog.findViewById(R.id.system_map_tv);

        // All six controls share this object as their listener, and onClick tells them apart by
        // view id.
        baiduMapTv.setOnClickListener(this);
        appMapTv.setOnClickListener(this);
        gaodeMapTV.setOnClickListener(this);
        tengxunMapTv.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        systemMapTv.setOnClickListener(this);
        initDate();
    }
    /**
     * 初始化控件数据
     */
    private void initDate() {
        // Shows longitude first and then latitude, each parsed to a double and formatted by
        // CoordinateFormatter.toDegreeMinuteSecond.
        locattionTv.setText("经度："+CoordinateFormatter.toDegreeMinuteSecond(Double.parseDouble(gpsLongitude))+"  "+"纬度："+CoordinateFormatter.toDegreeMinuteSecond(Double.parseDouble(gpsLatitude)));

        //百度地图是否安装
        if (ClickUtils.isAppInstalled(context, "com.baidu.BaiduMap")) {
            baiduMapTv.setVisibility(View.VISIBLE);
        } else {
            baiduMapTv.setVisibility(View.GONE);
        }
        //高德地图是否安装
        if (ClickUtils.isAppInstalled(context, "com.autonavi.minimap")) {
            gaodeMapTV.setVisibility(View.VISIBLE);
        } else {
            gaodeMapTV.setVisibility(View.GONE);
        }
        //腾讯地图是否安装
        if (ClickUtils.isAppInstalled(context, "com.tencent.map")) {
            tengxunMapTv.setVisibility(View.VISIBLE);
        } else {
            tengxunMapTv.setVisibility(View.GONE);
        }
    }

    /**
     * Later clicks send the new values, and the installed-app checks run again along with the
     * label update.
     */
    public void setLonLat(String gpsLongitude,String gpsLatitude){
        this.gpsLongitude = gpsLongitude;
        this.gpsLatitude = gpsLatitude;
        initDate();
    }

    /**
     * Can be called again after hide, because hide keeps the same dialog.
     */
    public void show(){
        datePickerDialog.show();
    }

    public void hide(){
        datePickerDialog.hide();
    }
    /**
     * Unlike hide, this removes the dialog for good, so later show calls are not meant for this
     * instance.
     */
    public void dismiss(){
        datePickerDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //取消按钮
            case R.id.cancel_btn:
                // Cancel hides instead of dismissing, so this instance can be shown again.
                hide();
                break;
            //百度地图
            case R.id.baidu_map_tv:
                // Map entries only report the choice through the handler; this class does not
                // close the dialog on these paths.
                mSendMsgHandler.sendMsg("baidu", gpsLongitude, gpsLatitude);
                break;
            //高德地图
            case R.id.gaode_map_tv:
                mSendMsgHandler.sendMsg("gaode", gpsLongitude, gpsLatitude);
                break;
            //腾讯地图
            case R.id.tengxun_map_tv:
                mSendMsgHandler.sendMsg("tengxun", gpsLongitude, gpsLatitude);
                break;
            case R.id.app_map_tv:

                // The in-app map bypasses the handler and passes the coordinate strings as "lon"
                // and "lat" extras.
                Intent intent = new Intent(context,AppMapActivity.class);
                intent.putExtra("lon",gpsLongitude);
                intent.putExtra("lat",gpsLatitude);
                context.startActivity(intent);
                break;
            case R.id.system_map_tv:
                // The system-map entry uses the type "othermap".
                mSendMsgHandler.sendMsg("othermap", gpsLongitude, gpsLatitude);
                break;
        }
    }

}
