/*
 * Shows how many friends the user has invited and the reward earned, and lets the user share an
 * invite link or open the reward explanation. initListeners fills the two counters from
 * GlobalParams.user and, when logged in, asks the presenter for User/info; showResult then
 * replaces GlobalParams.user with the returned user, saves its auth code and redraws the counters
 * on the UI thread. The share button builds an invite URL from the user's account and name and
 * opens the Umeng share panel, whose results return through onActivityResult. Tapping the reward
 * layout opens PrizeGivingExplainActivity and clears a red-dot flag.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.presenter.UserApiPresenter;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendFriend extends BaseActivity implements PointStatusCallback {

    /**
     * Created in initEvents; getPresenter returns null before that.
     */
    private UserApiPresenter presenter;

    @BindView(R.id.bg_img)
    ImageView bgImg;
    @BindView(R.id.top_img)
    ImageView topImg;
    @BindView(R.id.succes_number)
    TextView succesNumber;
    @BindView(R.id.get_bean_number)
    TextView getBeanNumber;
    @BindView(R.id.flow_path_tv3)
    TextView flowPathTv3;

    @BindView(R.id.reward_img)
    ImageView rewardImg;
    @BindView(R.id.reward_laytout)
    RelativeLayout rewardLaytout;
    @BindView(R.id.share_now_btn)
    Button shareNowBtn;

    /**
     * Built once by playRewardAnimation and reused afterwards; onDestroy drops it.
     */
    private AnimationSet animationSet;
    /**
     * Created at most once by initClipboard and cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_friend;
    }

    @Override
    public void readExtras(Bundle extras) {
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
        setToolbar(true,getActivity().getResources().getString(R.string.recommend_friend));
        rewardLaytout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        registerEventBus();
        loadResImage(R.mipmap.recommend_friend_top_icon, topImg, R.mipmap.default_icon);
        loadResImage(R.mipmap.recommend_friend_bg, bgImg, R.mipmap.default_icon);

        // Cached values are shown at once and the User/info request then refreshes them through
        // showResult; a logged-out user sees 0 for both and no request is sent.
        if (GlobalParams.isLogin && GlobalParams.user != null) {
            succesNumber.setText(String.valueOf(GlobalParams.user.getNumOfInvite()));
            getBeanNumber.setText(String.valueOf(GlobalParams.user.getInviteAward()));

            presenter.requestPlain("http://api.service.example/User/info", GlobalParams.user.getAuthCode());
        } else {
            succesNumber.setText("0");
            getBeanNumber.setText("0");
        }

        // The HTML splits the text over three lines and colors the reward amount.
        flowPathTv3.setText(Html.fromHtml("您和好友<br/>分别获得<br/><font color='#f88826'>50星豆</font>奖励"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK, which needs it to finish shares that went through
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        unregisterEventBus();
        if (animationSet != null) {
            animationSet = null;
        }
        // Cancelling stops the repeating task before the activity is torn down.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent messageEvent) {

    }

    /**
     * 定时播放奖励图标的抖动动画
     */
    private void initClipboard() {
        // The null check means repeat calls do not start a second timer.
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's own thread, so the animation start is posted
                    // to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playRewardAnimation(rewardImg, 1F, 1F, 10F, 1000);
                        }
                    });
                }
            };
            // Fires immediately and then every 900 ms.
            timer.schedule(task, 0, 900);
        }
    }


    private void playRewardAnimation(View targetView, float fromValues, float toValues, float repateDegrees, long animationTime) {
        if (targetView != null) {
            // The set is built on the first call only, so later calls replay it and ignore their
            // arguments.
            if (animationSet == null) {
                //fromValues 与 toValues决定缩放幅度
                Animation scaleAnimation = new ScaleAnimation(fromValues, toValues, fromValues, toValues);
                //repateDegrees决定抖动幅度
                Animation rotaAnimation = new RotateAnimation(-repateDegrees, repateDegrees,
                        Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                //animationTime决定速度
                scaleAnimation.setDuration(animationTime);
                // With the values passed from initClipboard (1000 ms) each rotation swing from
                // -10° to 10° lasts 100 ms; 10 repeats in reverse mode give 11 swings, 1100 ms in
                // all, while scaling from 1 to 1 keeps the size unchanged.
                rotaAnimation.setDuration(animationTime / 10);
                //动画模式
                rotaAnimation.setRepeatMode(Animation.REVERSE);
                //动画次数
                rotaAnimation.setRepeatCount(10);
                // false: each child keeps its own interpolator rather than sharing the set's.
                animationSet = new AnimationSet(false);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(rotaAnimation);
                targetView.startAnimation(animationSet);
            } else {
                targetView.startAnimation(animationSet);
            }
        }
    }

    @Override
    @OnClick({R.id.share_now_btn, R.id.reward_laytout})
    public void onClick(View view) {
        super.onClick(view);
        // Returns before handling when ClickUtils.isFastClick(300) reports a quick repeat, so a
        // double tap does not open two share panels or two activities.
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        if (view.getId() == R.id.share_now_btn) {
            if (GlobalParams.isLogin && GlobalParams.user != null) {
                // The invite URL ends with the user's account and name as two path segments.
                shareInvite("http://msg.service.example/invite/"+GlobalParams.user.getAccount()+"/"+GlobalParams.user.getName());
            } else {
                showMessage("请先去登录");
            }


        } else if (view.getId() == R.id.reward_laytout) {
            Intent intent = new Intent(getActivity(), PrizeGivingExplainActivity.class);
            // "url" is the extra key PrizeGivingExplainActivity reads; a missing or empty value
            // would leave that screen blank.
            intent.putExtra("url", "https://mp.weixin.qq.com/s/Tr7BOs3bImvk1M70fNc11w");
            startActivity(intent);


            // Persists false under the RecommendFriend red-dot key before posting
            // "initMoreFragmentRedDot", so a subscriber that reads SpUtils on the event already
            // sees the new value.
            SpUtils.put(getActivity(), Constant.ViewRedDotStatus.RecommendFriend, false);
            EventBus.getDefault().post(new MessageEvent("initMoreFragmentRedDot"));
        }


    }


    public void initLoadingDialog() {
        new ShareAction(this).withText("测试")
                .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
    }

    //分享回调
    private UMShareListener shareListener = new UMShareListener() {

        // Each callback only writes a log line under the tag InfoMessage; the screen is not
        // changed.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.i("InfoMessage", "开始分享");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.i("InfoMessage", "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // getMessage may be null, so it is turned into a string before logging.
            Log.i("InfoMessage", String.valueOf(throwable.getMessage()));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Log.i("InfoMessage", "取消分享");
        }
    };

    public void shareInvite(String url) {
        UMWeb web = new UMWeb(url);
        // The headline is set as the title, the longer text as the description.
        web.setTitle("送你一个星豆大礼包，快来和我一起体验天地卫通吧！");
        UMImage image = new UMImage(this, R.mipmap.app_logo_share_icon);
        web.setThumb(image);
        web.setDescription("使用天地卫通，准确追踪，时刻通信！点击了解更多...");
        // open() shows a panel limited to the four listed platforms; the user's choice does the
        // actual sharing, reported to shareListener.
        new ShareAction(this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setCallback(shareListener)
                .open();


    }

    @Override
    public void showResult(String tag, Object result) {
        super.showResult(tag, result);
        switch (tag) {
            // Matches the URL passed to requestPlain in initListeners; any other tag falls through
            // without effect.
            case "http://api.service.example/User/info":
                //登陆后提取云端保存的用户信息
                final User user = (User) result;
                GlobalParams.isLogin = true;
                GlobalParams.user = user;

                // The new auth code is saved under Constant.UserInfo.authorization through the
                // app-wide context.
                SpUtils.put(MainApp.getInstance(), Constant.UserInfo.authorization, user.getAuthCode());

                // Only the TextView updates are posted to the UI thread; GlobalParams and storage
                // are updated on whatever thread delivered the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalParams.user!= null) {
                            succesNumber.setText(String.valueOf(GlobalParams.user.getNumOfInvite()));
                            getBeanNumber.setText(String.valueOf(GlobalParams.user.getInviteAward()));

                        } else {
                            succesNumber.setText("0");
                            getBeanNumber.setText("0");
                        }


                    }
                });
                break;

        }

    }
}
