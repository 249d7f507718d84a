/*
 * Collects a feedback note and hands it to a mail app through a mailto intent. readExtras looks up
 * the two views, initListeners makes this activity the button's listener, and onClick debounces
 * the tap before calling sendFeedback.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.util.ClickUtils;

/**
 * 意见反馈: the user writes a note and sends it with the phone's mail app (there is no feedback
 * endpoint on the server).
 */
public class FeedbackActivity extends BaseActivity {

    /** Placeholder address of the feedback mailbox. */
    private static final String FEEDBACK_ADDRESS = "feedback@tdwt.example";

    /**
     * Looked up by id in readExtras rather than bound by annotation, so both stay null until that
     * runs.
     */
    EditText feedbackContentEdit;
    Button feedbackSendBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        feedbackContentEdit = (EditText) findViewById(R.id.feedback_content_edit);
        feedbackSendBtn = (Button) findViewById(R.id.feedback_send_btn);
    }

    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.feedback));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // The activity itself is the listener, and onClick picks out this button by its id.
        feedbackSendBtn.setOnClickListener(this);
    }

    private void sendFeedback() {
        String content = feedbackContentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showMessage("反馈内容不能为空");
            return;
        }
        // ACTION_SENDTO with a mailto URI is matched only by apps that handle mail addresses. The
        // subject is the app name and the feedback label joined by one space.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.feedback));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // startActivity throws ActivityNotFoundException when no app can handle the intent, so the
        // check shows a message instead.
        if (canResolveIntent(intent)) {
            startActivity(intent);
        } else {
            showMessage("未找到邮件应用");
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick(300)) return;
        super.onClick(view);
        switch (view.getId()) {
            case R.id.feedback_send_btn:
                // The keyboard is hidden even when the note turns out to be empty.
                hideSoftInput();
                sendFeedback();
                break;
        }
    }
}
