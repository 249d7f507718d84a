/*
 * Lets the user pick a start and an end time and asks TrailPresenter for the trail of the card
 * number in BeidouBoxParams.userCardNumber. Taps on the two time rows and the confirm button reach
 * onClick, which opens a date picker or runs the query. The picker writes its choice straight into
 * the matching text view, and queryTrail reads the times back from those views. The presenter's
 * answer comes back through showResult, and a non-empty point list is handed to
 * BoxTrailDetailActivity.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.presenter.TrailPresenter;
import com.drasalor.tdwt.callback2.PointListCallback;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.TimeFormat;
import com.drasalor.tdwt.entity.PointDto;
import com.drasalor.tdwt.view.DatePickerPopupWindow;
import com.drasalor.tdwt.view.LoadingDialog;

import java.io.Serializable;
import java.util.List;

public class BoxTrailActivity extends BaseActivity implements PointListCallback {
    @BindView(R.id.start_time_tv)
    TextView startTimeTv;
    @BindView(R.id.start_time_layout)
    RelativeLayout startTimeLayout;
    @BindView(R.id.end_time_tv)
    TextView endTimeTv;
    @BindView(R.id.end_time_layout)
    RelativeLayout endTimeLayout;
    @BindView(R.id.box_trail_confirm_btn)
    Button boxTrailConfirmBtn;
    private TrailPresenter presenter;
    private DatePickerPopupWindow datePicker;

    /**
     * Replaces the app-wide progress dialog held by MainApp with one built on this activity's
     * context; called from initData.
     */
    private void createLoadingDialog() {
        MainApp.getInstance().mProgressDialog = new LoadingDialog(getContext(), R.style.dialogTheme);
    }

    private void showStartTimePicker() {
        // Both pickers share the datePicker field, and the handler clears it after writing the
        // chosen time. Choices run from 2011-01-01 00:00:00 up to the current time, and the picker
        // opens on the current time.
        datePicker = new DatePickerPopupWindow(getContext(), new DatePickerPopupWindow.ResultHandler() {
            @Override
            public void handle(String time) {
                startTimeTv.setText(time);
                datePicker = null;
            }
        }, "2011-01-01 00:00:00", TimeFormat.getCurrentTime());
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(false);
        datePicker.show(TimeFormat.getCurrentTime());
    }

    private void showEndTimePicker() {
        // Same setup as showStartTimePicker, but the result goes to endTimeTv.
        datePicker = new DatePickerPopupWindow(getContext(), new DatePickerPopupWindow.ResultHandler() {
            @Override
            public void handle(String time) {
                endTimeTv.setText(time);
                datePicker = null;
            }
        }, "2011-01-01 00:00:00", TimeFormat.getCurrentTime());
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(false);
        datePicker.show(TimeFormat.getCurrentTime());
    }

    private void queryTrail() {
        String startTime = startTimeTv.getText().toString();
        String endTime = endTimeTv.getText().toString();
        // Only a result of 1 from compareTime lets the query run. Any other result shows a toast
        // saying the start time may not be later than or equal to the end time.
        if (TimeFormat.compareTime(startTime, endTime) != 1) {
            showToast("开始时间不能大于或等于结束时间");
        } else {
            presenter.fetchBoxTrail(BeidouBoxParams.userCardNumber,
                    startTime, endTime);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_box_trail;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        ButterKnife.bind(this);
    }

    @Override
    protected void initViews() {
        setToolbar(true, getContext().getResources().getString(R.string.mine_box_trail));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        createLoadingDialog();
    }

    @Override
    @OnClick({R.id.start_time_layout, R.id.end_time_layout, R.id.box_trail_confirm_btn})
    public void onClick(View view) {
        super.onClick(view);
        // super.onClick runs before this guard, so the base class sees every click, including ones
        // dropped here as coming too soon after the last (300 is the value passed to ClickUtils).
        if (ClickUtils.isFastDoubleClick(300))
            return;
        switch (view.getId()) {
            case R.id.start_time_layout:
                showStartTimePicker();
                break;
            case R.id.end_time_layout:
                showEndTimePicker();
                break;
            case R.id.box_trail_confirm_btn:
                queryTrail();
                break;
        }
    }

    /**
     * TrailPresenter reports through PresenterView: the trail list arrives in showResult.
     */
    @Override
    public void showResult(String url, Object result) {
        // The url is not checked: any List result is taken as the trail, and other results reach
        // only the base class.
        super.showResult(url, result);
        if (result instanceof List) {
            showTrail((List<PointDto>) result);
        }
    }

    public void showTrail(List<PointDto> trailList) {
        // An empty list only shows a "no trail" toast. Otherwise the list is sent as a
        // Serializable extra under "boxtraillist", so its concrete class must be serializable or
        // the cast throws.
        if (trailList.size() == 0) {
            showToast("无轨迹");
        } else {
            Intent intent = new Intent();
            intent.setClass(getContext(), BoxTrailDetailActivity.class);
            intent.putExtra("boxtraillist", (Serializable) trailList);
            startActivity(intent);
        }
    }

    @Override
    public Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void initEvents() {
        // getPresenter returns null until this has run.
        this.presenter = new TrailPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
