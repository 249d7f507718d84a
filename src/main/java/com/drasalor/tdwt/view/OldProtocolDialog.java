/*
 * Shows a warning that the contact named by targetNumber runs an app version too old to parse
 * replies, and on confirm sends that contact a fixed notice. The caller must call setData before
 * the fragment is shown, because onCreateView puts targetNumber into the warning text and the
 * confirm handler addresses the message to it. When the fragment is recreated, only targetNumber
 * comes back, through onSaveInstanceState and onCreate. Confirm sends the notice over one of two
 * transports chosen by SdkConfig.mode, then records it in the contact cache and the message store
 * and starts the shared send-wait timer.
 */
package com.drasalor.tdwt.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valledex.SdkConfig;
import com.valledex.dto.CardMessageDto;
import com.valledex.util.GeoTimeUtils;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.entity.BoxContactDao;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Enum.MsgStatus;
import com.drasalor.tdwt.entity.Enum.MsgType;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.util.BeidouMessageBuilder;

import java.util.Calendar;

public class OldProtocolDialog extends DialogFragment {

    private Activity mContext;
    private String targetNumber;

    public OldProtocolDialog() {
    }

    /**
     * The fields are not saved in arguments; targetNumber is kept in the saved instance state, while
     * mContext comes back null when the system recreates the fragment.
     */
    public void setData(Activity context, String targetNumber) {
        mContext = context;
        this.targetNumber = targetNumber;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on first creation, when setData has already set targetNumber;
        // on recreation the saved value replaces the null that a fresh instance would otherwise
        // hold.
        if (savedInstanceState != null) {
            targetNumber = savedInstanceState.getString("targetNumber");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("targetNumber", targetNumber);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is 90% of the screen width in pixels, truncated to an int: a 1080 px wide
            // display gives 972.
            int width = (int) (dm.widthPixels * 0.9);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // With cancelability off, back presses and outside taps do not close the dialog, so it
        // closes only through the dismiss calls of the two buttons.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_old_protoclo, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = (TextView) view.findViewById(R.id.warn_dialog_tv);
        text.setText(targetNumber + "用户使用App版本过旧，你直接回复消息对方无法解析，是否提示对方？");
        Button cancelBtn = (Button) view.findViewById(R.id.warn_has_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });
        Button confirmBtn = (Button) view.findViewById(R.id.warn_confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserMessage userMessage = new UserMessage();
                // The notice is built as an outgoing, already-read entry in Wait status, stamped
                // with the current time; buildAckMessage then turns it into the card message that
                // is transmitted.
                userMessage.setCreatedTime(GeoTimeUtils.formatCalendar(Calendar.getInstance(), null));
                userMessage.setFromNumber(BeidouBoxParams.userCardNumber);
                userMessage.setSendNumber(targetNumber);
                userMessage.setMessageType(MsgType.MSG_SAFE.getName());
                String msg = "我收到消息了。您的App版本太旧了，无法解析我回复的消息。";
                userMessage.setContent(msg);
                userMessage.setIoType(IOType.OUT);
                userMessage.setIsRead(true);
                userMessage.setDataStatusType(MsgStatus.Wait.str());
                CardMessageDto cardMessageDto = BeidouMessageBuilder.getInstance().buildAckMessage(userMessage);
                // Mode 1 hands the whole card message to sendCardMessage; any other mode passes
                // only its destination number and content to encodeCommand.
                if (SdkConfig.mode == 1) {
                    //北斗盒子版本
                    BeidouManager.getInstance().sendCardMessage(cardMessageDto);
                } else {
                    //模块版本
                    BeidouManager.getInstance().encodeCommand(cardMessageDto.getToCardNumber(), "1", cardMessageDto.getContent());
                }
                // Caching and saving follow the send call, so a send that throws leaves both the
                // contact cache and the message store unchanged.
                BoxContactDao.getInstance().cacheFromBoxId(targetNumber, msg, true);
                BeidouBoxParams.lastMsg = UserMessageDao.getInstance().saveUserMessage(userMessage);

                MainApp.getInstance().startNewSentWaitSecTimer();
                dismiss();
            }
        });
        return view;
    }
}
