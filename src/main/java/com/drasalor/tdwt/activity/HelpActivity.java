/*
 * Help screen with one button. The button asks another part of the app, through an EventBus
 * message, to show the track settings page, and then the screen closes itself. It registers for
 * EventBus in initListeners and unregisters in onDestroy.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.util.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HelpActivity extends BaseActivity {


  @BindView(R.id.to_setting_track_btn)
  Button toSettingTrackBtn;

  @Override
  public int getLayoutId() {
    return R.layout.activity_help;
  }

  @Override
  public void readExtras(Bundle bundle) {
    // Binds toSettingTrackBtn and its click handler; the field is null before this.
    ButterKnife.bind(this);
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
    this.setToolbar(true, getActivity().getResources().getString(R.string.help));
  }

  @Override
  protected void initData() {

  }

  @Override
  protected void initListeners() {
    registerEventBus();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterEventBus();
  }

  /**
   * 界面回调消 息发送
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void getEventBusMessageEvent(MessageEvent event) {
    switch (event.getMessage()) {
      case "":

        break;
    }
  }

  @Override
  @OnClick(R.id.to_setting_track_btn)
  public void onClick(View view) {
    // Returns at once when ClickUtils.isFastClick(300) reports a fast click, before the base
    // handler runs.
    if (ClickUtils.isFastClick(300)) return;
    super.onClick(view);
    switch (view.getId()) {
      case R.id.to_setting_track_btn:
        // The page switch is left to whichever subscriber handles JumpToTrackPage; this screen
        // only posts it and closes.
        EventBus.getDefault().post(new MessageEvent("JumpToTrackPage"));
        this.finish();
        break;
    }
  }
}
