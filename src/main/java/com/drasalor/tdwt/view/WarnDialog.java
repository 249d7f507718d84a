/*
 * Shows a DialogFragment with one message and one button that the user cannot dismiss by pressing
 * back or touching outside it. Call setData before the dialog is shown, because onCreateView reads
 * warnStr and onClickListener only once, when it builds the view. The context argument is not
 * stored. Each time the dialog starts, onStart sets its window to 90% of the screen width.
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
import android.widget.Button;
import android.widget.TextView;

import com.drasalor.tdwt.R;

/**
 * One-button warning dialog: the message and a confirm button that runs the caller's listener
 * (the callers dismiss the dialog in it).
 */
public class WarnDialog extends DialogFragment {

    private String warnStr;
    private android.view.View.OnClickListener onClickListener;

    /**
     * Only stores the values. A call made after the view exists does not change the text or the
     * button that are already shown.
     */
    public void setData(Activity context, String warnStr, android.view.View.OnClickListener onClickListener) {
        this.warnStr = warnStr;
        this.onClickListener = onClickListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        //大小
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Example: a display 1080 pixels wide gives a dialog 972 pixels wide. The height
            // follows the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With this off, the button is the only way to close the dialog.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_warn, container, false);
        // A window feature has to be requested before the dialog's content is set, which is why
        // this runs while the view is being built.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏

        TextView warnTv = (TextView) view.findViewById(R.id.warn_dialog_tv);
        warnTv.setText(warnStr);

        Button okBtn = (Button) view.findViewById(R.id.warn_cancel_btn);
        // Without a listener, the button falls back to dismissing the dialog.
        if (onClickListener != null) {
            okBtn.setOnClickListener(onClickListener);
        } else {
            okBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return view;
    }

}
