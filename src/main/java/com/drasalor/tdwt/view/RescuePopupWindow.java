/*
 * Shows a bottom-anchored, full-width dialog for composing a short rescue message, choosing one of
 * six rescue categories and sending it to a fixed number. The constructor builds the dialog and
 * wires its listeners once. show starts a background loop that posts a message each second to
 * adapterHandler, whose refreshStatus enables or disables the send button from the connection,
 * signal and wait-time values shared in BeidouBoxParams; the loop runs while isRefreshing is true,
 * which hide and the dismiss listener clear. Tapping a category stores its RescueType string in
 * msgType and recolours the six labels; tapping send encodes the text with msgType, transmits it,
 * stores it and hides the dialog.
 */
package com.drasalor.tdwt.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valledex.SdkConfig;
import com.valledex.dto.CardMessageDto;
import com.valledex.util.GeoTimeUtils;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.Enum.MsgStatus;
import com.drasalor.tdwt.entity.Enum.RescueType;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.util.BeidouMessageCodec;

import java.util.Calendar;

public class RescuePopupWindow implements View.OnClickListener {

    private TextView limTv;
    private EditText msgEditTv;
    private Button sendMsgBtn;
    private TextView rescueTv;
    private TextView noFoodTv;
    private TextView injuredTv;
    private TextView equipmentDamageTv;
    private TextView getLostTv;
    private TextView lifeThreatenedTv;
    /**
     * The single dialog this class wraps; every view lookup goes through it, so initView can only
     * run after setContentView.
     */
    private Dialog datePickerDialog;
    private Context mContext;
    /**
     * Set by autoRefresh and cleared by hide or the dismiss listener; the refresh thread checks it
     * once per second and leaves its loop when it reads false.
     */
    private boolean isRefreshing = false;


    /**
     * Category sent with the message; it starts at HELP to match isRescue being the one flag set
     * at start, and each category click keeps exactly one of the six flags true.
     */
    private String msgType = RescueType.HELP.str();
    private boolean isRescue = true;//救援
    private boolean isNoFood = false;
    private boolean isInjured = false;//受伤/生病
    private boolean isEquipmentDamage = false;//设备损坏
    private boolean isGetLost = false;//迷失方向
    private boolean isLifeThreatened = false;//生命受到威胁


    public RescuePopupWindow(Context activity) {
        mContext = activity;
        initDialog();
    }

    private void initDialog() {
        // The null check lets the setup run at most once per instance, and the constructor is its
        // only caller.
        if (datePickerDialog == null) {

            datePickerDialog = new Dialog(mContext, R.style.time_dialog);
            datePickerDialog.setCancelable(false);
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.dialog_rescue);
            // Dialog.setCanceledOnTouchOutside(true) also turns cancelability back on, so back
            // presses and outside taps close the dialog and fire the dismiss listener.
            datePickerDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = datePickerDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager m = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE); // 获取屏幕宽、高用
            DisplayMetrics dm = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值
            // Width is the full screen width in pixels; with BOTTOM gravity the dialog spans the
            // bottom edge of the screen.
            p.width = dm.widthPixels;
            dialogWindow.setAttributes(p);
            // initView has to come first, because initEvent and initDate both use the view fields
            // it fills.
            initView();
            initEvent();
            initDate();
        }
    }

    private void initView() {
        msgEditTv = (EditText) datePickerDialog.findViewById(R.id.send_message_edit);
        limTv = (TextView) datePickerDialog.findViewById(R.id.edit_laset_tv);
        sendMsgBtn = (Button) datePickerDialog.findViewById(R.id.sned_message_btn);
        rescueTv = (TextView) datePickerDialog.findViewById(R.id.rescue_tv);
        noFoodTv = (TextView) datePickerDialog.findViewById(R.id.no_food_tv);
        injuredTv = (TextView) datePickerDialog.findViewById(R.id.injured_tv);
        equipmentDamageTv = (TextView) datePickerDialog.findViewById(R.id.equipment_damage_tv);
        getLostTv = (TextView) datePickerDialog.findViewById(R.id.get_lost_tv);
        lifeThreatenedTv = (TextView) datePickerDialog.findViewById(R.id.life_threatened_tv);
    }

    private void initEvent() {
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on dismiss, including a cancel by back press or outside tap, and lets the
                // refresh thread leave its loop after its current sleep.
                isRefreshing = false;//自动刷新结束
            }
        });
        msgEditTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows how many of 30 characters remain, recomputed from the whole text after
                // each change: 12 typed characters show 18.
                limTv.setText("" + (30 - msgEditTv.getText().length()));
            }
        });
        sendMsgBtn.setOnClickListener(this);
        rescueTv.setOnClickListener(this);
        noFoodTv.setOnClickListener(this);
        injuredTv.setOnClickListener(this);
        equipmentDamageTv.setOnClickListener(this);
        getLostTv.setOnClickListener(this);
        lifeThreatenedTv.setOnClickListener(this);
    }

    private void initDate() {
        initRescueView();
    }

    private void initRescueView() {
        // Each label is drawn selected (white text on the primary shape) when its flag is true and
        // unselected (gray text on a white rectangle) otherwise; onClick calls this after every
        // flag change, and initDate calls it once for the starting HELP state.
        rescueTv.setTextColor(isRescue ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.colorBlackgray));
        rescueTv.setBackground(isRescue ? mContext.getResources().getDrawable(R.drawable.background_shape_primary) : mContext.getResources().getDrawable(R.drawable.background_rectangle_white));
        noFoodTv.setTextColor(isNoFood ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.colorBlackgray));
        noFoodTv.setBackground(isNoFood ? mContext.getResources().getDrawable(R.drawable.background_shape_primary) : mContext.getResources().getDrawable(R.drawable.background_rectangle_white));
        injuredTv.setTextColor(isInjured ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.colorBlackgray));
        injuredTv.setBackground(isInjured ? mContext.getResources().getDrawable(R.drawable.background_shape_primary) : mContext.getResources().getDrawable(R.drawable.background_rectangle_white));
        equipmentDamageTv.setTextColor(isEquipmentDamage ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.colorBlackgray));
        equipmentDamageTv.setBackground(isEquipmentDamage ? mContext.getResources().getDrawable(R.drawable.background_shape_primary) : mContext.getResources().getDrawable(R.drawable.background_rectangle_white));
        getLostTv.setTextColor(isGetLost ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.colorBlackgray));
        getLostTv.setBackground(isGetLost ? mContext.getResources().getDrawable(R.drawable.background_shape_primary) : mContext.getResources().getDrawable(R.drawable.background_rectangle_white));
        lifeThreatenedTv.setTextColor(isLifeThreatened ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.colorBlackgray));
        lifeThreatenedTv.setBackground(isLifeThreatened ? mContext.getResources().getDrawable(R.drawable.background_shape_primary) : mContext.getResources().getDrawable(R.drawable.background_rectangle_white));

    }

    /**
     * 开始自动刷新
     */
    private void autoRefresh() {
        // The guard stops a second show from starting another loop while the flag is still set.
        if (!isRefreshing) {
            isRefreshing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (isRefreshing) {
                            // Each pass posts what = 1 so that refreshStatus runs on the handler's
                            // thread and not on this background thread; the first post goes out at
                            // once, then one follows each second.
                            Message message = new Message();
                            message.what = 1;
                            adapterHandler.sendMessage(message);
                            Thread.sleep(1000);
                        }
                    } catch (Exception ex) {
                        Log.e("InfoMessage", ex.toString());
                    }
                }
            }).start();
        }
    }

    /**
     * 处理自动刷新的数据
     */
    private Handler adapterHandler = new Handler() {
        // Created with the no-argument Handler constructor in a field initializer, so it delivers
        // to the Looper of the thread that constructs this popup; only what = 1 triggers any work.
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    refreshStatus();
                    break;

                default:
                    break;
            }
        }
    };

    private void refreshStatus() {
        // The button state follows a fixed order of checks: no box connection first, then whether
        // any signal qualifies, then the remaining wait seconds.
        if (!BeidouBoxParams.isBoxConnectNormal) {
            //北斗盒子无连接
            sendMsgBtn.setText("未连接");
            sendMsgBtn.setClickable(false);
            sendMsgBtn.setBackground(mContext.getResources().getDrawable(R.drawable.background_shape_darkgray));
        } else {
            //有连接
            int signalLevel = 0;
            // signalLevel counts how many of the ten signal values equal exactly 4; with only
            // beidouSignal2 and beidouSignal7 at 4 it is 2, and any other value, such as 3, adds
            // nothing.
            if (BeidouBoxParams.beidouSignal1 == 4) {
                signalLevel += 1;
            }

            if (BeidouBoxParams.beidouSignal2 == 4) {
                signalLevel += 1;
            }

            if (BeidouBoxParams.beidouSignal3 == 4) {
                signalLevel += 1;
            }

            if (BeidouBoxParams.beidouSignal4 == 4) {
                signalLevel += 1;
            }

            if (BeidouBoxParams.beidouSignal5 == 4) {
                signalLevel += 1;
            }

            if (BeidouBoxParams.beidouSignal6 == 4) {
                signalLevel += 1;
            }

            if (BeidouBoxParams.beidouSignal7 == 4) {
                signalLevel += 1;
            }

            if (BeidouBoxParams.beidouSignal8 == 4) {
                signalLevel += 1;
            }

            if (BeidouBoxParams.beidouSignal9 == 4) {
                signalLevel += 1;
            }

            if (BeidouBoxParams.beidouSignal10 == 4) {
                signalLevel += 1;
            }

            // One qualifying signal is enough to allow sending; if sentWaitSec is 12 the button
            // reads 12s and stays disabled, and at 0 it reads 发送 and becomes clickable.
            if (signalLevel >= 1) {
                //信息满足发送消息的条件
                if (BeidouBoxParams.sentWaitSec > 0) {
                    //正在等待发送时间
                    sendMsgBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                    sendMsgBtn.setClickable(false);
                    sendMsgBtn.setBackground(mContext.getResources().getDrawable(R.drawable.background_shape_darkgray));
                } else {
                    //无等待时间
                    sendMsgBtn.setText("发送");
                    sendMsgBtn.setClickable(true);
                    sendMsgBtn.setBackground(mContext.getResources().getDrawable(R.drawable.background_shape_primary));
                }
            } else {
                //搜星但暂无信号
                sendMsgBtn.setClickable(false);
                sendMsgBtn.setBackground(mContext.getResources().getDrawable(R.drawable.background_shape_darkgray));
                // With no qualifying signal the button stays disabled either way, and a running
                // wait countdown is shown in place of the weak-signal label.
                if (BeidouBoxParams.sentWaitSec > 0) {
                    sendMsgBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                } else {
                    sendMsgBtn.setText("信号弱");
                }
            }
        }
    }

    /**
     * 发送存储到数据库并发送一条消息
     */
    private void sendRescueMsg() {
        // The text is trimmed first, so whitespace-only input counts as empty and only shows the
        // toast; nothing is built or sent.
        String value = msgEditTv.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            MainApp.getInstance().showMsg("消息内容不能为空");
        } else {
            //存在用户消息
            UserMessage userMessage = new UserMessage();
            userMessage.setCreatedTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(), null));
            userMessage.setFromNumber(BeidouBoxParams.userCardNumber);
            // The destination is the fixed number 424524, which the contact cache call below also
            // uses.
            userMessage.setSendNumber("424524");
            userMessage.setContent(value);
            userMessage.setMessageType("消息来自北斗网");
            userMessage.setDataStatusType(MsgStatus.Wait.str());

            userMessage.setLongitude("" + BeidouBoxParams.gpsLongitude);
            userMessage.setLatitude("" + BeidouBoxParams.gpsLatitude);
            // Altitude is cast to int before formatting, which drops the fraction, so 123.9
            // becomes "123"; longitude and latitude keep their full string form.
            userMessage.setAltitude("" + (int)BeidouBoxParams.gpsAltitude);

            try {

                // If encoding or sending throws, nothing is cached or saved, the popup stays open
                // and the user is told the send failed.
                CardMessageDto cardMessageDto = BeidouMessageCodec.getInstance().encodeTextWithSender(userMessage, msgType,null);
                // Mode 1 sends the whole encoded card message; any other mode sends only its
                // destination and content through encodeCommand.
                if (SdkConfig.mode == 1) {
                    //北斗盒子版本
                    BeidouManager.getInstance().sendCardMessage(cardMessageDto);
                } else {
                    //模块版本
                    BeidouManager.getInstance().encodeCommand(cardMessageDto.getToCardNumber(), "1", cardMessageDto.getContent());
                }

                // Caching, saving and the wait timer all run only after the send call has returned
                // without throwing.
                BoxContactDao.getInstance().cacheFromBoxId("424524", value, true);
                BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(userMessage);

                MainApp.getInstance().startNewSentWaitSecTimer();
                // hide, not dismiss, keeps the dialog with its typed text and chosen category for
                // the next show, and it stops the refresh loop.
                hide();
            } catch (Exception e) {
                e.printStackTrace();
                MainApp.getInstance().showMsg("发送失败");
            }
        }
    }

    public void show() {
        // The refresh loop starts before the dialog is shown, so the button takes its state from
        // the shared values right after the dialog appears.
        autoRefresh();
        datePickerDialog.show();
    }

    public void hide() {
        // Dialog.hide fires no dismiss listener, so the flag is cleared directly here.
        isRefreshing = false;
        datePickerDialog.hide();
    }

    public void dismiss() {
        // Dismissing fires the listener that stops the refresh loop.
        datePickerDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Send clicks go straight to sendRescueMsg; each category click stores that category's
        // RescueType string, sets its own flag, clears the other five and redraws the labels.
        switch (view.getId()) {
            case R.id.sned_message_btn:
                sendRescueMsg();
                break;
            case R.id.rescue_tv:
                msgType = RescueType.HELP.str();
                isRescue = true;
                isNoFood = false;
                isInjured = false;
                isEquipmentDamage = false;
                isGetLost = false;
                isLifeThreatened = false;
                initRescueView();
                break;
            case R.id.no_food_tv:
                msgType = RescueType.FOOD.str();
                isRescue = false;
                isNoFood = true;
                isInjured = false;
                isEquipmentDamage = false;
                isGetLost = false;
                isLifeThreatened = false;
                initRescueView();
                break;
            case R.id.injured_tv:
                msgType = RescueType.HURT.str();
                isRescue = false;
                isNoFood = false;
                isInjured = true;
                isEquipmentDamage = false;
                isGetLost = false;
                isLifeThreatened = false;
                initRescueView();
                break;
            case R.id.equipment_damage_tv:
                msgType = RescueType.DEVICE.str();
                isRescue = false;
                isNoFood = false;
                isInjured = false;
                isEquipmentDamage = true;
                isGetLost = false;
                isLifeThreatened = false;
                initRescueView();
                break;
            case R.id.get_lost_tv:
                msgType = RescueType.LOST.str();
                isRescue = false;
                isNoFood = false;
                isInjured = false;
                isEquipmentDamage = false;
                isGetLost = true;
                isLifeThreatened = false;
                initRescueView();
                break;
            case R.id.life_threatened_tv:
                msgType = RescueType.LIFE.str();
                isRescue = false;
                isNoFood = false;
                isInjured = false;
                isEquipmentDamage = false;
                isGetLost = false;
                isLifeThreatened = true;
                initRescueView();
                break;
        }
    }
}
