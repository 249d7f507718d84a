/*
 * Lists the GPS track lines stored by TrackLineDao. For a logged-in user, initListeners asks
 * UserApiPresenter to fetch the user's tracks, and onSuccess2 then reloads the list from
 * TrackLineDao. Tracks created in AddTrackActivity come back under request code 23 and are
 * appended. A long press deletes a track locally and asks the server to delete it. The confirm
 * button writes every listed track back through TrackLineDao.update and finishes with RESULT_OK.
 */
package com.drasalor.tdwt.activity;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.TrackRecylerviwAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.entity.TrackLine;
import com.drasalor.tdwt.entity.TrackLineDao;
import com.drasalor.tdwt.entity.TrackPointDao;
import com.drasalor.tdwt.presenter.UserApiPresenter;

import java.util.ArrayList;
import java.util.List;

//GPS轨迹管理界面
public class TrackActivity extends BaseActivity implements TrackRecylerviwAdapter.TrackListener, PointStatusCallback {
    @BindView(R.id.add_track_btn)
    RelativeLayout addTrackBtn;
    @BindView(R.id.track_listview)
    RecyclerView trackListview;

    /**
     * Created in initEvents; getPresenter returns null before that.
     */
    private UserApiPresenter presenter;
    private List<TrackLine> trackLines;
    private TrackRecylerviwAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_track;
    }

    @Override
    public void readExtras(Bundle bundle) {
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        presenter = new UserApiPresenter();
    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.track));
        addTrackBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        initLoadingDialog();
        // When not logged in, only the tracks already in the local database are shown.
        if (GlobalParams.isLogin) {
            // Hidden again in onSuccess2 when the list request succeeds.
            showLoading2("获取轨迹中...");
            presenter.loadRecords("https://track.example/User/tracks", GlobalParams.user.getAuthCode());
        }
    }

    //初始化轨迹列表
    private void initLoadingDialog() {
        // The adapter is built over this list, and initClipboard then fills it from the database.
        trackLines = new ArrayList<>();
        adapter = new TrackRecylerviwAdapter(getActivity(), trackLines, this);
        trackListview.setAdapter(adapter);
        trackListview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        initClipboard();
    }

    //从数据库重新加载轨迹列表
    private void initClipboard() {
        // Called from initListeners and from onSuccess2, so the list refill is posted to the UI
        // thread; on the UI thread runOnUiThread runs it at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                trackLines.clear();
                // This local list shadows the field, hence the TrackActivity.this qualifier on the
                // next line.
                List<TrackLine> trackLines = TrackLineDao.getInstance().getAll();
                TrackActivity.this.trackLines.addAll(trackLines);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    @OnClick({R.id.add_track_btn, R.id.confirm_btn})
    public void onClick(View view) {
        if (!ClickUtils.isFastClick(300)) {
            switch (view.getId()) {
                case R.id.add_track_btn:
                    //添加轨迹
                    Intent intent = new Intent(getActivity(), AddTrackActivity.class);
                    startActivityForResult(intent, 23);
                    break;
                // Both ids share the save-and-finish branch.
                case R.id.toolbar_return_arrow_btn:
                case R.id.confirm_btn:
                    // Writes each in-memory line back so changes made on this screen are stored
                    // before returning RESULT_OK.
                    for (TrackLine line : trackLines) {
                        TrackLineDao.getInstance().update(line);
                    }
                    setResult(RESULT_OK, new Intent());
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onTrackClick(View view, int position) {
        // The adapter tracks the selection for the tapped row.
        adapter.toggleSelected(position);

    }

    @Override
    public void onTrackLongClick(View view, final int position) {
        // Deletes the line and its points locally by id, then sends the server delete request. The
        // row is removed at once without waiting for the response; onSuccess2 shows the success
        // toast.
        showWarnCancelDialog("是否删除该轨迹？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading2("删除中...");
                String id = trackLines.get(position).getId();
                TrackLineDao.getInstance().delete(id);
                TrackPointDao.getInstance().delete(id);
                presenter.loadWithSuffixPlain("https://track.example/User/tracks/", GlobalParams.user.getAuthCode(), id);
                trackLines.remove(position);
                adapter.notifyDataSetChanged();
                dismissWarnCancelDialog();
            }
        });
    }

    @Override
    public void onShareCodeClick(View v, String copiedText) {
        // Puts the share code on the system clipboard under the label "ClipboardString".
        ClipData clip = ClipData.newPlainText("ClipboardString", copiedText);
        clipboardManager.setPrimaryClip(clip);
        MainApp.getInstance().showMsg("已复制到剪切板");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 23:
                    // AddTrackActivity returns the new line as the "trackline" extra; it is
                    // appended at the last index and only that row is inserted.
                    TrackLine trackLine = (TrackLine) data.getSerializableExtra("trackline");
                    trackLines.add(trackLine);
                    adapter.notifyItemInserted(trackLines.size() - 1);
                    break;
            }
        }
    }

    @Override
    public void onSuccess2(String url) {
        super.onSuccess2(url);
        switch (url) {
            case "https://track.example/User/tracks":
                hideLoading2();
                initClipboard();
                break;
            default:
                if (url.equals("https://track.example/User/tracks/")) {
                    hideLoading2();
                    showToast("删除成功");
                }
                break;
        }
    }
}
