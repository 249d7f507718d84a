package com.drasalor.tdwt.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drasalor.tdwt.R;

/**
 * Progress dialog with the custom layout from dialog_loading. Both constructors build that layout
 * and mTextView.
 */
public class LoadingDialog extends ProgressDialog {

    private View mView;                                    //自定义进度条视图
    private Context context;
    public TextView mTextView;                             //进度条文字

    // 进度条构造
    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    // 进度条构造
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        init();
    }

    // 初始化
    private void init() {
        // 布局
        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_loading, null);

        // 文字
        mTextView = (TextView) mView.findViewById(R.id.text_progressbar);

        // 点击屏幕不取消进度条
        this.setCanceledOnTouchOutside(false);
    }

    // 显示进度条
    @Override
    public void show() {
        // ProgressDialog installs its own layout when first shown, so the custom view is set after
        // super.show() to replace it.
        super.show();

        // 设置布局
        setContentView(mView);
    }

    // 设置文字 String
    public void setTextView(String text) {
        mTextView.setText(text);
    }

    // 设置文字 resource id
    public void setTextView(int resource) {
        mTextView.setText(resource);
    }
}
