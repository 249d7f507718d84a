/*
 * Shows a bottom-anchored, full-width dialog that displays a URL and offers to copy it, hand it
 * off to the WeChat or QQ app, or open an SMS composer with it as the body. The constructor stores
 * the context, clipboard manager and URL, then builds the dialog and wires the click listeners
 * once. Every handled click does its action and then hides the dialog, cancel included.
 */
package com.drasalor.tdwt.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;

public class ShareLocationPopupWindow implements View.OnClickListener{

    /**
     * Supplied by the caller; every copy, and each WeChat or QQ launch that succeeds, writes mUrl
     * into it as plain text.
     */
    private ClipboardManager mClipboardManager;
    private ClipData mClipData;
    private String mUrl;

    private TextView urlTv;
    private TextView copyTv;
    private TextView shareWeChatTv;
    private TextView shareQQTv;
    private TextView shareSmsTv;
    private Button cancleBtn;
    private Dialog datePickerDialog;
    private Context context;
    public ShareLocationPopupWindow(Context context, String url, ClipboardManager clipboardManager) {
        this.context = context;
        mClipboardManager = clipboardManager;
        mUrl = url;
        initDialog();
    }

    private void initDialog() {
        if (datePickerDialog == null) {
            datePickerDialog = new Dialog(context, R.style.time_dialog);
            datePickerDialog.setCancelable(false);
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.dialog_share_location);
            // Dialog.setCanceledOnTouchOutside(true) also makes the dialog cancelable again, so
            // outside taps and back presses close it.
            datePickerDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = datePickerDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager m = (WindowManager) context.getSystemService(context.WINDOW_SERVICE); // 获取屏幕宽、高用
            DisplayMetrics dm = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值
            p.width = dm.widthPixels;
            dialogWindow.setAttributes(p);
            initView();
        }
    }

    private void initView() {
        urlTv = (TextView) datePickerDialog.findViewById(R.id.url_tv);
        copyTv = (TextView) datePickerDialog.findViewById(R.id.copy_tv);
        shareWeChatTv = (TextView) datePickerDialog.findViewById(R.id.wechat_tv);
        shareQQTv = (TextView) datePickerDialog.findViewById(R.id.qq_tv);
        shareSmsTv = (TextView) datePickerDialog.findViewById(R.id.sms_tv);
        cancleBtn = (Button) datePickerDialog.findViewById(R.id.cancel_btn);
        copyTv.setOnClickListener(this);
        shareWeChatTv.setOnClickListener(this);
        shareQQTv.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        shareSmsTv.setOnClickListener(this);
        initDate();
    }

    private void initDate() {
        // The URL text is set once, during construction, and nothing in this class changes it
        // later.
        urlTv.setText(mUrl);
    }

    public void show() {
        datePickerDialog.show();
    }

    public void hide() {
        datePickerDialog.hide();
    }

    public void dismiss() {
        datePickerDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Only the WeChat and QQ branches use this ACTION_SEND intent; it carries no text extra,
        // so those apps get the URL only through the clipboard. FLAG_ACTIVITY_NEW_TASK lets
        // startActivity work when context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (view.getId()) {
            case R.id.copy_tv:
                mClipData = ClipData.newPlainText("ClipboardString", mUrl);
                mClipboardManager.setPrimaryClip(mClipData);
                MainApp.getInstance().showMsg("已复制到剪切板");
                break;
            case R.id.wechat_tv:
                // An explicit component targets one app's launcher activity; if that app is
                // absent, startActivity throws, the catch shows the not-installed toast, and the
                // clipboard is left unchanged.
                intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
                try {
                    context.startActivity(intent);
                    mClipData = ClipData.newPlainText("ClipboardString", mUrl);
                    mClipboardManager.setPrimaryClip(mClipData);
                    MainApp.getInstance().showMsg("已复制到剪切板");
                } catch (Exception e) {
                    e.printStackTrace();
                    MainApp.getInstance().showMsg("未找到微信，请安装后再试！");
                }
                    break;
            case R.id.qq_tv:
                intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity"));
                try {
                    context.startActivity(intent);
                    mClipData = ClipData.newPlainText("ClipboardString", mUrl);
                    mClipboardManager.setPrimaryClip(mClipData);
                    MainApp.getInstance().showMsg("已复制到剪切板");
                } catch (Exception e) {
                    e.printStackTrace();
                    MainApp.getInstance().showMsg("未找到QQ，请安装后再试！");
                }
                    break;
            case R.id.sms_tv:
                // Uses its own ACTION_VIEW intent to an smsto: address, with the URL in the
                // sms_body extra.
                Intent intent_mes = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"));
                intent_mes.putExtra("sms_body", mUrl);
                intent_mes.setType("vnd.android-dir/mms-sms");
                context.startActivity(intent_mes);
                    break;
            // Cancel does nothing itself; it only reaches the shared hide below.
            case R.id.cancel_btn:
                    break;
        }
        // hide keeps the dialog object for a later show; it runs after every handled click,
        // including a failed app launch.
        hide();
    }
}
