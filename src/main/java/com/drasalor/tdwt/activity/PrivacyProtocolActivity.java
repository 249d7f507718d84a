/*
 * Shows the privacy agreement from its layout under a toolbar titled with the privacy string; it
 * sends no requests and handles no input of its own.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;

/**
 * 隐私协议界面
 */

public class PrivacyProtocolActivity extends BaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_protocol;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        ButterKnife.bind(PrivacyProtocolActivity.this);
    }

    /**
     * Returns null because no presenter is ever created for this screen.
     */
    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.mine_privacy_protocol));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
}
