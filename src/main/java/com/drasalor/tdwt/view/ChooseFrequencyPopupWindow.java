/*
 * Wraps a bottom-aligned, full-width Dialog that lists the given strings in a RecyclerView.
 * Tapping an item passes its string to the SendMsgHandler and hides the dialog; the cancel button
 * only hides it. The dialog is built once in the constructor, so show and hide reuse it until
 * dismiss is called.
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

import java.util.List;

public class ChooseFrequencyPopupWindow implements
        View.OnClickListener, ChooseRecylerviwAdapter.ItemClickListener{
    private Context context;
    private Dialog datePickerDialog;
    private List<String> mList;
    private RecyclerView chooseMinListView;
    private ChooseRecylerviwAdapter chooseRecylerviwAdapter;
    private Button cancleBtn;
    private SendMsgHandler mSendMsgHandler;

    public ChooseFrequencyPopupWindow(Context context, List<String> mList, SendMsgHandler sendMsgHandler) {
        this.context = context;
        this.mList = mList;
        this.mSendMsgHandler = sendMsgHandler;
       initDialog();

    }

    private void initDialog(){
        // The null check stops initDialog from building a second dialog if it is called again.
        if (datePickerDialog == null) {
            datePickerDialog = new Dialog(context, R.style.time_dialog);
            datePickerDialog.setCancelable(false);
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.dialog_choose_frequency);
            datePickerDialog.setCanceledOnTouchOutside(true);
            Window window = datePickerDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager manager =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
            android.view.WindowManager.LayoutParams params = window.getAttributes();  //获取对话框当前的参数值
            // Width is set to the full screen width in pixels, and Gravity.BOTTOM pins the window
            // to the bottom edge.
            params.width = dm.widthPixels; //宽度
            window.setAttributes(params);

            initView();
        }
    }

    private void initView(){
        chooseMinListView = (RecyclerView) datePickerDialog.findViewById(R.id.choose_min_listview);
        cancleBtn = (Button) datePickerDialog.findViewById(R.id.cancel_btn);
        cancleBtn.setOnClickListener(this);
        initDate();
    }

    private void initDate(){
        // The adapter reports taps back through this object's OnItemClickListener.
        chooseRecylerviwAdapter = new ChooseRecylerviwAdapter(context, mList, this);
        chooseMinListView.setAdapter(chooseRecylerviwAdapter);
        chooseMinListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    public void show(){
        datePickerDialog.show();
    }

    /**
     * hide keeps the dialog for a later show; dismiss is needed to release it.
     */
    public void hide(){
        datePickerDialog.hide();
    }

    public void dismiss(){
        datePickerDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel_btn:
                hide();
                break;
        }
    }

    @Override
    public void OnItemClickListener(View view, int position, String strTime) {
        mSendMsgHandler.sendMsg(strTime);
        hide();
    }

    /**
     * Callback through which the caller receives the string of the chosen list item.
     */
    public interface SendMsgHandler{
        void sendMsg(String strTime);
    }
}
