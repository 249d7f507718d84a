/*
 * Shows the rules for earning a reward by rating the app in the store, and sends the user to the
 * store listing. BaseActivity hooks drive setup: readExtras binds the views, initViews sets the
 * title and hides the reward banner, and initListeners registers for EventBus messages and fills
 * the four rule texts. Tapping the score button opens the market page. Tapping the reward banner
 * opens a rules page, clears a red-dot flag in preferences and broadcasts a refresh message. A
 * Timer can replay a shake animation on the reward image, and onDestroy unregisters from EventBus
 * and cancels that Timer.
 */
package com.drasalor.tdwt.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.util.SpUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 给个好评activity
 */
public class GiveMeScoreActivity extends BaseActivity {
    @BindView(R.id.score_btn)
    Button scoreBtn;
    @BindView(R.id.rule1_tv)
    TextView rule1Tv;
    @BindView(R.id.rule2_tv)
    TextView rule2Tv;
    @BindView(R.id.rule3_tv)
    TextView rule3Tv;
    @BindView(R.id.rule4_tv)
    TextView rule4Tv;
    @BindView(R.id.reward_img)
    ImageView rewardImg;
    @BindView(R.id.reward_laytout)
    RelativeLayout rewardLaytout;

    //动画
    private AnimationSet animationSet = null;

    //轮询器
    private Timer timer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_give_me_score;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // The @BindView fields stay null until this call, so anything that touches them must run
        // after it.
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
        this.setToolbar(true, getActivity().getResources().getString(R.string.give_us_score));
        rewardLaytout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        registerEventBus();
        // Html.fromHtml turns the font tags into color spans, which color each item number and the
        // reward amounts.
        rule1Tv.setText(Html.fromHtml("<font color='#259FF1'>1.</font>参与示例应用应用商店评分，评价内容通过平台审核 即可赠送<font color='#FD8215'>20+星豆。</font>评价内容丰富可送<font color='#FD8215'>50+星豆。</font>"));
        rule2Tv.setText(Html.fromHtml("<font color='#259FF1'>2.</font>评分时保存评分过程截图。"));
        rule3Tv.setText(Html.fromHtml("<font color='#259FF1'>3.</font>在QQ群：123456789@客服，并把截图发出来即可 赠送星豆。"));
        rule4Tv.setText(Html.fromHtml("<font color='#259FF1'>4.</font>每个账号只能参与一次赠送。"));
    }

    @Override
    protected void onDestroy() {
        unregisterEventBus();
        if (animationSet != null) animationSet = null;
        // Stops the repeating task so it posts no more animation work once the activity is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     * 界面回调消 息发送
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent event) {
    }


    private void initLoadingDialog() {
        // Creates the Timer only once, so repeated calls do not stack schedules.
        if (timer == null) {
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread, so the animation start is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playRewardAnimation(rewardImg, 1.0f, 1.0f, 10.0f, 1000);
                        }
                    });
                }
            };
            // First run at once, then every 900 ms.
            timer.schedule(timerTask, 0, 900);
        }
    }

    /**
     * 底部红包摇动
     */
    private void playRewardAnimation(View imageView, float begin_scale,
                                     float to_scale, float begin_rotation, long durationMillis) {

        if (imageView == null) {
            return;
        }
        // Builds the set on the first call and reuses it afterwards, so arguments from later calls
        // are ignored. With a 1000 ms duration the scale lasts 1000 ms. The rotation lasts 100 ms
        // and repeats 10 times in reverse, swinging between -10 and +10 degrees about the center
        // 11 times in all, about 1100 ms.
        if (animationSet == null) {
            Animation maAnimation = new ScaleAnimation(begin_scale, to_scale,
                    begin_scale, to_scale);
            Animation maAnimation2 = new RotateAnimation(-begin_rotation,
                    begin_rotation, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            maAnimation.setDuration(durationMillis);
            maAnimation2.setDuration(durationMillis / 10);
            maAnimation2.setRepeatMode(Animation.REVERSE);
            maAnimation2.setRepeatCount(10);

            animationSet = new AnimationSet(false);

            animationSet.addAnimation(maAnimation);
            animationSet.addAnimation(maAnimation2);

            imageView.startAnimation(animationSet);

        } else {
            imageView.startAnimation(animationSet);
        }

    }

    @Override
    @OnClick({R.id.score_btn, R.id.reward_laytout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.score_btn:
                openMarket(getActivity(),"com.drasalor.tdwt");
                break;
            case R.id.reward_laytout:
                Intent gongluePrizeGiving = new Intent(getActivity(), PrizeGivingExplainActivity.class);
                gongluePrizeGiving.putExtra("url", "https://news.example/s/reward-rules");
                startActivity(gongluePrizeGiving);
                // The flag is written before the event is posted, so a subscriber that reads the
                // flag when it handles the message already sees false.
                SpUtils.putBoolean(getActivity(), Constant.ViewRedDotStatus.GiveMeScoreActivity, false);
                EventBus.getDefault().post(new MessageEvent("initMoreFragmentRedDot"));
                break;
        }
    }

    /**
     * 跳转至应用市场
     */
    public static void openMarket(Context context, String pkg) {
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // If no app handles market links, this throws ActivityNotFoundException, which is only
            // logged, so the tap does nothing.
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Log.e("InfoMessage", e.toString());
        }
    }
}
