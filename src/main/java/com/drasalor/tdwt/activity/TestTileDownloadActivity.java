/*
 * A download screen that only loads its layout and titles the toolbar; it binds views but declares
 * none, has no presenter, and leaves its data and listener hooks empty.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;

public class TestTileDownloadActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_tile_download;
    }

    @Override
    public void readExtras(Bundle extras) {
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        // No presenter, since the screen makes no requests.
        return null;
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initViews() {
        setToolbar(true, this.getActivity().getResources().getString(R.string.download));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
}
