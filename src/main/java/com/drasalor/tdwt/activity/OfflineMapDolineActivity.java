/*
 * An offline-map activity that shows the activity_offline_map layout with a titled toolbar and
 * acts as the offline map download listener, whose three callbacks are empty. The manager is
 * created only by initOfflineMapManager, which passes this activity as both context and listener.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;

public class OfflineMapDolineActivity extends BaseActivity implements OfflineMapManager.OfflineMapDownloadListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_offline_map;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // Butter Knife binds here, in readExtras, so bound views exist only after this call.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        // No presenter is attached to this activity.
        return null;
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initViews() {
        setToolbar(true, "离线地图");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }


    private OfflineMapManager offlineMapManager;

    private void initOfflineMapManager() {
        offlineMapManager = new OfflineMapManager(this, this);
    }

    @Override
    public void onDownload(int i, int i1, String s) {

    }

    @Override
    public void onCheckUpdate(boolean b, String s) {

    }

    @Override
    public void onRemove(boolean b, String s, String s1) {

    }
}
