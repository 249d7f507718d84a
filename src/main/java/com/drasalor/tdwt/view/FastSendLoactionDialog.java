/*
 * A dialog fragment that asks the user to confirm sending a location. It shows the longitude and
 * latitude strings given to setData. Cancel dismisses it, and confirm runs the caller's listener.
 * setData must be called before the view is created, because onCreateView reads those fields.
 * onStart sizes the window to 90% of the screen width with wrapped height and makes it
 * non-cancelable.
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

public class FastSendLoactionDialog extends DialogFragment {
    private Activity mContext;
    private TextView longitudeTV;
    private TextView latitudeTv;
    private String longitude;
    private String latitude;
    private View.OnClickListener onClickListener;

    /**
     * Stores the texts and the confirm listener; onCreateView reads them, so this must run before
     * the fragment is shown.
     */
    public void setData(Activity c, String longitude, String latitude,View.OnClickListener onClickListener) {
        this.mContext = c;
        this.onClickListener = onClickListener;
        this.longitude = longitude;
        this.latitude = latitude;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 90% of the display width; for example, 1080 px gives (int)(972.0) =
            // 972.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // With this, back presses and outside taps do not close the dialog; only the cancel
        // button, or whatever the confirm listener does, closes it.
        this.setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_fast_send_location, container, false);
        // Runs in onCreateView, before the fragment sets the view as the dialog's content, so the
        // title bar can still be removed.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Button cancelBtn = (Button)v.findViewById(R.id.fast_send_location_message_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
       Button confirmBtn = (Button)v.findViewById(R.id.fast_send_location_message_confirm_btn);
        // Confirm only calls the caller's listener; closing the dialog on confirm is left to that
        // listener.
        confirmBtn.setOnClickListener(onClickListener);
        longitudeTV = (TextView) v.findViewById(R.id.fast_send_location_message_longitude);
        latitudeTv = (TextView)v.findViewById(R.id.fast_send_location_message_latitude);
        // The strings are shown exactly as passed to setData, with no formatting.
        longitudeTV.setText(longitude);
        latitudeTv.setText(latitude);
        return v;
    }
}
