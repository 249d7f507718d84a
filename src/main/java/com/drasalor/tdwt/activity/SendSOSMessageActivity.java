/*
 * Sends an SOS report: the user picks a contact number, one situation tile, one body-state tile
 * and a people count. The send button sends the report over the network through BoxInfoPresenter,
 * or, with no network and a connected box, as a Beidou card message through BeidouManager. A
 * background thread posts a message every second to the main-thread handler, which redraws the
 * unread count, box coordinates, connection and signal state, and the send button. The selected
 * codes live in statusCode and bodyStateCode, and only the two update methods set them. Setup runs
 * permission and GPS checks, which can open the location settings screen and come back through
 * onActivityResult.
 */
package com.drasalor.tdwt.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valledex.SdkConfig;
import com.valledex.dto.CardMessageDto;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.callback2.PointEventCallback;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.Position;
import com.drasalor.tdwt.entity.SosMessageInfo;
import com.drasalor.tdwt.presenter.BoxInfoPresenter;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateFormatter;
import com.drasalor.tdwt.util.PhoneUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.view.BluetoothDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Keeps the selected codes and people count between taps; they are read only when the send button
 * is pressed.
 */
public class SendSOSMessageActivity extends BaseActivity implements PointEventCallback {

    @BindView(R.id.contact_edit)EditText contactEdit;
    @BindView(R.id.cut_img)ImageView cutImg;
    @BindView(R.id.add_img)ImageView addImg;
    @BindView(R.id.signal_layout)RelativeLayout signalLayout;
    @BindView(R.id.connect_box_layout)LinearLayout connectBoxLayout;
    @BindView(R.id.connect_box_img)ImageView connectBoxImg;
    @BindView(R.id.connect_box_tv)TextView connectBoxTv;
    @BindView(R.id.news_unread_tv)TextView newsUnreadTv;
    @BindView(R.id.location_tv)TextView locationTv;
    @BindView(R.id.signal_icon)ImageView signalIcon;
    @BindView(R.id.send_btn)TextView sendBtn;
    @BindView(R.id.choose_contact_img)ImageView chooseContactImg;
    @BindView(R.id.people_num_tv)TextView peopleNumTv;

    @BindView(R.id.body_state_tv1)TextView bodyStateTv1;
    @BindView(R.id.body_state_tv2)TextView bodyStateTv2;
    @BindView(R.id.body_state_tv3)TextView bodyStateTv3;
    @BindView(R.id.body_state_tv4)TextView bodyStateTv4;
    @BindView(R.id.body_state_tv5)TextView bodyStateTv5;

    @BindView(R.id.situation_tv1)TextView situationTv1;
    @BindView(R.id.situation_tv2)TextView situationTv2;
    @BindView(R.id.situation_tv3)TextView situationTv3;
    @BindView(R.id.situation_tv4)TextView situationTv4;
    @BindView(R.id.situation_tv5)TextView situationTv5;
    @BindView(R.id.situation_tv6)TextView situationTv6;
    @BindView(R.id.situation_tv7)TextView situationTv7;
    @BindView(R.id.situation_tv8)TextView situationTv8;
    @BindView(R.id.situation_tv9)TextView situationTv9;
    @BindView(R.id.situation_tv10)TextView situationTv10;
    @BindView(R.id.situation_tv11)TextView situationTv11;
    @BindView(R.id.situation_tv12)TextView situationTv12;

    /**
     * Created in initEvents; it is null until then, and getPresenter hands that same null to the
     * base class before that point.
     */
    private BoxInfoPresenter presenter;
    /**
     * Replaced with a fresh dialog on every initLoadingDialog call; initClipboard dismisses
     * whichever instance is current.
     */
    private BluetoothDialog bluetoothDialog;
    private String contactNumber;
    /**
     * Loop flag shared with the refresh thread. startRefreshTimer sets it and onDestroy clears it,
     * and the thread stops at its next check, up to one second later.
     */
    private boolean timerRunning = false;
    /**
     * Situation code: 0x00 for the default tile situationTv12, and 0x01 to 0x0B for situationTv1
     * to situationTv11.
     */
    private byte statusCode = 0x00;
    /**
     * Body-state code: 0x00 for bodyStateTv5, and 0x01 to 0x04 for bodyStateTv1 to bodyStateTv4.
     */
    private byte bodyStateCode = 0x00;
    /**
     * Number of people; the add and cut handlers keep it between 1 and 255.
     */
    private int peopleCount = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_sos_message;
    }

    @Override
    public void readExtras(Bundle extras) {
        // ButterKnife binds every @BindView field and the @OnClick handler here; any view access
        // before this call sees null fields.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        // The presenter is made here, so the upload in sendSosMessage depends on this having run.
        presenter= new BoxInfoPresenter();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // The permission check comes first; its answer arrives in onPermissionResult, which leads
        // on to the GPS check.
        checkPermissions();
        setToolbar(true,getResources().getString(R.string.send_sos_message));
        startRefreshTimer();
        initListeners2();
        // Passing "00" highlights both default tiles and resets both codes to zero, so a report
        // sent without any tile taps carries 0x00 for both.
        updateSituation("00");
        updateBodyState("00");
        // Prefills the last number, which both send paths save.
        String contactStr=SpUtils.getString("last_sos_number");
        if (!TextUtils.isEmpty(contactStr)){
            contactEdit.setText(contactStr);
        }
    }

    private void initListeners2() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the refresh loop; without this the thread keeps posting to the handler after the
        // screen is gone.
        timerRunning=false;
    }

    /**
     * With a box already connected, opens BoxInfoActivity. Otherwise, if Bluetooth is off, it asks
     * the adapter to switch on and returns without showing anything, so the user taps again once
     * it is on. If Bluetooth is on, it shows the Bluetooth dialog.
     */
    private void connectBox(){
        if (BeidouBoxParams.isBoxConnectNormal){
            startActivity(new Intent(getActivity(),BoxInfoActivity.class));
        }else{
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()){
                BluetoothAdapter.getDefaultAdapter().enable();
                return;
            } else {
                initLoadingDialog();
            }
        }
    }

    public void initLoadingDialog() {
        // A new dialog is made on each call, so the isAdded test on the next line checks this
        // fresh instance.
        bluetoothDialog= new BluetoothDialog();
        if (bluetoothDialog.isAdded()){
            return;
        }
        // The dialog receives the context and also this activity.
        bluetoothDialog.setData(getActivity(),SendSOSMessageActivity.this);
        bluetoothDialog.show(getFragmentManager(), "");
    }

    /**
     * Dismisses the current Bluetooth dialog if one was ever created.
     */
    public void initClipboard(){
        if (bluetoothDialog!=null) {
            bluetoothDialog.dismiss();
        }
    }

    /**
     * Goes through every tile once: the tile matching numStr is drawn red with white text and sets
     * statusCode, and every other tile is greyed. Tile 12 stands for "00". Two-digit decimal
     * strings become hex codes, for example "10" gives 0x0A and "11" gives 0x0B. A string that
     * matches no tile greys all twelve and leaves statusCode unchanged.
     */
    private void updateSituation(String numStr){
        if (numStr.equals("00")){
            situationTv12.setTextColor(getResources().getColor(R.color.white));
            situationTv12.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            statusCode=(byte)0x00;
        }else{
            situationTv12.setTextColor(getResources().getColor(R.color.colorTextGray));
            situationTv12.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("01")){
            situationTv1.setTextColor(getResources().getColor(R.color.white));
            situationTv1.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            statusCode=(byte)0x01;
        }else{
            situationTv1.setTextColor(getResources().getColor(R.color.colorTextGray));
            situationTv1.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("02")){
            situationTv2.setTextColor(getResources().getColor(R.color.white));
            situationTv2.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            statusCode=(byte)0x02;
        }else{
            situationTv2.setTextColor(getResources().getColor(R.color.colorTextGray));
            situationTv2.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("03")){
            situationTv3.setTextColor(getResources().getColor(R.color.white));
            situationTv3.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            statusCode=(byte)0x03;
        }else{
            situationTv3.setTextColor(getResources().getColor(R.color.colorTextGray));
            situationTv3.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("04")){
            situationTv4.setTextColor(getResources().getColor(R.color.white));
            situationTv4.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            statusCode=(byte)0x04;
        }else{
            situationTv4.setTextColor(getResources().getColor(R.color.colorTextGray));
            situationTv4.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("05")){
            situationTv5.setTextColor(getResources().getColor(R.color.white));
            situationTv5.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            statusCode=(byte)0x05;
        }else{
            situationTv5.setTextColor(getResources().getColor(R.color.colorTextGray));
            situationTv5.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("06")){
            situationTv6.setTextColor(getResources().getColor(R.color.white));
            situationTv6.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            statusCode=(byte)0x06;
        }else{
            situationTv6.setTextColor(getResources().getColor(R.color.colorTextGray));
            situationTv6.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("07")){
            situationTv7.setTextColor(getResources().getColor(R.color.white));
            situationTv7.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            statusCode=(byte)0x07;
        }else{
            situationTv7.setTextColor(getResources().getColor(R.color.colorTextGray));
            situationTv7.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("08")){
            situationTv8.setTextColor(getResources().getColor(R.color.white));
            situationTv8.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            statusCode=(byte)0x08;
        }else{
            situationTv8.setTextColor(getResources().getColor(R.color.colorTextGray));
            situationTv8.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("09")){
            situationTv9.setTextColor(getResources().getColor(R.color.white));
            situationTv9.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            statusCode=(byte)0x09;
        }else{
            situationTv9.setTextColor(getResources().getColor(R.color.colorTextGray));
            situationTv9.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("10")){
            situationTv10.setTextColor(getResources().getColor(R.color.white));
            situationTv10.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            statusCode=(byte)0x0A;
        }else{
            situationTv10.setTextColor(getResources().getColor(R.color.colorTextGray));
            situationTv10.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("11")){
            situationTv11.setTextColor(getResources().getColor(R.color.white));
            situationTv11.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            statusCode=(byte)0x0B;
        }else{
            situationTv11.setTextColor(getResources().getColor(R.color.colorTextGray));
            situationTv11.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
    }

    /**
     * Same scheme as updateSituation for five tiles: bodyStateTv5 is the "00" tile, and tv1 to tv4
     * give 0x01 to 0x04. A string that matches no tile greys all five and keeps the old
     * bodyStateCode.
     */
    private void updateBodyState(String numStr){
        if (numStr.equals("00")){
            bodyStateTv5.setTextColor(getResources().getColor(R.color.white));
            bodyStateTv5.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            bodyStateCode=(byte)0x00;
        }else{
            bodyStateTv5.setTextColor(getResources().getColor(R.color.colorTextGray));
            bodyStateTv5.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("01")){
            bodyStateTv1.setTextColor(getResources().getColor(R.color.white));
            bodyStateTv1.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            bodyStateCode=(byte)0x01;
        }else{
            bodyStateTv1.setTextColor(getResources().getColor(R.color.colorTextGray));
            bodyStateTv1.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("02")){
            bodyStateTv2.setTextColor(getResources().getColor(R.color.white));
            bodyStateTv2.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            bodyStateCode=(byte)0x02;
        }else{
            bodyStateTv2.setTextColor(getResources().getColor(R.color.colorTextGray));
            bodyStateTv2.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("03")){
            bodyStateTv3.setTextColor(getResources().getColor(R.color.white));
            bodyStateTv3.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            bodyStateCode=(byte)0x03;
        }else{
            bodyStateTv3.setTextColor(getResources().getColor(R.color.colorTextGray));
            bodyStateTv3.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
        if (numStr.equals("04")){
            bodyStateTv4.setTextColor(getResources().getColor(R.color.white));
            bodyStateTv4.setBackground(getResources().getDrawable(R.drawable.background_shape_red_situation));
            bodyStateCode=(byte)0x04;
        }else{
            bodyStateTv4.setTextColor(getResources().getColor(R.color.colorTextGray));
            bodyStateTv4.setBackground(getResources().getDrawable(R.drawable.background_shape_lightgray_situition));
        }
    }

    /**
     * Network path. It picks the sender address, fills SosMessageInfo with the number, position,
     * both codes and the count, saves the number, and uploads through the presenter. The reply for
     * this URL arrives in onSuccess2.
     */
    private void sendSosMessage(String contactStr, Position position, int typeCode, int bodyType, int peopleNum){
        String terId = null;
        // A logged-in user sends the terminal address, or the account when that address is null.
        // This branch has no empty check, so a null GlobalParams.user leaves the address null and
        // the upload still goes ahead.
        if (GlobalParams.isLogin){
            if (GlobalParams.user!=null){
                if (GlobalParams.user.getTerminalAddr()!=null){
                    terId=GlobalParams.user.getTerminalAddr();
                }else {
                    terId=(GlobalParams.user.getAccount());
                }
            }
        }else{
            // A guest uses the last connected box id from SpUtils; with none stored, a message is
            // shown and nothing is uploaded.
            if (!SpUtils.getString("last_connect_box_id").equals("")){
                terId=(SpUtils.getString("last_connect_box_id"));
            }
            if (terId == null|| terId.equals("")) {
                showMessage("请先连接一次终端,再使用本功能");
                return;
            }
        }
        SosMessageInfo sosMessageInfo = new SosMessageInfo();
        sosMessageInfo.setAddr(terId);
        sosMessageInfo.setToPhone(contactStr);
        sosMessageInfo.setPosition(position);
        sosMessageInfo.setStatusType(typeCode);
        sosMessageInfo.setHealthType(bodyType);
        sosMessageInfo.setNumber(peopleNum);
        // The number is saved before the upload, whatever its outcome.
        SpUtils.put(getActivity(),"last_sos_number",contactStr);
        presenter.uploadSos("http://api.example/api/sos/send", sosMessageInfo);
    }

    /**
     * Beidou path. It counts how many of the ten beam signals equal 4, and at least one is needed;
     * otherwise a message is shown and nothing is sent. Example: if only beidouSignal3 and
     * beidouSignal7 are 4, count is 2 and sending goes ahead.
     */
    private void sendSosWithSignal(String contactStr, Position position, byte typeCode,byte bodyType, int peopleNum) {
        int count = 0;
        if (BeidouBoxParams.beidouSignal1 == 4) {
            count += 1;
        }
        if (BeidouBoxParams.beidouSignal2 == 4) {
            count += 1;
        }
        if (BeidouBoxParams.beidouSignal3 == 4) {
            count += 1;
        }
        if (BeidouBoxParams.beidouSignal4 == 4) {
            count += 1;
        }
        if (BeidouBoxParams.beidouSignal5 == 4) {
            count += 1;
        }
        if (BeidouBoxParams.beidouSignal6 == 4) {
            count += 1;
        }
        if (BeidouBoxParams.beidouSignal7 == 4) {
            count += 1;
        }
        if (BeidouBoxParams.beidouSignal8 == 4) {
            count += 1;
        }
        if (BeidouBoxParams.beidouSignal9 == 4) {
            count += 1;
        }
        if (BeidouBoxParams.beidouSignal10 == 4) {
            count += 1;
        }
        if (count < 1) {
            showMessage("信号不好，请移动终端位置");
            return;
        }

        // refreshStatusViews closes this loading indicator with a timeout toast if it is still
        // showing when sentWaitSec is zero or below.
        MainApp.getInstance().showLoading("发送中...");

        // Wraps the same position, codes and count as the network path into a card message.
        CardMessageDto sendMessage = BeidouMessageBuilder.getInstance().buildTrackReport(contactStr,position,typeCode,bodyType,peopleNum);

        // In SdkConfig.mode 1 the whole card message goes to the manager; in any other mode only
        // its content is sent through encodeCommand with a fixed command string.
        if (SdkConfig.mode==1) {
            BeidouManager.getInstance().sendCardMessage(sendMessage);
        } else {
            BeidouManager.getInstance().encodeCommand("424524","1",sendMessage.getContent());
        }

        // Records an analytics event for the SOS send, then saves the number as the network path
        // does.
        MobclickAgent.onEvent(getActivity(),"message_sos");
        SpUtils.put(getActivity(),"last_sos_number",contactStr);
        // Starts the app-wide wait timer. While BeidouBoxParams.sentWaitSec is above zero,
        // refreshStatusViews keeps the button disabled and shows the seconds in the no-network box
        // branch.
        MainApp.getInstance().startNewSentWaitSecTimer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 22 gets through whatever its result code, because it returns from the location
        // settings screen opened in checkGpsEnabled; codes 3 and 5 need RESULT_OK.
        if (resultCode == RESULT_OK || requestCode == 22) {
            switch (requestCode) {
                case 22:
                    // After the user returns from settings, initAmap is called and the GPS warning
                    // is closed without checking GPS again.
                    MainApp.getInstance().initAmap();
                    dismissWarnDialog();
                    break;
                // Reply from the system contact picker, which is used when not logged in.
                case 3:
                    if (data != null) {
                        Uri uri = data.getData();
                        // contacts[0] is read as the name and contacts[1] as the number.
                        String[] contacts = ClickUtils.getContactInfo(uri, getActivity());
                        if (contacts != null) {
                            String name = contacts[0];
                            String number = contacts[1];
                            number = PhoneUtils.extractDigits(number);
                            // extractDigits is expected to strip the number down to plain
                            // digits. Anything other than 11 characters is rejected and the field
                            // keeps its old text.
                            if (number.length()!=11){
                                showMessage("手机号码格式不对");
                                break;
                            }
                            contactEdit.setText(number);
                        }
                    }
                    break;
                // Reply from ChooseContactActivity, which is used when logged in. Its result goes
                // into the field as is, without the 11-digit check used for code 3.
                case 5:
                    String result = data.getStringExtra("contactResult");
                    contactEdit.setText(result);
                    break;
            }
        }
    }

    @Override
    public void onSuccess2(String url) {
        super.onSuccess2(url);
        switch (url) {
            case "http://api.example/api/sos/send":
                showWarnDialog("您的SOS信息已发送短信至联系人，请10分钟内不要重复发送，10分钟内发送SOS不会发新短信，因为短信过多会影响联系人正常接收。", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       dismissWarnDialog();
                    }
                });
                break;
        }
    }

    @Override
    public void onRecordSaved(String statusCode, String resultString, long time, String processClass) {
        super.onRecordSaved(statusCode, resultString, time, processClass);
        if (statusCode.equals("13")) {
            showWarnDialog("您的SOS信息已发送短信至联系人，请10分钟内不要重复发送，10分钟内发送SOS不会发新短信，因为短信过多会影响联系人正常接收。", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissWarnDialog();
                }
            });
        }
    }

    @Override
    @OnClick({R.id.add_img, R.id.cut_img, R.id.send_btn, R.id.situation_tv1,R.id.situation_tv2,R.id.situation_tv3,R.id.situation_tv4,R.id.situation_tv5,
            R.id.situation_tv6,R.id.situation_tv7,R.id.situation_tv8,R.id.situation_tv9,R.id.situation_tv10,R.id.situation_tv11,R.id.situation_tv12,
                R.id.body_state_tv1,R.id.body_state_tv2,R.id.body_state_tv3,R.id.body_state_tv4,R.id.body_state_tv5,R.id.choose_contact_img,R.id.connect_box_layout})
    public void onClick(View view){
        // A tap within 300 ms of the previous one is dropped before any handling.
        if (ClickUtils.isFastClick(300)){
            return;
        }
        super.onClick(view);
        switch (view.getId()){
            case R.id.cancel_btn:
                initClipboard();
                break;
            case R.id.add_img:
                // The count is capped at 255, where further add taps do nothing. Example: starting
                // from 1, three add taps show 4.
                if (peopleCount < 255) {
                    peopleCount += 1;
                    peopleNumTv.setText(String.valueOf(peopleCount));
                }
                break;
            case R.id.cut_img:
                // The lower bound is 1, so cut never takes the count to zero.
                if (peopleCount > 1) {
                    peopleCount -= 1;
                    peopleNumTv.setText(String.valueOf(peopleCount));
                }
                break;
            case R.id.send_btn:
                // The text is trimmed first, so surrounding spaces don't count toward the 11
                // characters.
                String contactStr=contactEdit.getText().toString().trim();
                if (TextUtils.isEmpty(contactStr)){
                    showMessage("联系人号码不能为空");
                }else{
                    // Three checks run in order: not empty, exactly 11 characters, then
                    // ClickUtils.isPhoneNumber. Any failure shows a message and sends nothing.
                    if (contactStr.length()!=11){
                        showMessage("联系人号码格式不对");
                    }else{
                        if (!ClickUtils.isPhoneNumber(contactStr)){
                            showMessage("联系人号码格式不对");
                            return;
                        }
                        // The sent position comes from the GlobalParams coordinates, while the
                        // location text on screen is built from the BeidouBoxParams coordinates.
                        Position position = new Position();
                        position.setLongitude(GlobalParams.gpsLongitude);
                        position.setLatitude(GlobalParams.gpsLatitude);
                        position.setAltitude(GlobalParams.gpsAltitude);
                        // The position time in epoch seconds, as ReportPeaceMessageActivity sets it.
                        position.setTime(Long.parseLong(TimeUtils.getTimestamp()));
                        // Network takes priority over the box: when both are available, the report
                        // goes through sendSosMessage.
                        if (ClickUtils.isNetworkAvailable()){
                            sendSosMessage(contactStr,position,statusCode,bodyStateCode,peopleCount);
                        }else{
                            if (BeidouBoxParams.isBoxConnectNormal) {
                                sendSosWithSignal(contactStr, position, statusCode,bodyStateCode,peopleCount);
                            }else{
                                showMessage("请连接终端或打开移动网络再发送");
                            }
                        }
                    }
                }
                break;
            case R.id.choose_contact_img:
                // Guests pick from the phone's contacts (reply code 3) and logged-in users use
                // ChooseContactActivity (reply code 5). Each branch breaks on its own, so neither
                // falls through into connect_box_layout.
                if (!GlobalParams.isLogin) {
                    Intent contactIndent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(contactIndent, 3);
                    break;
                }else{
                    Intent intentCon = new Intent(getActivity(), ChooseContactActivity.class);
                    intentCon.putExtra("fromPage", "SendSOSMessageActivity");
                    startActivityForResult(intentCon, 5);
                    break;
                }
            case R.id.connect_box_layout:
                connectBox();
                break;
            case R.id.situation_tv1:
                updateSituation("01");
                break;
            case R.id.situation_tv2:
                updateSituation("02");
                break;
            case R.id.situation_tv3:
                updateSituation("03");
                break;
            case R.id.situation_tv4:
                updateSituation("04");
                break;
            case R.id.situation_tv5:
                updateSituation("05");
                break;
            case R.id.situation_tv6:
                updateSituation("06");
                break;
            case R.id.situation_tv7:
                updateSituation("07");
                break;
            case R.id.situation_tv8:
                updateSituation("08");
                break;
            case R.id.situation_tv9:
                updateSituation("09");
                break;
            case R.id.situation_tv10:
                updateSituation("10");
                break;
            case R.id.situation_tv11:
                updateSituation("11");
                break;
            // Tile 12 is the default tile and maps to "00".
            case R.id.situation_tv12:
                updateSituation("00");
                break;
            case R.id.body_state_tv1:
                updateBodyState("01");
                break;
            case R.id.body_state_tv2:
                updateBodyState("02");
                break;
            case R.id.body_state_tv3:
                updateBodyState("03");
                break;
            case R.id.body_state_tv4:
                updateBodyState("04");
                break;
            // bodyStateTv5 is the default body-state tile and maps to "00".
            case R.id.body_state_tv5:
                updateBodyState("00");
                break;
            default:
                break;
        }
    }

    /**
     * The timerRunning guard means a second call while the loop runs starts no extra thread. Each
     * tick sends what=1 to the handler, so the view work runs on the main thread, not on this
     * worker. An exception, including an interruption during sleep, ends the loop and is logged.
     */
    private void startRefreshTimer() {
        if (!timerRunning) {
            timerRunning = true;
            //此处设置定时刷新.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (timerRunning) {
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
     * Runs every second from the handler and branches on box connection first, then on network.
     * Send button states: with network it is enabled. With no network and a box, it shows a
     * disabled countdown while sentWaitSec is above zero, a disabled no-signal label when no beam
     * is at 4, and is enabled otherwise. With neither network nor box it is disabled.
     */
    private void refreshStatusViews(){
        if (GlobalParams.unReadNewsNum > 0) {
            newsUnreadTv.setText(GlobalParams.unReadNewsNum + "");
            newsUnreadTv.setVisibility(View.VISIBLE);
        } else {
            newsUnreadTv.setVisibility(View.GONE);
        }
        // Exactly 0,0 counts as no fix. A longitude of exactly 0 with a nonzero latitude gets the
        // W suffix, since the hemisphere tests use > 0.
        if (BeidouBoxParams.gpsLongitude == 0 && BeidouBoxParams.gpsLatitude == 0) {
            locationTv.setText("未知");
        } else {
            String string = CoordinateFormatter.toDegreeMinuteSecond(Double.valueOf(BeidouBoxParams.gpsLongitude))
                    + (BeidouBoxParams.gpsLongitude > 0 ? "E" : "W")+"  "
                    + CoordinateFormatter.toDegreeMinuteSecond(Double.valueOf(BeidouBoxParams.gpsLatitude))
                    + (BeidouBoxParams.gpsLatitude > 0 ? "N" : "S");
            locationTv.setText(string);
        }
        if (BeidouBoxParams.isBoxConnectNormal){
            connectBoxImg.setImageResource(R.mipmap.connect_box_icon);
            // A null card number leaves the label empty instead of appending null.
            if (BeidouBoxParams.userCardNumber == null) {
                connectBoxTv.setText("");
            } else {
                connectBoxTv.setText("北斗应急终端" + BeidouBoxParams.userCardNumber);
            }
            connectBoxLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.cilckable_white));
            // Uses the same beam count as sendSosWithSignal, mapped to icons: 0 gives signal1, 1
            // gives signal2, 2 gives signal3, 3 gives signal4, and 4 or more give signal5.
            // Example: five beams at 4 show signal5.
            int count = 0;
            if (BeidouBoxParams.beidouSignal1 == 4) {
                count += 1;
            }
            if (BeidouBoxParams.beidouSignal2 == 4) {
                count += 1;
            }
            if (BeidouBoxParams.beidouSignal3 == 4) {
                count += 1;
            }
            if (BeidouBoxParams.beidouSignal4 == 4) {
                count += 1;
            }
            if (BeidouBoxParams.beidouSignal5 == 4) {
                count += 1;
            }
            if (BeidouBoxParams.beidouSignal6 == 4) {
                count += 1;
            }
            if (BeidouBoxParams.beidouSignal7 == 4) {
                count += 1;
            }
            if (BeidouBoxParams.beidouSignal8 == 4) {
                count += 1;
            }
            if (BeidouBoxParams.beidouSignal9 == 4) {
                count += 1;
            }
            if (BeidouBoxParams.beidouSignal10 == 4) {
                count += 1;
            }
            if (count == 0) {
                signalIcon.setImageResource(R.mipmap.signal1);
            } else if (count == 1) {
                signalIcon.setImageResource(R.mipmap.signal2);
            } else if (count == 2) {
                signalIcon.setImageResource(R.mipmap.signal3);
            } else if (count == 3) {
                signalIcon.setImageResource(R.mipmap.signal4);
            } else {
                signalIcon.setImageResource(R.mipmap.signal5);
            }
            signalLayout.setVisibility(View.VISIBLE);
            if (ClickUtils.isNetworkAvailable()){
                sendBtn.setClickable(true);
                sendBtn.setText(R.string.send);
                sendBtn.setBackground(getResources().getDrawable(R.drawable.clickable_oval_red));
            }else {
                if (count < 1) {
                    if (BeidouBoxParams.sentWaitSec > 0) {
                        sendBtn.setClickable(false);
                        sendBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                        sendBtn.setBackground(getResources().getDrawable(R.drawable.oval_background_colorgray_84));
                    } else {
                        sendBtn.setClickable(false);
                        sendBtn.setText(R.string.no_signal);
                        sendBtn.setBackground(getResources().getDrawable(R.drawable.oval_background_colorgray_84));
                    }
                } else {
                    if (BeidouBoxParams.sentWaitSec > 0) {
                        sendBtn.setClickable(false);
                        sendBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                        sendBtn.setBackground(getResources().getDrawable(R.drawable.oval_background_colorgray_84));
                    } else {
                        sendBtn.setClickable(true);
                        sendBtn.setText(R.string.send);
                        sendBtn.setBackground(getResources().getDrawable(R.drawable.clickable_oval_red));
                    }
                }
                // A loading indicator still showing after the wait has run out is treated as a
                // timeout: a toast is shown and the indicator is hidden.
                if (MainApp.getInstance().isShowIngLoading() && BeidouBoxParams.sentWaitSec <= 0) {
                    showToast("请求超时");
                    MainApp.getInstance().hideLoading();
                }
                if (MainApp.getInstance().isShowIngLoading() && BeidouBoxParams.sentWaitSec <= 0) {
                    hideLoading2();
                }
            }
        }else{
            // With network but no box, only the button is set here; the connection row keeps
            // whatever state it last had.
            if (ClickUtils.isNetworkAvailable()) {
                sendBtn.setClickable(true);
                sendBtn.setText(R.string.send);
                sendBtn.setBackground(getResources().getDrawable(R.drawable.clickable_oval_red));
            } else {
                // With no box and no network, the row shows the disconnected state, the signal row
                // is hidden and the button is disabled.
                connectBoxImg.setImageResource(R.mipmap.unconnect_box_icon);
                connectBoxTv.setText(R.string.unconnect_box_detail);
                connectBoxLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.clickable_oval_pink));
                signalIcon.setImageResource(R.mipmap.signal0);
                signalLayout.setVisibility(View.GONE);
                sendBtn.setClickable(false);
                sendBtn.setText("无网络");
                sendBtn.setBackground(getResources().getDrawable(R.drawable.oval_background_colorgray_84));
            }
        }
    }

    /**
     * Built during field initialization on the main thread, so it uses the main looper; only
     * what=1 is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshStatusViews();
                    break;
            }
        }
    };

    @Override
    protected void onPermissionResult(int requestCode,boolean result) {
        if (requestCode == permissionRequestCode) {
            if (result){
                checkGpsEnabled();
            } else {
                showMessage("请给予相关的权限，否则APP将不能获取位置信息");
            }
        } else {
            checkGpsEnabled();
        }
    }

    /**
     * If the GPS provider is off, the warning dialog's button opens location settings with request
     * 22, which onActivityResult handles. If GPS is on, initAmap is called at once.
     */
    private void checkGpsEnabled(){
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            showWarnDialog("请打开手机GPS定位，\n否则APP将不能正常使用", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 22);
                    dismissWarnDialog();
                }
            });
        }else{
            MainApp.getInstance().initAmap();
        }
    }
}
