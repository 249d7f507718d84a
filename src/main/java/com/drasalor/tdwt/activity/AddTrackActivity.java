/*
 * Lets a logged-in user redeem a track share code: the confirm tap checks login and input, shows a
 * loading dialog and asks UserApiPresenter to verify the code. The presenter reports back through
 * showResult, which keeps the returned TrackLine, marks it and saves it with TrackLineDao. It also
 * reports through onFinish, which hides the dialog and, when a track was received, returns it to
 * the caller as the "trackline" extra with RESULT_OK. The same URL string ties the request to both
 * callbacks.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.TrackLine;
import com.drasalor.tdwt.entity.TrackLineDao;
import com.drasalor.tdwt.presenter.UserApiPresenter;
import com.drasalor.tdwt.util.ClickUtils;

public class AddTrackActivity extends BaseActivity implements PointStatusCallback {

    @BindView(R.id.track_share_code_edit)
    EditText    trackShareCodeEdit;
    @BindView(R.id.confirm_btn)
    Button      confirmBtn;

    private UserApiPresenter presenter;

    private TrackLine trackLine;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_track;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        // Binding here fills trackShareCodeEdit and confirmBtn, which onClick reads.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void initEvents() {
        // getPresenter returns null until this has run.
        presenter = new UserApiPresenter();
    }
    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.add_track));
    }
    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
    }

    @Override
    @OnClick({R.id.confirm_btn})
    public void onClick(View view) {
        super.onClick(view);
        // A tap for which ClickUtils.isFastClick(300) is true is dropped before any other check.
        if (ClickUtils.isFastClick(300)) {
            return ;
        }
        switch (view.getId()) {
            case R.id.confirm_btn:
                if (!GlobalParams.isLogin || GlobalParams.user == null) {
                    showToast("请先登录");
                    return ;
                }
                // Surrounding spaces are trimmed, so input of only spaces counts as empty and is
                // refused.
                String code = trackShareCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入分享码");
                    return ;
                }
                showLoading2("获取轨迹中...");
                // The URL passed here must equal the case label in showResult, or the returned
                // track is never stored or handed back.
                presenter.verifyCode("http://tracks.example/User/tracks/code", GlobalParams.user.getAuthCode(), code);
                break;
        }
    }

    @Override
    public void showResult(String url, Object result) {
        super.showResult(url, result);
        switch (url) {
            case "http://tracks.example/User/tracks/code":
                trackLine = (TrackLine) result;
                // The track is marked with 1 before saving, so the stored copy and the one
                // returned to the caller carry the same value.
                trackLine.setClick(1);
                TrackLineDao.getInstance().save(trackLine);
                break;
        }
    }

    @Override
    public void onFinish(String url) {
        // This matches any URL under the tracks path, not only the verify-code one. Without a
        // redeemed track (a wrong code) the screen stays for another try.
        if (url.contains("http://tracks.example/User/tracks/")) {
            hideLoading2();
            if (trackLine == null) {
                return;
            }
            Intent in = new Intent();
            in.putExtra("trackline", trackLine);
            setResult(RESULT_OK, in);
            finish();
        }
    }
}
