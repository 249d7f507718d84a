/*
 * Shows a warning dialog with two consent checkboxes, a text field and cancel/confirm buttons, and
 * hands clicks to a listener supplied by the caller. The caller must call setData before the
 * dialog starts, because onStart closes any instance that has no listener. onClick checks only the
 * confirm button: both boxes must be checked and the trimmed text must equal the required word, or
 * a message is shown and nothing is forwarded. Cancel and the two text links go straight to the
 * listener, which tells them apart by view id.
 */
package com.drasalor.tdwt.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;

public class TurnToTdwtWarnDialog extends DialogFragment implements View.OnClickListener {
    private EditText agreeEdit;
    private CheckBox readPrivacyProtocolCheckbox;
    private TextView readPrivacyProtocolTv;
    private CheckBox readFeeStandardCheckbox;
    private TextView readFeeStandardTv;
    private Button cancelBtn;
    private Button confirmBtn;
    private Activity mContext;
    /**
     * Receives every click that onClick lets through; onClick calls it without a null check.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * item的点击监听器
     */
    public interface OnItemClickListener {
        void OnItemClickListener(View view);
    }

    /**
     * Call before showing; the listener set here is what onStart checks for.
     */
    public void setData(Activity context, OnItemClickListener mOnItemClickListener) {
        this.mContext = context;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-created by the system (rotation, restore) without setData, it has no listener: it
        // closes, and the screen's button opens a new one.
        if (mOnItemClickListener == null) {
            dismiss();
            return;
        }
        //大小
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 90% of the screen width, truncated by the cast, so 1080 px gives 972;
            // the height follows the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Back presses and outside taps no longer dismiss it, so the dialog waits for a button.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_turntotdwt_warn, container, false);
        // The dialog's content is not set yet at this point, which is when the no-title feature
        // can still be requested.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏

        readPrivacyProtocolCheckbox = view.findViewById(R.id.read_privacy_protocol_checkbox);
        readPrivacyProtocolTv = view.findViewById(R.id.read_privacy_protocol_tv);

        readFeeStandardCheckbox = view.findViewById(R.id.read_fee_standard_checkbox);
        readFeeStandardTv = view.findViewById(R.id.read_fee_standard_tv);

        agreeEdit = view.findViewById(R.id.agree_edit);

        cancelBtn = (Button) view.findViewById(R.id.turntdwt_cancel_btn);
        confirmBtn = (Button) view.findViewById(R.id.turntdwt_confirm_btn);

        // The two text links and both buttons share this onClick; the checkboxes toggle on their
        // own and never reach it.
        readPrivacyProtocolTv.setOnClickListener(this);
        readFeeStandardTv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The checks run in order, and the first one that fails shows its message and returns
        // before the listener is called.
        if (v.getId() == R.id.turntdwt_confirm_btn) {
            //判断用户协议了，
            if (!readPrivacyProtocolCheckbox.isChecked()) {
                MainApp.getInstance().showMsg("请阅读《星海互联隐私协议》");
                return;
            }

            if (!readFeeStandardCheckbox.isChecked()) {
                MainApp.getInstance().showMsg("请阅读《星海互联收费标准》");
                return;
            }

            String agreeStr = agreeEdit.getText().toString().trim();
            // A field holding only spaces trims to empty and gets the same message as wrong text.
            if (TextUtils.isEmpty(agreeStr)){
                MainApp.getInstance().showMsg("请输入“同意”两个字");
                return;
            }

            // The match is exact after trimming, so " 同意 " passes but any extra character fails.
            if (!agreeStr.equals("同意")) {
                MainApp.getInstance().showMsg("请输入“同意”两个字");
                return;
            }
        }

        // Reached for cancel, both text links, and a confirm that passed every check.
        mOnItemClickListener.OnItemClickListener(v);

    }
}
