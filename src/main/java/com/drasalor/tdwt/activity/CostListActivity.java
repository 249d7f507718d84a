/*
 * Shows the cost screen: the user's star-bean balance, three service lists, a list of monthly
 * combos, and buttons that lead to payment, login or the recharge record. Each list is first drawn
 * from a cached JSON file, or from a built-in JSON string when that file is absent. If the network
 * is connected, the list is then requested through UserApiPresenter. showResult writes each
 * fetched list to its cache file and redraws it on the UI thread, and showRequestError redraws
 * from the cache instead. Login state and the current user are shared through GlobalParams, which
 * showResult also updates after a user-info request.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.Enum.PayResult;
import com.drasalor.tdwt.entity.Enum.ServiceType;
import com.drasalor.tdwt.entity.MonthCombo;
import com.drasalor.tdwt.entity.TdwtService;
import com.drasalor.tdwt.entity.User;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.presenter.UserApiPresenter;
import com.drasalor.tdwt.util.AssetUtil;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.SpUtils;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CostListActivity extends BaseActivity implements PointStatusCallback {
    @BindView(R.id.bean_num_tv)
    TextView beanNumTv;
    @BindView(R.id.recharge_record_btn)
    Button rechargeRecordBtn;
    @BindView(R.id.basic_service_layout)
    LinearLayout basicServiceLayout;
    @BindView(R.id.add_service_layout)
    LinearLayout addServiceLayout;
    @BindView(R.id.add_alone_layout)
    LinearLayout addAloneLayout;
    @BindView(R.id.set_meal_layout)
    LinearLayout setMealLayout;
    @BindView(R.id.recharge_btn)
    Button rechargeBtn;
    @BindView(R.id.reward_img)
    ImageView rewardImg;
    @BindView(R.id.reward_laytout)
    RelativeLayout rewardLaytout;
    @BindView(R.id.cost_list_explain_tv)
    TextView costListExplainTv;
    /**
     * Created in initEvents, so getPresenter returns null until that has run, and every load and
     * request in this class goes through it.
     */
    private UserApiPresenter presenter;
    @BindView(R.id.prize_img)
    ImageView prizeImg;
    /**
     * Created at most once, by initLoadingDialog, and cancelled in onDestroy so its repeating task
     * stops posting animation work once the screen is gone.
     */
    private Timer rewardTimer;
    /**
     * Built lazily by startRewardAnimation and reused on every later call, so the arguments of
     * later calls have no effect once it exists.
     */
    private AnimationSet rewardAnimation;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cost_list;
    }

    @Override
    public void readExtras(Bundle extras) {
        // Fills every @BindView field; the view work in the methods below relies on these fields
        // being bound.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        // The presenter is built here rather than in the field declaration, so any load or request
        // must run after this method.
        presenter = new UserApiPresenter();
    }

    @Override
    protected void initViews() {
        // The title comes from a string resource.
        setToolbar(true,getActivity().getResources().getString(R.string.cost_list));
        //隐藏旋转图标
        rewardLaytout.setVisibility(View.GONE);
        // Both the reward layout and the prize image start hidden; no shown code makes them
        // visible again.
        prizeImg.setVisibility(View.GONE);

        // Builds one HTML string so the middle resource renders in bold between the two plain
        // parts, and Html.fromHtml turns it into a styled Spanned for the TextView.
        Spanned spanned = Html.fromHtml(getString(R.string.cost_list_explain) + "<strong>" + getString(R.string.about_cost) + "</strong>" + getString(R.string.cost));
        costListExplainTv.setText(spanned);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Registering here pairs with unregisterEventBus in onDestroy.
        registerEventBus();
        // Only a launch tagged "MoreFragment" skips the payment-result branch, so every other
        // launcher must supply both FROMPAGE and PAYRESULT extras.
        if (!getIntent().getStringExtra("FROMPAGE").equals("MoreFragment")) {
            String strPayResult = getIntent().getStringExtra("PAYRESULT");
            // The PAYRESULT name is mapped back to its enum value, and that value's name is then
            // shown in the warning dialog below.
            PayResult payResult = PayResult.getFromName(strPayResult);

            //如果充值成功,获取服务器当前用户信息
            if (payResult.getIndex() == PayResult.SUCCESS.getIndex()) {
                // Refetches the user only after a successful payment; the reply reaches
                // showResult, which stores the user and refreshes the bean count.
                presenter.requestPlain("http://api.example/User/info", GlobalParams.user.getAuthCode());
            }
            // The dialog appears whatever the result was, and its only button action is to close
            // it.
            showWarnDialog(payResult.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWarnDialog();
                }
            });
        }

        // Services are drawn before combos, and each call may also start its own network request;
        // the replies can come back in either order because showResult handles them by URL.
        loadAllServices();
        loadMonthCombos();

        // Shows the cached balance immediately; a logged-in state with no user object, or no
        // login, both show 0.
        if (GlobalParams.isLogin) {
            if (GlobalParams.user != null) {
                beanNumTv.setText(String.valueOf(GlobalParams.user.getStarBeans()));
            } else {
                beanNumTv.setText(String.valueOf(0));
            }
        } else {
            beanNumTv.setText(String.valueOf(0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        // Dropping the reference only releases the cached AnimationSet; the timer cancel below is
        // what stops further animation runs.
        if (rewardAnimation != null) {
            rewardAnimation = null;
        }
        if (rewardTimer != null) {
            rewardTimer.cancel();
        }
    }

    /**
     * Rotates the view back and forth about its centre from -degrees to +degrees. With duration
     * 1000, the rotation lasts 100 ms and repeats 10 times in reverse, giving 11 swings or about
     * 1100 ms. The scale runs for 1000 ms, and the shown caller passes equal scales, so the size
     * does not change.
     */
    private void startRewardAnimation(View view, float fromScale, float toScale, float degrees, long duration) {
        if (view != null) {
            Animation scaleAnimation = null;
            Animation rotateAnimation = null;
            if (rewardAnimation == null) {
                scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale);
                rotateAnimation = new RotateAnimation(-degrees, degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(duration);
                rotateAnimation.setDuration(duration / 10);
                rotateAnimation.setRepeatMode(Animation.REVERSE);
                rotateAnimation.setRepeatCount(10);
                // Passing false lets the scale and rotation each keep their own interpolator
                // instead of sharing the set's.
                rewardAnimation = new AnimationSet(false);
                rewardAnimation.addAnimation(scaleAnimation);
                rewardAnimation.addAnimation(rotateAnimation);
                view.startAnimation(rewardAnimation);
            } else {
                view.startAnimation(rewardAnimation);
            }
        }
    }

    private void initLoadingDialog() {
        // The guard keeps this to a single timer, so repeated calls do not stack animations.
        if (rewardTimer == null) {
            rewardTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's background thread, so the animation is posted
                    // to the UI thread before it touches the view.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startRewardAnimation(rewardImg, 1.0f, 1.0f, 10.0f, 1000);
                        }
                    });
                }
            };
            // Starts at once and repeats every 900 ms, which is shorter than one full animation
            // run, so each start restarts the shared set before it ends.
            rewardTimer.schedule(task, 0, 900);

        }
    }

    /**
     * Builds one row for the basic list: a vertical column of name (15sp) and description (14sp),
     * and a third text pinned to the end edge and centred vertically. The shown callers pass the
     * service type as the third text. In LayoutParams, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
     */
    private void addBasicServiceItem(CharSequence service, String des, String price) {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams rlllp = new LinearLayout.LayoutParams(-1, -2);
        relativeLayout.setLayoutParams(rlllp);
        // Padding of 10 dp on the start, top and end, and none at the bottom, so rows stack with a
        // gap above each one only.
        relativeLayout.setPadding(ClickUtils.dp2px(getActivity(), 10), ClickUtils.dp2px(getActivity(), 10), ClickUtils.dp2px(getActivity(), 10), 0);

        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, -2);
        linearLayout.setLayoutParams(lllp);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView serviceTv = new TextView(getActivity());
        serviceTv.setText(service);
        serviceTv.setTextSize(15);
        serviceTv.setTextColor(getActivity().getResources().getColor(R.color.colorBlackgray));
        serviceTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        linearLayout.addView(serviceTv);

        TextView desTv = new TextView(getActivity());
        desTv.setText(des);
        desTv.setTextSize(14);
        desTv.setTextColor(getActivity().getResources().getColor(R.color.colorTextGray));
        desTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        linearLayout.addView(desTv);

        TextView priceTv = new TextView(getActivity());
        priceTv.setText(price);
        priceTv.setTextColor(getActivity().getResources().getColor(R.color.colorBlackgray));
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-2, -2);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_END);
        rllp.addRule(RelativeLayout.CENTER_VERTICAL);
        priceTv.setLayoutParams(rllp);

        // The end-aligned text is added first and the full-width column second, so the column is
        // drawn on top within the same RelativeLayout.
        relativeLayout.addView(priceTv);
        relativeLayout.addView(linearLayout);
        basicServiceLayout.addView(relativeLayout);
    }

	/**
	 * Same row layout as addBasicServiceItem, but appended to the added-service list; callers pass
	 * a price text such as "2星豆/条" as the third argument.
	 */
	private void addAddedServiceItem(CharSequence service, String des, String price) {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams rlllp = new LinearLayout.LayoutParams(-1, -2);
        relativeLayout.setLayoutParams(rlllp);
        relativeLayout.setPadding(ClickUtils.dp2px(getActivity(), 10), ClickUtils.dp2px(getActivity(), 10), ClickUtils.dp2px(getActivity(), 10), 0);

        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, -2);
        linearLayout.setLayoutParams(lllp);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView serviceTv = new TextView(getActivity());
        serviceTv.setText(service);
        serviceTv.setTextSize(15);
        serviceTv.setTextColor(getActivity().getResources().getColor(R.color.colorBlackgray));
        serviceTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        linearLayout.addView(serviceTv);

        TextView desTv = new TextView(getActivity());
        desTv.setText(des);
        desTv.setTextSize(14);
        desTv.setTextColor(getActivity().getResources().getColor(R.color.colorTextGray));
        desTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        linearLayout.addView(desTv);

        TextView priceTv = new TextView(getActivity());
        priceTv.setText(price);
        priceTv.setTextColor(getActivity().getResources().getColor(R.color.colorBlackgray));
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-2, -2);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_END);
        rllp.addRule(RelativeLayout.CENTER_VERTICAL);
        priceTv.setLayoutParams(rllp);

        relativeLayout.addView(priceTv);
        relativeLayout.addView(linearLayout);
        addServiceLayout.addView(relativeLayout);
    }

	/**
	 * Builds one combo row with back on the start edge and freq on the end edge, both centred
	 * vertically. The price argument is not placed in any view, so callers put the price text in
	 * freq. A 10 dp top margin, rather than top padding, separates the rows.
	 */
	private void addSetMealItem(String back, String freq, String price) {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());

        LinearLayout.LayoutParams rlllp = new LinearLayout.LayoutParams(-1, -2);
        rlllp.setMargins(0, ClickUtils.dp2px(getActivity(), 10), 0, 0);
        relativeLayout.setLayoutParams(rlllp);

        relativeLayout.setPadding(ClickUtils.dp2px(getActivity(), 10), 0, ClickUtils.dp2px(getActivity(), 10), 0);

        TextView backTv = new TextView(getActivity());
        backTv.setText(back);
        backTv.setTextSize(14);
        backTv.setTextColor(getActivity().getResources().getColor(R.color.colorBlackgray));
        RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(-2, -2);
        lllp.addRule(RelativeLayout.ALIGN_PARENT_START);
        lllp.addRule(RelativeLayout.CENTER_VERTICAL);
        backTv.setLayoutParams(lllp);

        TextView freqTv = new TextView(getActivity());
        freqTv.setText(freq);
        freqTv.setTextSize(14);
        freqTv.setTextColor(getActivity().getResources().getColor(R.color.colorBlackgray));
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-2, -2);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_END);
        rllp.addRule(RelativeLayout.CENTER_VERTICAL);
        freqTv.setLayoutParams(rllp);

        // Only these two views are added; there is no vertical column here, unlike the service
        // rows.
        relativeLayout.addView(backTv);
        relativeLayout.addView(freqTv);

        setMealLayout.addView(relativeLayout);
    }

    /**
     * Same row layout as the other service rows, appended to the stand-alone service list.
     */
    private void addAloneServiceItem(CharSequence back, String freq, String price) {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams rlllp = new LinearLayout.LayoutParams(-1, -2);
        relativeLayout.setLayoutParams(rlllp);
        relativeLayout.setPadding(ClickUtils.dp2px(getActivity(), 10), ClickUtils.dp2px(getActivity(), 10), ClickUtils.dp2px(getActivity(), 10), 0);

        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, -2);
        linearLayout.setLayoutParams(lllp);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView backTv = new TextView(getActivity());
        backTv.setText(back);
        backTv.setTextSize(15);
        backTv.setTextColor(getActivity().getResources().getColor(R.color.colorBlackgray));
        backTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        linearLayout.addView(backTv);

        TextView freqTv = new TextView(getActivity());
        freqTv.setText(freq);
        freqTv.setTextSize(14);
        freqTv.setTextColor(getActivity().getResources().getColor(R.color.colorTextGray));
        freqTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        linearLayout.addView(freqTv);

        TextView priceTv = new TextView(getActivity());
        priceTv.setText(price);
        priceTv.setTextColor(getActivity().getResources().getColor(R.color.colorBlackgray));
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-2, -2);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_END);
        rllp.addRule(RelativeLayout.CENTER_VERTICAL);
        priceTv.setLayoutParams(rllp);

        relativeLayout.addView(priceTv);
        relativeLayout.addView(linearLayout);
        addAloneLayout.addView(relativeLayout);
    }


    //保留每个列表的第一个子视图,移除其余服务条目
    private void initClipboard() {
        // Each of the three service layouts must already hold its first child, which is kept while
        // every row after it is removed. With 4 children this removes 3, starting at index 1; with
        // exactly 1 child it removes nothing.
        int childCount = basicServiceLayout.getChildCount();
        basicServiceLayout.removeViews(1, childCount - 1);

        int childCount2 = addServiceLayout.getChildCount();
        addServiceLayout.removeViews(1, childCount2 - 1);

        int childCount3 = addAloneLayout.getChildCount();
        addAloneLayout.removeViews(1, childCount3 - 1);
    }

    /**
     * Unlike the service lists, every child here is a combo row, so all of them are removed,
     * starting at index 0.
     */
    private void clearSetMealViews() {
        int childCount = setMealLayout.getChildCount();
        setMealLayout.removeViews(0, childCount);
    }

    private void loadMonthCombos() {
        // The cached data is drawn first so the list is filled even when offline; a network reply
        // later replaces it through showResult or showRequestError.
        loadCachedMonthCombos();
        if (ClickUtils.isNetworkConnected()) {
            presenter.loadAll("http://api.example/combo/getAppMonthCombo");
        }
    }

    private void loadAllServices() {
        // Same cache-then-network pattern as loadMonthCombos, for the service list.
        loadCachedServices();
        if (ClickUtils.isNetworkConnected()) {
            presenter.loadAll("http://api.example/bdService/getAll");
        }
    }

    private void loadCachedServices() {
        String allServiceJson = "";
        File file = new File(Constant.JSON_PATH + "AllService.json");
        // The existence check builds a path from Constant.JSON_PATH, while the read is given only
        // the bare file name; the same name is written by showResult after a successful fetch.
        if (file.exists()) {
            allServiceJson = AssetUtil.readFromFile("AllService.json");
        } else {
            // Built-in fallback list used before any fetch has been cached; it has the same shape
            // as the server reply, so the same parsing and dispatch apply to it.
            allServiceJson = "[{\"description\":\"\",\"id\":\"5d19724d7b2c7d470c4f2d31\",\"keyWord\":\"\",\"name\":\"接收北斗短报文\",\"oldStartBeans\":0,\"remark\":\"接收北斗卫星通讯信息\",\"serviceType\":\"免费\",\"startBeans\":0},{\"description\":\"\",\"id\":\"5d1972637b2c7d470c4f2d32\",\"keyWord\":\"\",\"name\":\"紧急SOS\",\"oldStartBeans\":0,\"remark\":\"发送SOS信息给紧急联系人\",\"serviceType\":\"免费\",\"startBeans\":0},{\"description\":\"\",\"id\":\"5d19729a7b2c7d470c4f2d33\",\"keyWord\":\"\",\"name\":\"北斗终端发送给北斗终端\",\"oldStartBeans\":0,\"remark\":\"北斗终端相互发送\",\"serviceType\":\"免费\",\"startBeans\":0},{\"description\":\"\",\"id\":\"5d1972c77b2c7d470c4f2d34\",\"keyWord\":\"\",\"name\":\"一键OK报平安\",\"oldStartBeans\":0,\"remark\":\"发送报平安信息给紧急联系人\",\"serviceType\":\"免费\",\"startBeans\":0},{\"description\":\"\",\"id\":\"5d19798e7b2c7d470c4f2d35\",\"keyWord\":\"\",\"name\":\"位置上报/极限追踪\",\"oldStartBeans\":0,\"remark\":\"用户可通过H5查看终端位置\",\"serviceType\":\"免费\",\"startBeans\":0},{\"description\":\"\",\"id\":\"5d1979ad7b2c7d470c4f2d36\",\"keyWord\":\"\",\"name\":\"手机发送给卫星终端留言\",\"oldStartBeans\":0,\"remark\":\"手机给卫星终端留言\",\"serviceType\":\"免费\",\"startBeans\":0},{\"description\":\"\",\"id\":\"5d197a077b2c7d470c4f2d37\",\"keyWord\":\"\",\"name\":\"手机回复到卫星终端\",\"oldStartBeans\":0,\"remark\":\"手机发送信息到卫星终端\",\"serviceType\":\"APP端收费\",\"startBeans\":2},{\"description\":\"\",\"id\":\"5d197a407b2c7d470c4f2d38\",\"keyWord\":\"\",\"name\":\"卫星获取留言信息\",\"oldStartBeans\":0,\"remark\":\"终端获取留言/离线消息\",\"serviceType\":\"APP端收费\",\"startBeans\":2},{\"description\":\"\",\"id\":\"5d197a737b2c7d470c4f2d39\",\"keyWord\":\"开发中\",\"name\":\"终发送微信新消息\",\"oldStartBeans\":0,\"remark\":\"北斗网下发送消息给家人的微信\",\"serviceType\":\"APP端收费\",\"startBeans\":1},{\"description\":\"\",\"id\":\"5d197a8f7b2c7d470c4f2d3a\",\"keyWord\":\"开发中\",\"name\":\"终端发送到邮箱\",\"oldStartBeans\":0,\"remark\":\"北斗网下发邮件\",\"serviceType\":\"APP端收费\",\"startBeans\":1},{\"description\":\"\",\"id\":\"5d197ab17b2c7d470c4f2d3b\",\"keyWord\":\"开发中\",\"name\":\"终端发送到微博\",\"oldStartBeans\":0,\"remark\":\"北斗网下发微博\",\"serviceType\":\"APP端收费\",\"startBeans\":1},{\"description\":\"\",\"id\":\"5d197b867b2c7d470c4f2d3c\",\"keyWord\":\"\",\"name\":\"终端发送短信到手机\",\"oldStartBeans\":0,\"remark\":\"北斗网发送手机短信到国内任意手机\",\"serviceType\":\"APP端独立收费\",\"startBeans\":2},{\"description\":\"\",\"id\":\"5d197bac7b2c7d470c4f2d3d\",\"keyWord\":\"开发中\",\"name\":\"卫星获取天气预报\",\"oldStartBeans\":0,\"remark\":\"北斗网下获取天气预报\",\"serviceType\":\"APP端独立收费\",\"startBeans\":2}]";
        }
        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic List<TdwtService> type at runtime so Gson can
        // build typed elements.
        List<TdwtService> tdwtSrvices = gson.fromJson(allServiceJson, new TypeToken<List<TdwtService>>() {
        }.getType());
        for (TdwtService service : tdwtSrvices) {
            CharSequence serName = service.getName();
            // A non-empty keyWord adds a red "(开发中)" suffix to the name through Html.fromHtml; a
            // null or empty keyWord keeps the plain name.
            if (service.getKeyWord() != null && !TextUtils.isEmpty(service.getKeyWord())) {
                serName = Html.fromHtml(service.getName() + "<font color='#F3464D'>" + "(开发中)" + "</font>");
            }

            // The serviceType string picks the target list. Types matching none of the three
            // ServiceType values are skipped, and a null serviceType would fail at equals.
            if (service.getServiceType().equals(ServiceType.BaseService.getType())) {
                addBasicServiceItem(serName, service.getRemark(), service.getServiceType());
            } else if (service.getServiceType().equals(ServiceType.AddedServices.getType())) {
                // The price text joins startBeans with the unit suffix, so startBeans 2 gives
                // "2星豆/条".
                addAddedServiceItem(serName, service.getRemark(), service.getStartBeans() + "星豆/条");
            } else if (service.getServiceType().equals(ServiceType.AloneService.getType())) {
                addAloneServiceItem(serName, service.getRemark(), service.getStartBeans() + "星豆/条");
            }
        }

    }

    private void loadCachedMonthCombos() {
        String monthComboJson = "";
        File file = new File(Constant.JSON_PATH + "MonthCombo.json");
        if (file.exists()) {
            monthComboJson = AssetUtil.readFromFile("MonthCombo.json");
        } else {
            // Built-in fallback combo list, parsed the same way as a cached or fetched reply.
            monthComboJson = "[{\"description\":\"\",\"id\":\"5d197dd67b2c7d470c4f2d3e\",\"isCheck\":false,\"months\":1,\"name\":\"1个月\",\"oldPrice\":60.0,\"price\":45.0},{\"description\":\"\",\"id\":\"5d197de87b2c7d470c4f2d3f\",\"isCheck\":false,\"months\":2,\"name\":\"2个月\",\"oldPrice\":105.0,\"price\":80.0},{\"description\":\"\",\"id\":\"5d197df97b2c7d470c4f2d40\",\"isCheck\":false,\"months\":3,\"name\":\"3个月\",\"oldPrice\":145.0,\"price\":110.0},{\"description\":\"\",\"id\":\"5d197e0b7b2c7d470c4f2d41\",\"isCheck\":false,\"months\":6,\"name\":\"6个月\",\"oldPrice\":260.0,\"price\":200.0},{\"description\":\"\",\"id\":\"5d197e1a7b2c7d470c4f2d42\",\"isCheck\":false,\"months\":12,\"name\":\"12个月\",\"oldPrice\":450.0,\"price\":350.0}]";
        }

        Gson gson = new Gson();
        List<MonthCombo> monthCombos = gson.fromJson(monthComboJson, new TypeToken<List<MonthCombo>>() {
        }.getType());
        int size = monthCombos.size();
        for (int i = 0; i < size; i++) {
            MonthCombo monthCombo = monthCombos.get(i);
            // The price is concatenated as Java formats the number, so a double 45.0 shows as
            // "45.0元". The name goes to the start edge, and the empty third argument is not
            // displayed.
            addSetMealItem(monthCombo.getName(), monthCombo.getPrice() + "元", "");
        }
    }

    @Override
    public void showResult(String url, Object result) {
        super.showResult(url, result);
        // Dispatches on the exact request URL, so each URL here must match the string used when
        // the request was made; any other URL is ignored.
        switch (url) {
            case "http://api.example/bdService/getAll":
                List<TdwtService> items = (List<TdwtService>) result;
                // Writes the reply to the cache file before redrawing, so the next visit or a
                // later request error shows this list.
                AssetUtil.writeToFile("AllService.json", new Gson().toJson(items));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the rows drawn from the cache first; without this, the fetched
                        // rows would be added after the cached ones and appear twice.
                        initClipboard();
                        // The same rules as loadCachedServices: a red suffix for a non-empty
                        // keyWord, and dispatch by serviceType.
                        for (TdwtService service : items) {
                            CharSequence serName = service.getName();
                            if (service.getKeyWord() != null && !TextUtils.isEmpty(service.getKeyWord())) {
                                serName = Html.fromHtml(service.getName() + "<font color='#F3464D'>" + "(开发中)" + "</font>");
                            }

                            if (service.getServiceType().equals(ServiceType.BaseService.getType())) {
                                addBasicServiceItem(serName, service.getRemark(), service.getServiceType());
                            } else if (service.getServiceType().equals(ServiceType.AddedServices.getType())) {
                                addAddedServiceItem(serName, service.getRemark(), service.getStartBeans() + "星豆/条");
                            } else if (service.getServiceType().equals(ServiceType.AloneService.getType())) {
                                addAloneServiceItem(serName, service.getRemark(), service.getStartBeans() + "星豆/条");
                            }
                        }
                    }
                });
                break;
            case "http://api.example/combo/getAppMonthCombo":
                List<MonthCombo> monthCombos = (List<MonthCombo>) result;
                AssetUtil.writeToFile("MonthCombo.json", new Gson().toJson(monthCombos));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears all cached combo rows before adding the fetched ones.
                        clearSetMealViews();
                        int size = monthCombos.size();
                        for (int i = 0; i < size; i++) {
                            MonthCombo monthCombo = monthCombos.get(i);
                            addSetMealItem(monthCombo.getName(), monthCombo.getPrice() + "元", "");
                        }
                    }
                });
                break;
            case "http://api.example/User/info":
                final User user = (User) result;
                // A successful user-info reply also marks the app as logged in and replaces the
                // shared user object.
                GlobalParams.isLogin = true;
                GlobalParams.user = user;
                // Stores the auth code in preferences under the authorization key.
                SpUtils.put(MainApp.getInstance(), Constant.UserInfo.authorization, user.getAuthCode());
                // Only the balance text is updated on the UI thread; the GlobalParams and
                // preference writes above happen on the calling thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalParams.user != null) {
                            beanNumTv.setText(String.valueOf(GlobalParams.user.getStarBeans()));
                        } else {
                            beanNumTv.setText(String.valueOf(0));
                        }
                    }
                });
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent messageEvent) {
    }

    @OnClick({R.id.recharge_btn, R.id.buy_choice_btn, R.id.recharge_record_btn, R.id.reward_laytout})
    @Override
    public void onClick(View view) {
        // Drops a click that ClickUtils reports as a fast repeat, before the base class or the
        // switch sees it.
        if (ClickUtils.isFastDoubleClick(300))
            return;
        super.onClick(view);
        switch (view.getId()) {
            case R.id.reward_laytout:
                // Opens the explanation page with a fixed URL, then marks the red dot as seen.
                Intent intent = new Intent(getActivity(), PrizeGivingExplainActivity.class);
                intent.putExtra("url", "https://mp.weixin.qq.com/s/dC5BcSl4i5qZpEqyapSLiA");
                startActivity(intent);
                SpUtils.put(getActivity(), Constant.ViewRedDotStatus.CostListActivity, false);
                // Tells other subscribers to redraw their red dot now that the flag is false.
                EventBus.getDefault().post(new MessageEvent("initMoreFragmentRedDot"));
                break;
            case R.id.recharge_btn:
                if (ClickUtils.isNetworkConnected()) {
                    // Recharge goes to login when there is no user, and to payment otherwise; both
                    // paths finish this screen, and the fromPage and paymode tags tell the next
                    // screen which combo flow to run.
                    if (GlobalParams.user == null) {
                        Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                        intent2.putExtra("fromPage", "RechargeStarBeanCombo");
                        startActivity(intent2);
                        finish();
                    } else {
                        Intent payIntent = new Intent(getActivity(), PayActivity.class);
                        payIntent.putExtra("paymode", "starbeancombo");
                        startActivity(payIntent);
                        finish();
                    }
                } else {
                    showMessage("网络异常");
                }
                break;
            case R.id.buy_choice_btn:
                if (ClickUtils.isNetworkConnected()) {
                    // Same flow as recharge, but tagged for the monthly combo.
                    if (GlobalParams.user == null) {
                        Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                        intent1.putExtra("fromPage", "RechargeMonthCombo");
                        startActivity(intent1);
                        finish();
                    } else {
                        Intent payIntent = new Intent(getActivity(), PayActivity.class);
                        payIntent.putExtra("paymode", "monthcombo");
                        startActivity(payIntent);
                        finish();
                    }
                } else {
                    showMessage("网络异常");
                }
                break;
            case R.id.recharge_record_btn:
                if (ClickUtils.isNetworkConnected()) {
                    // Unlike the two purchase buttons, this also requires the login flag; failing
                    // that, it sends the user to login with the monthly-combo tag and finishes
                    // this screen.
                    if (GlobalParams.isLogin && GlobalParams.user != null)
                        startActivity(new Intent(getActivity(), RechargeRecordActivity.class));
                    else {
                        Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                        intent2.putExtra("fromPage", "RechargeMonthCombo");
                        startActivity(intent2);
                        finish();
                    }
                } else {
                    // With no network, each button shows a message and stays on this screen.
                    showMessage("网络异常");
                }
                break;
        }
    }

    @Override
    public void showRequestError(Call call, Exception e, int id, String url) {
        super.showRequestError(call, e, id, url);
        // On a failed list request, the cache is redrawn after clearing, so the list is never left
        // empty or doubled. A failed user-info request has no case here, so the balance keeps its
        // earlier value.
        switch (url) {
            case "http://api.example/combo/getAppMonthCombo":
                clearSetMealViews();
                loadCachedMonthCombos();
                break;
            case "http://api.example/bdService/getAll":
                // Clears the rows after each list's first child before the cache is drawn again.
                initClipboard();
                loadCachedServices();
                break;
        }
    }

}
