/*
 * Lets the user pick a monthly or star-bean combo, enter a phone number and pay through WeChat or
 * Alipay. The "paymode" extra chooses the combo kind once in initListeners. The presenter then
 * loads that combo list, and its replies arrive in showResult keyed by request URL, filling the
 * shared payModes list that the grid adapter shows. Tapping a combo stores it in selectedItem, and
 * the pay button sends an order request for it. The order reply goes to the WeChat SDK, or through
 * Alipay's PayTask on a worker thread whose result returns to alipayHandler on the main thread.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.alipay.sdk.app.PayTask;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.ComboAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.Enum.PayResult;
import com.drasalor.tdwt.entity.Enum.PayType;
import com.drasalor.tdwt.entity.MonthCombo;
import com.drasalor.tdwt.entity.StarBeanCombo;
import com.drasalor.tdwt.entity.WechatOrderResult;
import com.drasalor.tdwt.event.MessageEvent;
import com.drasalor.tdwt.presenter.UserApiPresenter;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.PhoneUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements ComboAdapter.ComboClickListener, PointStatusCallback {
    @BindView(R.id.pay_mode_list)
    GridView payModeListView;
    @BindView(R.id.wechat_check_img)
    ImageView wechatCheckImg;
    @BindView(R.id.wechat_pay_layout)
    RelativeLayout wechatPayLayout;
    @BindView(R.id.alipay_check_img)
    ImageView alipayCheckImg;
    @BindView(R.id.wechat_alipay_layout)
    RelativeLayout wechatAlipayLayout;
    @BindView(R.id.should_play_tv)
    TextView shouldPlayTv;
    @BindView(R.id.payment_btn)
    Button paymentBtn;
    @BindView(R.id.test_btn)
    Button testBtn;
    @BindView(R.id.contact_edit)
    EditText contactEdit;
    @BindView(R.id.add_contact_img)
    ImageView addContactImg;

    private boolean isMonthCombo = true; //切换当前页面的UI,两类Combo对应两种套餐UI
    /**
     * Chooses the pay channel when the pay button is tapped; starts as WeChat and changes only
     * when the WeChat or Alipay row is tapped, which also swaps the two check icons.
     */
    private boolean isWechatSelected = true;

    /**
     * Set on every accepted pay tap before the order is submitted, and read when the order reply
     * arrives to decide whether it is parsed as a WeChat order or handed to Alipay.
     */
    private PayType payType;

    /**
     * Shared with the adapter, which shows it; showResult appends loaded combos and then notifies
     * the adapter. Holds only MonthCombo objects when isMonthCombo is true and only StarBeanCombo
     * objects otherwise, which the casts in onItemClick and submitOrder rely on.
     */
    private List<Object> payModes;
    private ComboAdapter adapter;
    private UserApiPresenter presenter;

    /**
     * The combo last tapped in the grid, null until the first tap; the pay button refuses to
     * submit while it is null.
     */
    private Object selectedItem;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        // Binds the @BindView fields and the @OnClick handler, so it must run before any of those
        // views are touched.
        ButterKnife.bind(PayActivity.this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        // initListeners calls this presenter to load the combos, so it must not run before this
        // method has created it.
        presenter = new UserApiPresenter();
    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.buy_choice));
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void initListeners() {
        registerEventBus();

        //拿到从前一个页面传递过来的标记
        Intent intent = getIntent();
        // Expected to be "monthcombo" or "starbeancombo"; any other value keeps isMonthCombo at
        // its default true but loads no list, so the grid stays empty.
        String comboType = intent.getStringExtra("paymode");

        if (comboType.equals("monthcombo")) {
            isMonthCombo = true;
            initLoadingDialog();
            setToolbar(true, getActivity().getResources().getString(R.string.buy_choice));
        } else if (comboType.equals("starbeancombo")) {
            isMonthCombo = false;
            initClipboard();
            setToolbar(true, getActivity().getResources().getString(R.string.invest_start_bean));
        }

        // Prefills the recharge number with the logged-in account; with no user set the field
        // starts empty and must be typed or picked.
        if (GlobalParams.user != null)
            contactEdit.setText(GlobalParams.user.getAccount());

        payModes = new ArrayList<>();
        // The adapter receives the isMonthCombo flag settled above, which fixes which combo UI it
        // draws, and reports taps back through onItemClick.
        adapter = new ComboAdapter(this, payModes, isMonthCombo, this);
        payModeListView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    //初始化套餐数据控件
    private void initLoadingDialog() {
        // Requests the month combo list; the reply is matched in showResult by this exact URL
        // string, so the two must stay identical.
        presenter.loadAll("http://api.example/combo/getAppMonthCombo");
    }

    private void initClipboard() {
        // Requests the star-bean combo list; as with the month list, showResult matches the reply
        // by this exact URL string.
        presenter.loadAll("http://api.example/combo/getAppStarCombo");
    }

    //提交获取订单信息的请求
    private void submitOrder(PayType type, String contact) {
        // Casts selectedItem by the same flag that chose which list was loaded. It then posts the
        // auth code, combo id, contact number and pay type name, so GlobalParams.user must be
        // non-null here. The reply comes back in showResult under the endpoint's URL.
        if (isMonthCombo) {
            MonthCombo combo = (MonthCombo) selectedItem;
            presenter.fetchOrderInfo("http://api.example/User/order/app/buy/month", GlobalParams.user.getAuthCode(), combo.getId(), contact, type.toString());
        } else {
            StarBeanCombo combo = (StarBeanCombo) selectedItem;
            presenter.fetchOrderInfo("http://api.example/User/order/app/buy/starbean", GlobalParams.user.getAuthCode(), combo.getId(), contact, type.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens CostListActivity marked as coming from MoreFragment and finishes, the same as
        // the toolbar return arrow, instead of simply popping this screen.
        Intent intent = new Intent(getActivity(), CostListActivity.class);
        intent.putExtra("FROMPAGE", "MoreFragment");
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful contact pick with request code 3 is handled; a cancelled pick leaves
        // the field as it was.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 3:
                if (data != null) {
                    String[] info = ClickUtils.getPhoneContacts(data.getData(), getActivity());
                    if (info != null) {
                        String phoneName = info[0];
                        // The picked number goes through PhoneUtils.extractDigits. When the result
                        // is not 11 characters long a warning is shown, yet the number is still
                        // written into the field.
                        String phoneNumber = PhoneUtils.extractDigits(info[1]);
                        if (phoneNumber.length() != 11) {
                            showMessage("手机号码格式不对");
                        }
                        contactEdit.setText(phoneNumber);
                    }
                }
                break;
        }
    }

    @OnClick({R.id.toolbar_return_arrow_btn, R.id.wechat_pay_layout, R.id.wechat_alipay_layout, R.id.add_contact_img, R.id.payment_btn})
    @Override
    public void onClick(View v) {
        // Taps are dropped whenever ClickUtils.isFastClick(300) returns true, before any case
        // below runs.
        if (ClickUtils.isFastClick(300)) return;

        switch (v.getId()) {
            case R.id.toolbar_return_arrow_btn:
                Intent intent = new Intent(getActivity(), CostListActivity.class);
                intent.putExtra("FROMPAGE", "MoreFragment");
                startActivity(intent);
                finish();
                break;
            case R.id.wechat_pay_layout:
                isWechatSelected = true;
                wechatCheckImg.setImageResource(R.mipmap.check_icon);
                alipayCheckImg.setImageResource(R.mipmap.uncheck_icon);
                break;
            case R.id.wechat_alipay_layout:
                isWechatSelected = false;
                alipayCheckImg.setImageResource(R.mipmap.check_icon);
                wechatCheckImg.setImageResource(R.mipmap.uncheck_icon);
                break;
            case R.id.add_contact_img:
                // Opens the phone contact picker; request code 3 is what onActivityResult matches
                // to read the chosen number back.
                Intent intent2 = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent2, 3);
                break;
            case R.id.payment_btn:
                // The contact must be non-blank after trimming and a combo must be chosen before
                // an order is sent; each missing piece shows a message and stops here.
                String contact = contactEdit.getText().toString().trim();
                if (TextUtils.isEmpty(contact)) {
                    showMessage("请输入充值号码");
                    return;
                }
                if (selectedItem == null) {
                    showMessage("请选择套餐后再支付");
                    return;
                }

                // payType is kept on the activity, not just passed along, because showResult needs
                // it later to parse the order reply.
                if (isWechatSelected) {
                    payType = PayType.WX;
                } else
                    payType = PayType.ALIPAY;
                //http请求 递交订单
                submitOrder(payType, contact);

                break;
            default:
                break;
        }
    }

    @Override
    public void showResult(String requestUrl, Object result) {
        super.showResult(requestUrl, result);
        switch (requestUrl) {
            case "http://api.example/combo/getAppMonthCombo":
                // Each loaded combo is appended to the list the adapter already holds. The list is
                // never cleared, so a repeated reply would show the combos twice. The notify is
                // posted to the UI thread because adapters may only be told of changes there.
                List<MonthCombo> combos = (List<MonthCombo>) result;
                for (MonthCombo combo : combos) {
                    combo.toString();
                    payModes.add(combo);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            case "http://api.example/combo/getAppStarCombo":
                List<StarBeanCombo> startBeancCombos = (List<StarBeanCombo>) result;
                for (StarBeanCombo combo : startBeancCombos) {
                    payModes.add(combo);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();

                    }
                });

                break;
            // Order replies for both combo kinds are handled alike; only payType decides the path.
            case "http://api.example/User/order/app/buy/month":
            case "http://api.example/User/order/app/buy/starbean":
                //后台返回的订单信息
                final String json = (String) result;

                Gson gson = new Gson();
                if (payType.equals(PayType.WX)) {
                    // The reply is a quoted JSON string with escaped quotes. Dropping its first
                    // and last characters and every backslash turns "{\"appid\":\"a\"}", outer
                    // quotes included, into {"appid":"a"} for Gson. The reply must be at least two
                    // characters long, and any backslash inside a value is removed too.
                    String testJson = json.substring(1, json.length()-1).replaceAll("\\\\","");
                    WechatOrderResult orderInfo = gson.fromJson(testJson, WechatOrderResult.class);

                    startWechatPay(orderInfo);
                } else if (payType.equals(PayType.ALIPAY)) {
                    //支付宝支付在线程中进行
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PayActivity.this);
                            // Unlike the WeChat path, only the first and last characters are
                            // removed here, with backslashes kept. The result map is sent to
                            // alipayHandler as message 1 so it is processed on the main thread.
                            Map<String, String> result = alipay.payV2(json.substring(1,json.length()-1), true);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            alipayHandler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用支付线程
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                }

                break;
        }
    }


    /**
     * Created as a field while the activity is constructed, so it is bound to the main thread's
     * looper and runs the result handling and screen change there.
     */
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    Set<String> set = result.keySet();
                    Map<String, Object> map = new HashMap<>();
                    for(String str:set){
                        // Each value is parsed by Gson as generic JSON; a value Gson rejects is
                        // stored as the raw string instead.
                        Type type = new TypeToken<Object>(){}.getType();

                        try {
                            map.put(str, new Gson().fromJson(result.get(str), type));
                        } catch (JsonParseException e) {
                            map.put(str, result.get(str));
                        }
                    }

                    JSONObject jsonObject = mapToJson(map);

                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = result.get("resultStatus");
                    // The initial SUCCESS is always overwritten below. "9000" gives SUCCESS,
                    // "4000" FAIL, "6001" CANCEL, "8000" PEOCESSING, and any other code FAIL; for
                    // example "6002" ends as FAIL.
                    PayResult paySuccess = PayResult.SUCCESS;
                    if (resultStatus.equals("9000")) {
                        paySuccess = PayResult.SUCCESS;
                    } else if (resultStatus.equals("4000")) {
                        paySuccess = PayResult.FAIL;
                    } else if (resultStatus.equals("6001")) {
                        paySuccess = PayResult.CANCEL;
                    } else if (resultStatus.equals("8000")) {
                        paySuccess = PayResult.PEOCESSING;
                    } else {
                        paySuccess = PayResult.FAIL;
                    }
                    // Every Alipay outcome leaves for CostListActivity with FROMPAGE "ALIPAY" and
                    // the outcome's name in PAYRESULT, then finishes this screen.
                    Intent intent = new Intent(PayActivity.this, CostListActivity.class);
                    intent.putExtra("FROMPAGE", "ALIPAY");
                    intent.putExtra("PAYRESULT", paySuccess.getName());
                    startActivity(intent);
                    finish();


                default:
                    break;
            }
        }

    };

    /**
     * Shows the failure message in a warning dialog whose button logs the user out locally and
     * sends them to the login screen.
     */
    @Override
    public void onFailure2(String message) {

        showWarnDialog(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the in-memory login and the stored authorization, then posts
                // "initUserInfo" so subscribers refresh the shown user info.
                GlobalParams.isLogin = false;
                GlobalParams.user = null;
                SpUtils.put(MainApp.getInstance(), Constant.UserInfo.authorization,
                        "");
                //发送事件通知，刷新用户信息
               EventBus.getDefault().post(new MessageEvent("initUserInfo"));

                Intent intent = new Intent(getActivity(), LoginActivity.class);

                // fromPage tells LoginActivity which recharge screen the user came from, chosen by
                // the same combo flag.
                if (isMonthCombo) {
                    intent.putExtra("fromPage", "RechargeMonthCombo");

                } else {
                    intent.putExtra("fromPage", "RechargeStarBeanCombo");

                }
                startActivity(intent);
                dismissWarnDialog();

                finish();

            }
        });

    }

    /**
     * Sends the server's prepay order to the WeChat app through the shared MainApp.api. It stops
     * with a message when the order is missing, when its appid differs from the id this code
     * expects, or when WeChat is not installed.
     */
    public void startWechatPay(WechatOrderResult orderResult) {
        //检测微信支付环境
        if (orderResult == null) {
            showMessage("未知异常");
            return;
        }
        final String appId = orderResult.getAppid();
        if (!"YOUR_WECHAT_APP_ID".equals(appId)) {
            showMessage("未知异常");
            return;
        }
        if (!MainApp.api.isWXAppInstalled()) {
            showMessage("你没有安装微信");
            return;
        }

        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = orderResult.getPartnerid();
        request.prepayId = orderResult.getPrepayid();
        request.nonceStr = orderResult.getNoncestr();
        request.timeStamp = orderResult.getTimestamp();
        // packageValue is the fixed "Sign=WXPay"; every other request field is copied from the
        // order reply.
        request.packageValue = "Sign=WXPay";
        request.sign = orderResult.getSign();
        MainApp.api.sendReq(request);

    }

    /**
     * Shares plain text to WeChat in the scene given by shareTo, using its own IWXAPI registered
     * here rather than MainApp.api. Null or empty content returns without doing anything. The
     * activity finishes right after the request is sent.
     */
    public void shareToWechat(String content, int shareTo) {
        if (content == null || content.length() == 0) return;
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        if (!iwxapi.isWXAppInstalled()) {
            showMessage("你没有安装微信");
            return;
        }

        WXTextObject textObject = new WXTextObject();
        textObject.text = content;
        final WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = textObject;
        mediaMessage.description = content;
        final SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = buildTransactionId("text");
        request.message = mediaMessage;
        request.scene = shareTo;
        iwxapi.sendReq(request);
        finish();
    }

    /**
     * Builds a transaction tag from the type and the current time in milliseconds, e.g. "text" at
     * 12345 ms gives "text12345"; a null type gives just "12345".
     */
    private String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Receives MessageEvent posts on the main thread; it only reads the message and takes no
     * further action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMessageEvent(MessageEvent messageEvent) {
        messageEvent.getMessage().getClass();
    }


    /**
     * Copies each entry into a JSONObject. An entry that put rejects, such as a NaN number, is
     * printed and left out, and the remaining entries are still copied.
     */
    private JSONObject mapToJson(Map<String, Object> map){
        JSONObject jsonObject = new JSONObject();
        Set<String> keySet = map.keySet();
        for(String key : keySet){
            try {
                jsonObject.put(key,map.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }


    /**
     * Stores the tapped combo and shows its price with a ￥ prefix; the cast follows isMonthCombo,
     * which matches the kind of objects loaded into payModes.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (isMonthCombo) {
            selectedItem = payModes.get(position);
            MonthCombo combo = (MonthCombo) selectedItem;
            shouldPlayTv.setText("￥" + combo.getPrice());
        } else {
            selectedItem = payModes.get(position);
            StarBeanCombo combo = (StarBeanCombo) selectedItem;
            shouldPlayTv.setText("￥" + combo.getPrice());
        }
    }


}
