/*
 * Shows the weather helper chat list and sends real-time, forecast or warning requests over the
 * Beidou terminal. After ButterKnife binds the views, initListeners builds the adapter and list,
 * then initClipboard reloads every stored WeatherInfo from WeatherInfoDao and puts a greeting
 * first. A button tap goes through onClick to requestWeather. requestWeather checks login,
 * terminal connection, payment, signal and the send cooldown, then saves an outgoing record, sends
 * the message and starts a new cooldown. A saved record with event code "18" and incoming weather
 * info both trigger the same reload, so the list is redrawn from the database after each of these
 * events.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valledex.SdkConfig;
import com.valledex.dto.CardMessageDto;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.WeatherRecyclerViewAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.entity.Enum.IOType;
import com.drasalor.tdwt.entity.Position;
import com.drasalor.tdwt.entity.weather.WeatherInfo;
import com.drasalor.tdwt.entity.weather.WeatherInfoDao;
import com.drasalor.tdwt.entity.weather.WeatherModeType;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：天气助手页面
 */
public class WeatherHelperActivity extends BaseActivity {
    /**
     * List handed to the adapter; initClipboard points this field at a fresh list from the DAO on
     * each reload.
     */
    private List<WeatherInfo> weatherInfos;
    private WeatherRecyclerViewAdapter adapter;
    private WeatherModeType weatherMode;
    @BindView(R.id.weather_listview)
    RecyclerView weatherListview;

    @Override
    public int getLayoutId() {
        return R.layout.activity_weather_helper;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // initLoadingDialog dereferences weatherListview, so this bind has to happen before it
        // runs.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        // No presenter backs this screen.
        return null;
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.weather_helper));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        initLoadingDialog();
        // Only warns here and the list still loads; the login check that blocks sending is in
        // requestWeather.
        if (!GlobalParams.isLogin) {
            showToast("请登录后再使用本功能");
        }
    }

    /**
     * Creates the adapter over an empty list, attaches a vertical linear layout, then fills the
     * list through initClipboard.
     */
    private void initLoadingDialog() {
        weatherInfos = new ArrayList<>();
        adapter = new WeatherRecyclerViewAdapter(getActivity(), weatherInfos);
        weatherListview.setAdapter(adapter);

        // 使用线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        weatherListview.setLayoutManager(layoutManager);
        initClipboard();
    }

    /**
     * 加载天气消息
     */
    private void initClipboard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weatherInfos.clear();
                // After this the field refers to the DAO's list, not the one cleared just above.
                weatherInfos = WeatherInfoDao.getInstance().getAllWeatherInfo();
                // 追加一段提示语
                WeatherInfo info = new WeatherInfo();
                info.setIoType(IOType.IN.str());
                info.setJsonInfo("欢迎使用星海云联天气助手，您可以 通过点击以下按钮查询天气情况和灾 " +
                        "害预警，赶紧试试吧~");
                info.setWeatherMode(WeatherModeType.Other.getValue());
                // The greeting is never saved; it is rebuilt with the current time on each reload.
                info.setCreateTime(TimeUtils.getCurrentTime());
                weatherInfos.add(0, info);

                adapter.setWeatherInfos(weatherInfos);
                weatherListview.scrollToPosition(weatherInfos.size() - 1);
            }
        });
    }

    //请求天气
    private void requestWeather(WeatherModeType weather) {
        // Each check below shows a message or returns before anything is saved or sent, so a
        // failed check leaves no record.
        if (!GlobalParams.isLogin) {
            showToast("请登录后再使用本功能");
            return;
        }
        if (!BeidouBoxParams.isBoxConnectNormal) {
            MainApp.getInstance().showMsg("使用此功能请先连接终端");
            return;
        }
        // A false result from the payment check ends the request without any message from this
        // method.
        if (!BeidouManager.getInstance().checkStarBeanPayment(2, false)) {
            return;
        }
        // Counts how many of the ten signal fields equal 4. For example, if only beidouSignal3 is
        // 4, signalNum is 1 and the request goes on; if none is 4, the move-terminal message is
        // shown and it stops.
        int signalNum = 0;
        if (BeidouBoxParams.beidouSignal1 == 4) {
            signalNum++;
        }
        if (BeidouBoxParams.beidouSignal2 == 4) {
            signalNum++;
        }
        if (BeidouBoxParams.beidouSignal3 == 4) {
            signalNum++;
        }
        if (BeidouBoxParams.beidouSignal4 == 4) {
            signalNum++;
        }
        if (BeidouBoxParams.beidouSignal5 == 4) {
            signalNum++;
        }
        if (BeidouBoxParams.beidouSignal6 == 4) {
            signalNum++;
        }
        if (BeidouBoxParams.beidouSignal7 == 4) {
            signalNum++;
        }
        if (BeidouBoxParams.beidouSignal8 == 4) {
            signalNum++;
        }
        if (BeidouBoxParams.beidouSignal9 == 4) {
            signalNum++;
        }
        if (BeidouBoxParams.beidouSignal10 == 4) {
            signalNum++;
        }
        if (signalNum < 1) {
            MainApp.getInstance().showMsg("信号不好，请移动终端位置");
            return;
        }
        // Any non-zero remaining wait blocks sending; with sentWaitSec 12 the user sees
        // "请等待12s后再发送". startNewSentWaitSecTimer below begins a new wait after each send.
        if (BeidouBoxParams.sentWaitSec != 0) {
            MainApp.getInstance().showMsg("请等待" + BeidouBoxParams.sentWaitSec + "s后再发送");
            return;
        }
        // The current GPS values from GlobalParams and the current timestamp go into the message;
        // getCurrentTimestamp must return a numeric string or parseLong throws.
        Position position = new Position();
        position.setLongitude(GlobalParams.gpsLongitude);
        position.setLatitude(GlobalParams.gpsLatitude);
        position.setAltitude(GlobalParams.gpsAltitude);
        position.setTime(Long.parseLong(TimeUtils.getCurrentTimestamp()));

        // 保存数据
        WeatherInfo weatherInfo = new WeatherInfo();
        weatherInfo.setIoType(IOType.OUT.str());
        weatherInfo.setJsonInfo(weather.getName());
        weatherInfo.setWeatherMode(WeatherModeType.Other.getValue());
        weatherInfo.setCreateTime(TimeUtils.getCurrentTime());
        WeatherInfoDao.getInstance().save(weatherInfo);

        // 发送数据
        CardMessageDto cm = BeidouMessageBuilder.getInstance().buildPositionAck(weather.getValue(),
                position);
        // Mode 1 sends through sendCardMessage; any other mode passes the message content to
        // encodeCommand.
        if (SdkConfig.mode == 1) {
            BeidouManager.getInstance().sendCardMessage(cm);
        } else {
            BeidouManager.getInstance().encodeCommand("424524", "1", cm.getContent());
        }

        MainApp.getInstance().startNewSentWaitSecTimer();
        // Reload so the saved outgoing record shows at once.
        initClipboard();
    }

    @OnClick({R.id.get_now_weather_tv, R.id.get_next_three_days_weather_tv, R.id.disaster_early_warning_tv})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps within 300 ms of the previous one are dropped, on top of the binding's debouncing
        // listener.
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        // Each button maps to one mode and then records an analytics event; taps that fail
        // requestWeather's checks are still logged.
        switch (v.getId()) {
            // 查询实时天气
            case R.id.get_now_weather_tv:
                requestWeather(WeatherModeType.RealTime);
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "werather_helper_realtime");
                break;
            // 预测天气
            case R.id.get_next_three_days_weather_tv:
                requestWeather(WeatherModeType.Forecast);
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "werather_helper_forecast");
                break;
            // 灾害预警查询
            case R.id.disaster_early_warning_tv:
                requestWeather(WeatherModeType.Warning);
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "werather_helper_warning");
                break;
        }
    }

    @Override
    public void onRecordSaved(String eventCode, String eventValue, long unixtime, String txInfo) {
        super.onRecordSaved(eventCode, eventValue, unixtime, txInfo);
        // Only event code "18" refreshes the list; other saved records leave it unchanged.
        if (eventCode.equals("18")) {
            initClipboard();
        }
    }

    @Override
    public void onWeatherInfo(WeatherInfo weatherInfo) {
        super.onWeatherInfo(weatherInfo);
        // The refresh reads from WeatherInfoDao and does not add weatherInfo itself, so only what
        // is already stored appears.
        initClipboard();
    }
}
