/*
 * Shows a bottom dialog that passes a URL on through QQ, WeChat, SMS or the clipboard, with a
 * cancel button. The constructor builds the Dialog once, finds the five buttons and registers this
 * object as their click listener. show(url) stores the URL for onClick, then displays the dialog.
 * onClick routes by view id: QQ and WeChat launch the chat app and then copy the URL, SMS opens a
 * message draft holding it, and copy only fills the clipboard.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;

public class ShareLocationUrlPopupWindow implements View.OnClickListener {

    /**
     * Created once in the constructor and reused by show, hide and dismiss, so one instance can be
     * shown again and again with a new URL.
     */
    private Dialog datePickerDialog;
    private Context mContext;
    private ClipboardManager mClipboardManager;
    private ClipData mClipData;
    /**
     * Set by show before the dialog appears, so each button handler reads the URL from the latest
     * show call.
     */
    private String mUrl;

    private LinearLayout wechatLayout;
    private LinearLayout qqLayout;
    private LinearLayout smsLayout;
    private LinearLayout copyLayout;
    private TextView cancleTv;

    public ShareLocationUrlPopupWindow(Context context,
                                       ClipboardManager clipboardManager) {
        this.mContext = context;
        this.mClipboardManager = clipboardManager;
        initDialog();
    }

    private void initDialog() {
        // The null guard keeps the window setup and listener registration from running twice on
        // the same instance.
        if (datePickerDialog == null) {
            datePickerDialog = new Dialog(mContext, R.style.time_dialog);
            datePickerDialog.setCancelable(false);
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.dialog_share_location_url);
            datePickerDialog.setCanceledOnTouchOutside(true);

            // 对话框宽度设为屏幕宽度
            Window dialogWindow = datePickerDialog.getWindow();
            // 设置Dialog在底部
            dialogWindow.setGravity(Gravity.BOTTOM);
            // Assigns the display width in pixels to the window, so with bottom gravity the dialog
            // spans the whole lower edge of the screen.
            WindowManager m = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics d = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(d);
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = d.widthPixels;
            dialogWindow.setAttributes(p);
            // Order matters: initView must fill the layout fields before initEvent attaches
            // listeners to them, and both need setContentView to have run.
            initView();
            initEvent();
            initDate();

        }
    }

    private void initView() {
        qqLayout = (LinearLayout) datePickerDialog.findViewById(R.id.qq_lcyout);
        wechatLayout = (LinearLayout) datePickerDialog.findViewById(R.id.wechat_layout);
        smsLayout = (LinearLayout) datePickerDialog.findViewById(R.id.sms_layout);
        copyLayout = (LinearLayout) datePickerDialog.findViewById(R.id.copy_layout);
        cancleTv = (TextView) datePickerDialog.findViewById(R.id.cancle_tv);

    }

    private void initEvent() {
        qqLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        smsLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        cancleTv.setOnClickListener(this);
    }

    private void initDate() {

    }

    public void show(String url) {
        mUrl = url;
        datePickerDialog.show();
    }

    public void hide() {
        datePickerDialog.hide();
    }

    public void dismiss() {
        datePickerDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The ACTION_SEND intent is built for every click, but only the QQ and WeChat branches
        // launch it; FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
        // Activity.
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain"); // 纯文本
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (v.getId()) {
            case R.id.cancle_tv:
                // Cancel is the only branch that closes the dialog; the share and copy branches
                // leave it open.
                datePickerDialog.dismiss();
                break;
            case R.id.qq_lcyout:
                ComponentName cop = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");

                // An explicit component targets one activity of the QQ app; if startActivity
                // throws, for example when the app is absent, the clipboard copy below is skipped
                // and the catch shows an install hint instead.
                i.setComponent(cop);
                try {
                    mContext.startActivity(i);
                    mClipData = ClipData.newPlainText("ClipboardString",
                            mUrl);
                    mClipboardManager.setPrimaryClip(mClipData);
                    MainApp.getInstance().showMsg("已复制到剪切板");
                } catch (Exception e) {
                    Log.i("InfoMessage", e.toString());
                    e.printStackTrace();
                    MainApp.getInstance().showMsg("未找到QQ，请安装后再试！");
                }
                break;
            case R.id.wechat_layout:
                // Same pattern as QQ, aimed at the WeChat launcher activity; the URL reaches the
                // clipboard only after the launch succeeds.
                ComponentName cop2 = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                i.setComponent(cop2);
                try {
                    mContext.startActivity(i);
                    mClipData = ClipData.newPlainText("ClipboardString",
                            mUrl);
                    mClipboardManager.setPrimaryClip(mClipData);
                    MainApp.getInstance().showMsg("已复制到剪切板");

                } catch (Exception e) {
                    e.printStackTrace();
                    MainApp.getInstance().showMsg("未找到微信，请安装后再试！");
                }
                break;
            case R.id.sms_layout:
                // 创建URI
                Uri uri = Uri.parse("smsto:");
                // 创建Intent
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // 可以直接设置短信内容
                it.putExtra("sms_body", mUrl);
                // 设置类型
                it.setType("vnd.android-dir/mms-sms");
                // 启动
                mContext.startActivity(it);
                break;
            case R.id.copy_layout:
                mClipData = ClipData.newPlainText("ClipboardString",
                        mUrl);
                mClipboardManager.setPrimaryClip(mClipData);
                MainApp.getInstance().showMsg("已复制到剪切板");
                break;

            default:
                break;
        }
    }
}
