/*
 * Shows the current location-report period and lets the user change it through a popup picker. A
 * tap on the frequency row opens ChooseFrequencyPopupWindow with the label list. The picked label
 * comes back through sendMsg, which maps it to seconds and writes the shared GlobalParams value.
 * It then stops LocationReportService, restarts it unless the period is 0, and refreshes the
 * label.
 */
package com.drasalor.tdwt.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseFragment;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.service.LocationReportService;
import com.drasalor.tdwt.view.ChooseFrequencyPopupWindow;

import java.util.Arrays;
import java.util.List;

/**
 * Track tab: the location-report setting. The chosen period goes to
 * GlobalParams.locationReportFrequency, and LocationReportService sends the phone's last
 * positions to the platform card through the box at that period (0 switches it off).
 */
public class TrackFragment extends BaseFragment implements View.OnClickListener,
        ChooseFrequencyPopupWindow.SendMsgHandler {

    /** Choices shown in the frequency picker, and their periods in seconds. */
    private static final List<String> FREQUENCY_NAMES = Arrays.asList("关闭", "5分钟", "10分钟");
    /**
     * Kept index-aligned with FREQUENCY_NAMES: the label at index i stands for
     * FREQUENCY_SECONDS[i], so "5分钟" at index 1 is 300 seconds. A new choice has to be added to
     * both lists at the same index.
     */
    private static final long[] FREQUENCY_SECONDS = {0, 300, 600};

    private TextView trackFrequencyTv;
    private ChooseFrequencyPopupWindow chooseFrequencyPopupWindow;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_track;
    }

    @Override
    public void bindViews(View view) {
        trackFrequencyTv = (TextView) view.findViewById(R.id.track_frequency_tv);
        view.findViewById(R.id.track_frequency_layout).setOnClickListener(this);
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
        // Fills the label from whatever period GlobalParams holds when the view is built.
        showFrequency();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.track_frequency_layout:
                if (chooseFrequencyPopupWindow == null) {
                    // The popup is created on the first tap and reused for later taps.
                    chooseFrequencyPopupWindow = new ChooseFrequencyPopupWindow(getActivity(), FREQUENCY_NAMES, this);
                }
                chooseFrequencyPopupWindow.show();
                break;
        }
    }

    /**
     * Picker result: the service is restarted with the new period, or stopped when reports are
     * switched off.
     */
    @Override
    public void sendMsg(String strTime) {
        // strTime must equal one of the labels exactly; any other text makes indexOf return -1,
        // and the array access then throws.
        GlobalParams.locationReportFrequency = FREQUENCY_SECONDS[FREQUENCY_NAMES.indexOf(strTime)];
        Intent intent = new Intent(getActivity(), LocationReportService.class);
        // Stopping first makes a running service start again with the new period; when no service
        // is running, stopService does nothing.
        getActivity().stopService(intent);
        if (GlobalParams.locationReportFrequency != 0) {
            getActivity().startService(intent);
        }
        showFrequency();
    }

    private void showFrequency() {
        for (int i = 0; i < FREQUENCY_SECONDS.length; i++) {
            if (FREQUENCY_SECONDS[i] == GlobalParams.locationReportFrequency) {
                // If the stored period matches none of the choices, the label keeps its previous
                // text.
                trackFrequencyTv.setText(FREQUENCY_NAMES.get(i));
            }
        }
    }
}
