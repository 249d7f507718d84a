/*
 * Shows a full-width dialog at the bottom of the screen that lists the given strings in a vertical
 * RecyclerView and reports the chosen row to a SendMsgHandler. The constructor builds the whole
 * dialog once, calling initDialog, then initView, then initDate in that order, because the adapter
 * needs the RecyclerView from the inflated layout. Tapping a row passes its position and text to
 * the handler and then hides the dialog, while the cancel button only hides it. Callers reuse one
 * instance through show and hide, and call dismiss when they are done with it.
 */
package com.drasalor.tdwt.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.ChooseRecylerviwAdapter;
import com.drasalor.tdwt.util.ClickUtils;

import java.util.List;

public class SwitchMapPopupWindow implements View.OnClickListener, ChooseRecylerviwAdapter.ItemClickListener {
    private Dialog datePickerDialog;
    private Context context;
    private List<String> mList;
    private RecyclerView chooseMinListView;
    private Button cancleBtn;
    private ChooseRecylerviwAdapter chooseRecylerviwAdapter;
    /**
     * Receives the chosen row and must be non-null, since a row tap calls it directly.
     */
    private SendMsgHandler mSendMsgHandler;

    public interface SendMsgHandler{
        void sendMsg(int index, String msg);
    }

    @Override
    public void OnItemClickListener(View v, int position, String str) {
        // Only taps that isFastClick(300) lets through reach the handler; a filtered tap leaves
        // the dialog open.
        if (!ClickUtils.isFastClick(300)) {
            mSendMsgHandler.sendMsg(position, str);
            hide();
        }
    }

    public SwitchMapPopupWindow(Context context, List<String> mList, SendMsgHandler sendMsgHandler) {
        this.context = context;
        this.mList = mList;
        this.mSendMsgHandler = sendMsgHandler;
        initDialog();
    }

    private void initDialog() {
        // The null check stops the dialog from being rebuilt; the constructor is the only caller
        // here, so it always builds once.
        if (datePickerDialog == null) {
            datePickerDialog = new Dialog(context, R.style.time_dialog);
            datePickerDialog.setCancelable(false);
            // Comes before setContentView, because a window feature has to be requested before any
            // content is added.
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.dialog_switch_map);
            datePickerDialog.setCanceledOnTouchOutside(true);
            Window dlgwin = datePickerDialog.getWindow();
            dlgwin.setGravity(Gravity.BOTTOM);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = dlgwin.getAttributes();
            // Sets the window to the display's pixel width, so a screen 1080 pixels wide gives a
            // dialog 1080 pixels wide.
            lp.width = dm.widthPixels; // 宽度
            dlgwin.setAttributes(lp);
            initView();
        }
    }

    private void initView() {
        chooseMinListView = (RecyclerView) datePickerDialog.findViewById(R.id.switch_map_listview);
        cancleBtn = (Button) datePickerDialog.findViewById(R.id.cancel_btn);
        cancleBtn.setOnClickListener(this);

        initDate();
    }

    private void initDate() {
        // This object is passed in as the adapter's item-click listener, which is how row taps
        // reach OnItemClickListener.
        chooseRecylerviwAdapter = new ChooseRecylerviwAdapter(context, mList, this);
        chooseMinListView.setAdapter(chooseRecylerviwAdapter);
        chooseMinListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }


    public void show() {
        datePickerDialog.show();
    }

    public void hide() {
        // hide keeps the dialog and its list ready for the next show, whereas dismiss removes it.
        datePickerDialog.hide();
    }

    public void dismiss() {
        datePickerDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                hide();
                break;
        }
    }
}
