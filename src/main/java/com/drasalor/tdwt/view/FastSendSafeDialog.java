/*
 * A dialog fragment that asks the user to confirm a quick send. It shows a target number and a
 * message body given to setData. Cancel dismisses it, and confirm runs the caller's listener.
 * setData must come before the view is created, because onCreateView reads those fields. onStart
 * sets the width to 90% of the screen with wrapped height and turns off cancel-by-back or outside
 * tap.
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

import com.drasalor.tdwt.R;

public class FastSendSafeDialog extends DialogFragment {
    private Activity mContext;
    private TextView targetNumberTV;
    private TextView contentTv;
    private String mTargetNumber;
    private String mContent;
    private View.OnClickListener onClickListener;

    /**
     * Stores the number, content and confirm listener; these are read only in onCreateView, so
     * call this before showing.
     */
    public void setData(Activity c, String targetNumber, String content,View.OnClickListener onClickListener) {
        this.mContext = c;
        this.onClickListener = onClickListener;
        this.mTargetNumber = targetNumber;
        this.mContent = content;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 90% of the display width; for example, 720 px gives 648, while the
            // height follows the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // With this off, only the cancel button, or the caller's confirm listener, closes the
        // dialog.
        this.setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_fast_send_safe, container, false);
        // The window feature is requested here, before the fragment attaches this view as the
        // dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Button cancelBtn = (Button)v.findViewById(R.id.fast_send_safe_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
       Button confirmBtn = (Button)v.findViewById(R.id.fast_send_safe_confirm_btn);
        // Confirm does not dismiss by itself; it only runs the caller's listener.
        confirmBtn.setOnClickListener(onClickListener);
        targetNumberTV = (TextView) v.findViewById(R.id.fast_send_safe_target_number_tv);
        contentTv = (TextView)v.findViewById(R.id.fast_send_safe_content_tv);
        // Both texts are shown exactly as given to setData.
        targetNumberTV.setText(mTargetNumber);
        contentTv.setText(mContent);
        return v;
    }
}
