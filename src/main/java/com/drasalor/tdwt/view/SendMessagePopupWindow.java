/*
 * A dialog anchored to the bottom of the screen that composes and sends a short message to a six-
 * or eleven-digit card number, optionally with the current GPS position. The body is either free
 * text or one of three stored quick-reply texts. show() loads per-type defaults and starts a
 * one-second polling thread that posts to a main-thread Handler, which updates the send button
 * from BeidouBoxParams connection, signal and wait values; hide() or dismissal stops the polling.
 * Sending validates the input, builds a UserMessage, encodes it with BeidouMessageCodec, transmits
 * it through BeidouManager, then caches the contact and saves the message. A separate editor panel
 * edits the quick-reply texts and stores them in SpUtils.
 */
package com.drasalor.tdwt.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valledex.ValleDexState;
import com.valledex.dto.CardMessageDto;
import com.valledex.util.TimeFormatUtil;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.util.BeidouMessageCodec;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.ByteLengthUtil;
import com.drasalor.tdwt.entity.BoxContact;
import com.drasalor.tdwt.entity.Enum.DataStatusType;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Enum.MsgType;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.event.MessageEvent;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * 发送信息弹窗
 */
public class SendMessagePopupWindow implements View.OnClickListener {

    /**
     * Used for resources, the window service and SpUtils writes.
     */
    private Context context;
    /**
     * The single Dialog that hosts every view. It is built once in initDialog and reused by show,
     * hide and dismiss.
     */
    private Dialog datePickerDialog;
    /**
     * Holds which quick-reply slot (1, 2 or 3) the editor panel is editing, set by the edit icons.
     * It stays -1 until an icon is tapped, and saving with -1 writes to no slot.
     */
    private int editorStatus = -1;
    /**
     * Whether the position is attached. It also sets the body budget to 66 bytes when on and 70
     * when off.
     */
    private boolean isSendLocation = true;
    /**
     * Loop flag for the polling thread. It is set true by autoRefresh and cleared by hide() and by
     * the dismiss listener.
     */
    private boolean isRefreshing = false;
    /**
     * MSG_SAFE gives an editable contact and remembers the last card id; any other type locks the
     * contact to the stored SOS card.
     */
    private MsgType mMsgType = MsgType.MSG_SAFE;

    private EditText sendMessageDialogContactEdit;
    private EditText sendMessageDialogContentEdit;
    private ImageView sendMessageDialogContactImg;
    private ImageView sendMessageLocationImg;
    private ImageView checkBoxEditImg1;
    private ImageView checkBoxEditImg2;
    private ImageView checkBoxEditImg3;
    private Button sendMessageDialogSendBtn;
    private CheckBox editCheckbox;
    /**
     * A single editor field shared by all three quick-reply slots; editorStatus says which slot it
     * belongs to.
     */
    private EditText editorMessageEdit;
    private TextView editorMessageLastNumTv;
    private Button editorMessageSaveBtn;
    private TextView lastNumTv;
    private CheckBox editCheckBox1;
    private CheckBox editCheckBox2;
    private CheckBox editCheckBox3;
    private RelativeLayout editorMessageLayout;
    private RelativeLayout sendMessageLayout;
    /**
     * Shown only while the free-text checkbox is checked.
     */
    private RelativeLayout editorEditLayout;
    private RelativeLayout editorMessageCheckBoxLayout;
    /**
     * The three quick-reply texts, filled from the "editor_01".."editor_03" preferences.
     */
    private EditText checkBoxEditText1;
    private EditText checkBoxEditText2;
    private EditText checkBoxEditText3;

    private SendMessagePopupHandler handler;

    /**
     * Callback type with one method that receives a message string.
     */
    public interface SendMessagePopupHandler {
        void sendMsg(String msg);
    }

    /**
     * The dialog and its views are built here, so setContactId and setMsgType can be called before
     * show().
     */
    public SendMessagePopupWindow(Context context) {
        this.context = context;
        initDialog();
    }

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so this class has to
     * be created on the main thread. Message what == 1 runs refreshStatus there, which keeps every
     * view change off the worker thread.
     */
    private Handler adapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshStatus();
                    break;
            }
        }
    };

    /**
     * Starts a worker only when no loop is running. Each pass posts what == 1 and then sleeps, so
     * the first refresh happens at once and later ones about every second until isRefreshing goes
     * false.
     */
    private void autoRefresh() {
        if (!isRefreshing) {
            isRefreshing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (isRefreshing) {
                            Message message = new Message();
                            message.what = 1;
                            adapterHandler.sendMessage(message);
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        // An interruption or any other exception ends the loop after it is logged.
                        Log.e("InfoMessage", e.toString());
                    }
                }
            }).start();
        }
    }

    /**
     * The null check means the dialog is built only once per instance.
     */
    private void initDialog() {
        if (null == datePickerDialog) {
            datePickerDialog = new Dialog(context, R.style.time_dialog);
            // setCanceledOnTouchOutside(true) on the next lines also turns cancelable back on, so
            // a touch outside the dialog still cancels it.
            datePickerDialog.setCancelable(false);
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.dialog_send_message);
            datePickerDialog.setCanceledOnTouchOutside(true);
            Window window = datePickerDialog.getWindow();
            // The dialog sits at the bottom and its width is set to the full display width in
            // pixels.
            window.setGravity(Gravity.BOTTOM);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = dm.widthPixels;
            window.setAttributes(params);
            // Must run after setContentView, because findViewById on the dialog searches that
            // content.
            initView();
        }
    }

    /**
     * Runs on every show(), so each opening resets the contact, the content and the free-text
     * checkbox for the current mMsgType.
     */
    private void initMsgType() {
        if (mMsgType.equals(MsgType.MSG_SAFE)) {
            sendMessageDialogContactImg.setVisibility(View.VISIBLE);
            sendMessageDialogContactEdit.setText(SpUtils.getString("last_send_msg_card_id"));
            sendMessageDialogContactEdit.setFocusable(true);
            sendMessageDialogContactEdit.setFocusableInTouchMode(true);
            // Unchecking fires the free-text listener only if the box was checked, which then
            // hides editorEditLayout.
            editCheckbox.setChecked(false);
            sendMessageDialogContentEdit.setText("");
        } else {
            sendMessageDialogContactImg.setVisibility(View.GONE);
            sendMessageDialogContactEdit.setText(SpUtils.getString("sos_setting_card_id"));
            sendMessageDialogContactEdit.setFocusable(false);
            sendMessageDialogContactEdit.setFocusableInTouchMode(false);
            // Checking the box, if it was unchecked, clears the three quick slots and shows
            // editorEditLayout through its listener.
            editCheckbox.setChecked(true);
            sendMessageDialogContentEdit.setText(SpUtils.getString("sos_setting_detail"));
        }
    }

    /**
     * Binds every view, sets the starting panel visibility and wires the listeners.
     */
    private void initView() {
        sendMessageDialogContactEdit = (EditText) datePickerDialog.findViewById(R.id.send_message_dialog_contact_edit);
        sendMessageDialogContactImg = (ImageView) datePickerDialog.findViewById(R.id.send_message_dialog_select_contact_btn);
        sendMessageDialogSendBtn = (Button) datePickerDialog.findViewById(R.id.send_message_dialog_send_btn);
        editCheckbox = (CheckBox) datePickerDialog.findViewById(R.id.check_box_edit);
        sendMessageDialogContentEdit = (EditText) datePickerDialog.findViewById(R.id.send_message_dialog_content_edit);
        sendMessageLocationImg = (ImageView) datePickerDialog.findViewById(R.id.send_message_location_img);
        lastNumTv = (TextView) datePickerDialog.findViewById(R.id.send_message_laset_tv);
        editCheckBox1 = (CheckBox) datePickerDialog.findViewById(R.id.check_box_edit_1);
        checkBoxEditText1 = (EditText) datePickerDialog.findViewById(R.id.check_box_edittext_1);
        checkBoxEditImg1 = (ImageView) datePickerDialog.findViewById(R.id.send_message_edit_img1);
        editCheckBox2 = (CheckBox) datePickerDialog.findViewById(R.id.check_box_edit_2);
        checkBoxEditText2 = (EditText) datePickerDialog.findViewById(R.id.check_box_edittext_2);
        checkBoxEditImg2 = (ImageView) datePickerDialog.findViewById(R.id.send_message_edit_img2);
        editCheckBox3 = (CheckBox) datePickerDialog.findViewById(R.id.check_box_edit_3);
        checkBoxEditText3 = (EditText) datePickerDialog.findViewById(R.id.check_box_edittext_3);
        checkBoxEditImg3 = (ImageView) datePickerDialog.findViewById(R.id.send_message_edit_img3);
        sendMessageLayout = (RelativeLayout) datePickerDialog.findViewById(R.id.send_message_top_layout);
        editorMessageLayout = (RelativeLayout) datePickerDialog.findViewById(R.id.editor_message_layout);
        editorEditLayout = (RelativeLayout) datePickerDialog.findViewById(R.id.editor_edit_layout);
        editorMessageCheckBoxLayout = (RelativeLayout) datePickerDialog.findViewById(R.id.editor_message_check_box_layout);
        editorMessageEdit = (EditText) datePickerDialog.findViewById(R.id.editor_message_edit);
        editorMessageLastNumTv = (TextView) datePickerDialog.findViewById(R.id.edit_laset_tv);
        editorMessageSaveBtn = (Button) datePickerDialog.findViewById(R.id.send_message_edit_save_btn);

        // Opens on the send panel, with the quick-reply editor and the free-text area hidden.
        sendMessageLayout.setVisibility(View.VISIBLE);
        editorMessageLayout.setVisibility(View.GONE);
        editorEditLayout.setVisibility(View.GONE);

        // These clicks go to onClick, which switches on the view id.
        sendMessageDialogContactImg.setOnClickListener(this);
        sendMessageDialogSendBtn.setOnClickListener(this);
        sendMessageLocationImg.setOnClickListener(this);
        checkBoxEditImg1.setOnClickListener(this);
        checkBoxEditImg2.setOnClickListener(this);
        checkBoxEditImg3.setOnClickListener(this);
        editorMessageSaveBtn.setOnClickListener(this);
        editorMessageCheckBoxLayout.setOnClickListener(this);
        checkBoxEditText1.setOnClickListener(this);
        checkBoxEditText2.setOnClickListener(this);
        checkBoxEditText3.setOnClickListener(this);

        // The free-text checkbox and the three quick checkboxes behave like a radio group.
        // Checking one unchecks the others, and those calls fire listeners with isChecked false,
        // so the chain stops there.
        editCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editCheckBox1.setChecked(false);
                    editCheckBox2.setChecked(false);
                    editCheckBox3.setChecked(false);
                    editorEditLayout.setVisibility(View.VISIBLE);
                } else {
                    editorEditLayout.setVisibility(View.GONE);
                }
            }
        });

        // Selecting quick slot 1 clears the other three choices; the next two listeners do the
        // same for slots 2 and 3.
        editCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editCheckbox.setChecked(false);
                    editCheckBox2.setChecked(false);
                    editCheckBox3.setChecked(false);
                }
            }
        });

        editCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editCheckbox.setChecked(false);
                    editCheckBox1.setChecked(false);
                    editCheckBox3.setChecked(false);
                }
            }
        });

        editCheckBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editCheckbox.setChecked(false);
                    editCheckBox1.setChecked(false);
                    editCheckBox2.setChecked(false);
                }
            }
        });

        editorMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows 66 minus the byte length from ByteLengthUtil, e.g. a text measuring 10
                // shows 56.
                editorMessageLastNumTv.setText((66 - ByteLengthUtil.getLength(editorMessageEdit.getText().toString())) + "");
            }
        });

        sendMessageDialogContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The budget is read when the text changes: a 20-byte body shows 46 with location
                // on and 50 with it off.
                lastNumTv.setText(((isSendLocation ? 66 : 70) - ByteLengthUtil.getLength(sendMessageDialogContentEdit.getText().toString())) + "");
            }
        });

        // Dismissal stops the polling loop. Dialog.hide() does not fire this listener, which is
        // why hide() clears the flag itself.
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isRefreshing = false;
            }
        });

        // Loads the saved quick-reply texts into the three slots.
        setEditorEditText();
    }


    /**
     * Drives the send button from shared BeidouBoxParams state on each poll. When disconnected,
     * only the text changes, and clickability and background keep their last values.
     */
    private void refreshStatus() {
        if (!BeidouBoxParams.isBoxConnectNormal) {
            sendMessageDialogSendBtn.setText("未连接");
        } else {
            int count = 0;
            // Signals are taken in five pairs (1–2, 3–4, …, 9–10), and a pair counts when its
            // larger value equals 4. E.g. beidouSignal1 = 4 and beidouSignal4 = 4, with all others
            // lower, gives count 2, which is enough.
            if (Math.max(BeidouBoxParams.beidouSignal1, BeidouBoxParams.beidouSignal2) == 4) {
                count++;
            }
            if (Math.max(BeidouBoxParams.beidouSignal3, BeidouBoxParams.beidouSignal4) == 4) {
                count++;
            }
            if (Math.max(BeidouBoxParams.beidouSignal5, BeidouBoxParams.beidouSignal6) == 4) {
                count++;
            }
            if (Math.max(BeidouBoxParams.beidouSignal7, BeidouBoxParams.beidouSignal8) == 4) {
                count++;
            }
            if (Math.max(BeidouBoxParams.beidouSignal9, BeidouBoxParams.beidouSignal10) == 4) {
                count++;
            }
            if (count >= 2) {
                // With enough signal, a positive sentWaitSec shows as a gray, unclickable
                // countdown such as "5s". Otherwise the button becomes the clickable primary send
                // button.
                if (BeidouBoxParams.sentWaitSec > 0) {
                    sendMessageDialogSendBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                    sendMessageDialogSendBtn.setClickable(false);
                    sendMessageDialogSendBtn.setBackground(context.getResources().getDrawable(R.drawable.background_shape_darkgray));
                } else {
                    sendMessageDialogSendBtn.setText("发送");
                    sendMessageDialogSendBtn.setClickable(true);
                    sendMessageDialogSendBtn.setBackground(context.getResources().getDrawable(R.drawable.background_shape_primary));
                }
            } else {
                // With fewer than two strong pairs the button is always gray and unclickable,
                // showing the countdown if one is running.
                sendMessageDialogSendBtn.setClickable(false);
                sendMessageDialogSendBtn.setBackground(context.getResources().getDrawable(R.drawable.background_shape_darkgray));
                if (BeidouBoxParams.sentWaitSec > 0) {
                    sendMessageDialogSendBtn.setText(String.valueOf(BeidouBoxParams.sentWaitSec + "s"));
                } else {
                    sendMessageDialogSendBtn.setText("信号弱");
                }
            }
        }
    }

    /**
     * Validation comes first and each failure shows a message and returns: empty contact, wrong
     * length, no body option selected, empty body.
     */
    private void sendMessage() {
        String userNumber = sendMessageDialogContactEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userNumber)) {
            MainApp.getInstance().showMsg("联系人号码不能为空");
            return;
        }
        // Only the length is checked: exactly 6 or 11 characters after trimming.
        if (userNumber.length() != 6 && userNumber.length() != 11) {
            MainApp.getInstance().showMsg("联系人号码格式不对");
            return;
        }

        String msgContent;
        // The body comes from the first checked option, in order free text, slot 1, slot 2, slot
        // 3.
        if (editCheckbox.isChecked()) {
            msgContent = sendMessageDialogContentEdit.getText().toString();
        } else if (editCheckBox1.isChecked()) {
            msgContent = String.valueOf(checkBoxEditText1.getText());
        } else if (editCheckBox2.isChecked()) {
            msgContent = String.valueOf(checkBoxEditText2.getText());
        } else if (editCheckBox3.isChecked()) {
            msgContent = String.valueOf(checkBoxEditText3.getText());
        } else {
            MainApp.getInstance().showMsg("发送内容不能为空");
            return;
        }
        if (TextUtils.isEmpty(msgContent)) {
            MainApp.getInstance().showMsg("发送内容不能为空");
            return;
        }
        MainApp.getInstance().showLoading("发送中...");

        UserMessage userMessage = new UserMessage();
        Calendar cal = Calendar.getInstance();
        userMessage.setCreatedTime(TimeFormatUtil.format(cal, null));
        userMessage.setFromNumber(BeidouBoxParams.userCardNumber);
        userMessage.setSendNumber(userNumber);
        userMessage.setMsgType(mMsgType);
        userMessage.setContent(msgContent);
        userMessage.setIoType(IOType.OUT);
        userMessage.setIsRead(true);
        // The status starts as UNKNOWN when the message is built.
        userMessage.setDataStatusType(DataStatusType.UNKNOWN.str());

        CardMessageDto outPutMsg = null;
        // A six-digit number is encoded straight to that card. An eleven-digit one gets the fixed
        // toWho value "190797" and uses the toWho encoders.
        if (userNumber.length() == 6) {
            // Location fields are copied from BeidouBoxParams only when the toggle is on. Altitude is
            // truncated to an int, e.g. 123.9 becomes "123".
            if (isSendLocation) {
                userMessage.setLongitude("" + BeidouBoxParams.gpsLongitude);
                userMessage.setLatitude("" + BeidouBoxParams.gpsLatitude);
                userMessage.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));
                outPutMsg = BeidouMessageCodec.getInstance().encodePositionText(userMessage);
            } else {
                outPutMsg = BeidouMessageCodec.getInstance().encodeGb18030Text(userMessage);
            }
        } else {
            userMessage.setToWho("190797");
            if (isSendLocation) {
                userMessage.setLongitude("" + BeidouBoxParams.gpsLongitude);
                userMessage.setLatitude("" + BeidouBoxParams.gpsLatitude);
                userMessage.setAltitude(String.valueOf((int) BeidouBoxParams.gpsAltitude));
                outPutMsg = BeidouMessageCodec.getInstance().encodeToWhoPositionText(userMessage);
            } else {
                outPutMsg = BeidouMessageCodec.getInstance().encodeToWhoText(userMessage);
            }
        }

        // ValleDexState.sendMode selects the transmit path. Mode 1 hands the whole built message to
        // sendCardMessage. Any other mode sends only its target card number and content through
        // CCTXA, so fields set only on the DTO are not passed on that path.
        if (ValleDexState.sendMode == 1) {
            BeidouManager.getInstance().sendCardMessage(outPutMsg);
        } else {
            BeidouManager.getInstance().encodeCommand(outPutMsg.getToCardNumber(), "1", outPutMsg.getContent());
        }

        // Records this number and body in the box-contact cache.
        BoxContactDao.getInstance().cacheFromBoxId(userNumber, msgContent, false);

        // The saved message is kept in BeidouBoxParams.lastMsg.
        BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(userMessage);

        // Only MSG_SAFE sends update the remembered card id, so other types do not change the
        // contact that initMsgType prefills for the next normal send.
        if (mMsgType.equals(MsgType.MSG_SAFE)) {
            SpUtils.putValue(context, "last_send_msg_card_id", userNumber);
        }

        // Starts MainApp's sent-wait timer, then hides the dialog, which also stops the polling.
        MainApp.getInstance().startNewSentWaitSecTimer();
        hide();
    }

    /**
     * Only non-empty saved values overwrite a slot, so a slot with nothing stored keeps its
     * current text.
     */
    private void setEditorEditText() {
        if (!SpUtils.getString("editor_01").equals("")) {
            checkBoxEditText1.setText(SpUtils.getString("editor_01"));
        }
        if (!SpUtils.getString("editor_02").equals("")) {
            checkBoxEditText2.setText(SpUtils.getString("editor_02"));
        }
        if (!SpUtils.getString("editor_03").equals("")) {
            checkBoxEditText3.setText(SpUtils.getString("editor_03"));
        }
    }


    /**
     * initMsgType in show() overwrites the contact field, so this takes effect only when called
     * after show().
     */
    public void setContactId(BoxContact boxContact) {
        sendMessageDialogContactEdit.setText(boxContact.getBoxId());
    }

    /**
     * Read by initMsgType and sendMessage, so a new type takes effect at the next show() and next
     * send.
     */
    public void setMsgType(MsgType mMsgType) {
        this.mMsgType = mMsgType;
    }

    /**
     * Defaults are loaded and polling is started before the dialog appears.
     */
    public void show() {
        initMsgType();
        autoRefresh();
        datePickerDialog.show();
    }

    /**
     * Fires the dismiss listener, which stops polling.
     */
    public void dismiss() {
        datePickerDialog.dismiss();
    }

    /**
     * Hides without dismissing, so field contents and the built views are kept for the next
     * show().
     */
    public void hide() {
        isRefreshing = false;
        datePickerDialog.hide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_message_dialog_select_contact_btn:
                // 选择联系人
                EventBus.getDefault().post(new MessageEvent("getBoxContact"));
                break;
            case R.id.send_message_dialog_send_btn:
                // 发送短信
                sendMessage();
                break;
            case R.id.send_message_location_img:
                // 获取或隐藏位置信息
                isSendLocation = !isSendLocation;
                // The counter is recomputed here because the TextWatcher only runs on text edits.
                // The LengthFilter then caps characters at 66 or 70, while the counter measures
                // with ByteLengthUtil.
                sendMessageLocationImg.setImageResource(isSendLocation ? R.mipmap.send_message_location_icon : R.mipmap.send_message_un_location_icon);
                lastNumTv.setText(((isSendLocation ? 66 : 70) - ByteLengthUtil.getLength(sendMessageDialogContentEdit.getText().toString())) + "");
                sendMessageDialogContentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(isSendLocation ? 66 : 70)});
                break;
            case R.id.check_box_edittext_1:
                // Tapping a quick-reply text selects its slot, with the others unchecked first.
                editCheckbox.setChecked(false);
                editCheckBox2.setChecked(false);
                editCheckBox3.setChecked(false);
                editCheckBox1.setChecked(true);
                break;
            case R.id.check_box_edittext_2:
                editCheckbox.setChecked(false);
                editCheckBox1.setChecked(false);
                editCheckBox3.setChecked(false);
                editCheckBox2.setChecked(true);
                break;
            case R.id.check_box_edittext_3:
                editCheckbox.setChecked(false);
                editCheckBox1.setChecked(false);
                editCheckBox2.setChecked(false);
                editCheckBox3.setChecked(true);
                break;

            case R.id.send_message_edit_img1:
                // Records the slot, copies its text into the shared editor and swaps the send
                // panel for the editor panel.
                editorStatus = 1;
                editorMessageEdit.setText(checkBoxEditText1.getText());
                sendMessageLayout.setVisibility(View.GONE);
                editorMessageLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.send_message_edit_img2:
                editorStatus = 2;
                editorMessageEdit.setText(checkBoxEditText2.getText());
                sendMessageLayout.setVisibility(View.GONE);
                editorMessageLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.send_message_edit_img3:
                editorStatus = 3;
                editorMessageEdit.setText(checkBoxEditText3.getText());
                sendMessageLayout.setVisibility(View.GONE);
                editorMessageLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.send_message_edit_save_btn:
                // An empty editor is rejected and the editor panel stays open.
                if (editorMessageEdit.getText().toString().equals("")) {
                    MainApp.getInstance().showMsg("快捷发送内容不能为空");
                } else {
                    sendMessageLayout.setVisibility(View.VISIBLE);
                    editorMessageLayout.setVisibility(View.GONE);
                    // The slot field gets the raw text and the preference gets it trimmed.
                    // setEditorEditText then reloads from preferences, so " hi " ends as "hi" in
                    // both.
                    if (editorStatus == 1) {
                        checkBoxEditText1.setText(editorMessageEdit.getText());
                        SpUtils.putValue(context, "editor_01", editorMessageEdit.getText().toString().trim());
                    } else if (editorStatus == 2) {
                        checkBoxEditText2.setText(editorMessageEdit.getText());
                        SpUtils.putValue(context, "editor_02", editorMessageEdit.getText().toString().trim());
                    } else if (editorStatus == 3) {
                        checkBoxEditText3.setText(editorMessageEdit.getText());
                        SpUtils.putValue(context, "editor_03", editorMessageEdit.getText().toString().trim());
                    }
                    editorMessageEdit.setText("");
                    setEditorEditText();
                    MainApp.getInstance().showMsg("保存成功");
                }
                break;
            case R.id.editor_message_check_box_layout:
                // Toggles the free-text option, returns to the send panel, discards the editor
                // text and clears every quick slot, so none stays selected alongside it.
                editCheckbox.setChecked(!editCheckbox.isChecked());
                sendMessageLayout.setVisibility(View.VISIBLE);
                editorMessageLayout.setVisibility(View.GONE);
                editorMessageEdit.setText("");
                editCheckBox1.setChecked(false);
                editCheckBox2.setChecked(false);
                editCheckBox3.setChecked(false);
                break;
            default:
                break;
        }
    }
}
