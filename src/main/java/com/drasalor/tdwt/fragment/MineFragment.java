/*
 * Shows the user's display name with a short avatar label, and turns taps on the menu rows into
 * launches of other activities. initListeners registers with EventBus and fills in the name views.
 * onClick ignores rapid repeat taps and dispatches by view id, and two of the rows also require
 * GlobalParams.BOX_IS_CONNECT. The EventBus registration made in initListeners is undone in
 * onDestroy, while the ButterKnife binding made in bindViews is released in onDestroyView.
 */
package com.drasalor.tdwt.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.activity.AboutUsActivity;
import com.drasalor.tdwt.activity.BoxTrailActivity;
import com.drasalor.tdwt.activity.CenterNumberSettingsActivity;
import com.drasalor.tdwt.activity.FastReportSafeSettingActivity;
import com.drasalor.tdwt.activity.ShareLocationActivity;
import com.drasalor.tdwt.base.BaseFragment;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.event.MessageEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {

  @BindView(R.id.mine_head_img) CircleImageView mineHeadImg;
  @BindView(R.id.mine_nickname_tv) TextView mineNicknameTv;
  @BindView(R.id.share_layout) RelativeLayout shareLayout;
  @BindView(R.id.trail_layout) RelativeLayout trailLayout;
  @BindView(R.id.safe_layout) RelativeLayout safeLayout;
  @BindView(R.id.sos_setting_layout) RelativeLayout sosSettingLayout;
  @BindView(R.id.about_us_layout) RelativeLayout aboutUsLayout;
  @BindView(R.id.mine_logout_btn) Button mineLogoutBtn;
  @BindView(R.id.contact_head_tv) TextView contactHeadTv;
  @BindView(R.id.location_upload_layout) RelativeLayout locationUploadLayout;
  /**
   * Created in initEvents, so getPresenter returns null before that runs.
   */
  private Presenter presenter;
  private Unbinder unbinder;
  private String userName;

  /**
   * 返回布局资源 id。
   */
  @Override public int getLayoutId() {
    return R.layout.fragment_mine;
  }

  /**
   * 绑定 ButterKnife。
   */
  @Override public void bindViews(View view) {
    unbinder = ButterKnife.bind(this, view);
  }

  /**
   * 创建 Presenter
   */
  @Override public void initEvents() {
    presenter = new Presenter();
  }

  /**
   * 返回 Presenter
   */
  @Override public Presenter getPresenter() {
    return presenter;
  }

  /**
   * 初始化数据
   */
  @Override protected void initData() {

  }

  /**
   * 设置控件
   */
  @Override protected void initViews() {

  }

  /**
   * 加载数据
   */
  @Override protected void initListeners() {
    // EventBus throws if the same subscriber is registered twice, so this must not run again
    // before onDestroy unregisters it.
    EventBus.getDefault().register(this);
    // Falls back to a default display name when none is stored or the stored one is empty.
    if(TextUtils.isEmpty(SpUtils.getString("user_name"))){
      userName = "北斗通信助手";
    }else {
      userName = SpUtils.getString("user_name");
    }
    // The avatar text is the first two characters of the name, or the whole name if it is shorter.
    // A one-character name yields that character; a six-character name yields its first two.
    contactHeadTv.setText(userName.substring(0, Math.min(2, userName.length())));
    mineNicknameTv.setText(userName);
  }

  @OnClick({R.id.share_layout, R.id.trail_layout, R.id.safe_layout, R.id.sos_setting_layout, R.id.location_upload_layout, R.id.about_us_layout, R.id.mine_logout_btn})
  public void onClick(View view) {
    // Taps that ClickUtils.isFastClick(300) flags are ignored entirely.
    if (!ClickUtils.isFastClick(300)) {
      switch (view.getId()) {
        case R.id.share_layout:
          startActivity(new Intent(getActivity(), ShareLocationActivity.class));
          break;
        case R.id.trail_layout:
          // The trail row and the SOS settings row open only while a box is connected; otherwise a
          // toast asks the user to connect first.
          if (GlobalParams.BOX_IS_CONNECT) {
            startActivity(new Intent(getActivity(), BoxTrailActivity.class));
          }else {
            showToast("请先连接盒子使用此功能");
          }
          break;
        case R.id.safe_layout:
          startActivity(new Intent(getActivity(), FastReportSafeSettingActivity.class));
          break;
        case R.id.sos_setting_layout:
          if (GlobalParams.BOX_IS_CONNECT) {
            startActivity(new Intent(getActivity(), CenterNumberSettingsActivity.class));
          }else {
            showToast("请先连接盒子再设置");
          }
          break;
        case R.id.about_us_layout:
          startActivity(new Intent(getActivity(), AboutUsActivity.class));
          break;
        case R.id.mine_logout_btn:
          showToast("退出登录");
          break;
        default:
          break;
      }
    }
  }

  // Called on the main thread when a MessageEvent is posted
  @Subscribe(threadMode = ThreadMode.MAIN) public void getEventBusMessageEvent(MessageEvent event) {
    switch (event.getMessage()) {
      default:
        break;
    }
  }

  /**
   * Releases the view bindings, so the bound fields are null from here on.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  /**
   * Pairs with the registration in initListeners. Because it runs in onDestroy rather than
   * onDestroyView, events can still arrive after the views are unbound.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
}
