/*
 * Shows the about screen: a toolbar titled from R.string.about_us and the installed package's
 * versionName, read from the PackageManager.
 */
package com.drasalor.tdwt.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;

/**
 * 关于我们: the app's logo, name and installed version.
 */
public class AboutUsActivity extends BaseActivity {

    TextView aboutVersionTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        // The view is looked up here so that initData can fill it.
        aboutVersionTv = (TextView) findViewById(R.id.about_version_tv);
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
        setToolbar(true, getActivity().getResources().getString(R.string.about_us));
    }

    @Override
    protected void initData() {
        // The versionName of the installed package; left empty when it cannot be read.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (info.versionName != null) {
                // The version is shown after the 版本 prefix. With a null versionName, the layout's
                // own text stays.
                aboutVersionTv.setText("版本 " + info.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {

    }
}
