/*
 * Runs a sandbox Alipay payment as soon as the screen sets up. initListeners switches the Alipay
 * SDK to its sandbox, posts a fixed test order to the development server, and passes the response
 * body unchanged to payV2 as the order string. PayTask runs on a worker thread, and its result map
 * is sent to handler on the main thread. There each entry is logged and the converted map is
 * logged as JSON. Nothing is shown to the user, and a failed request leaves the screen unchanged.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.presenter.UserApiPresenter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTestActivity extends BaseActivity implements PointStatusCallback {
    private  UserApiPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_pay;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        ButterKnife.bind(PayTestActivity.this);
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initEvents() {
        presenter=new UserApiPresenter();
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

        // Set before any PayTask call so the payment below goes to the Alipay sandbox rather than
        // the live service.
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);

        //实例化Map集合
        Map<String, String> Mapvalues = new HashMap<String, String>();
        // outTradeNo is the current time in milliseconds, giving each run a fresh trade number
        // unless two runs start in the same millisecond; amount is sent as the string "9.9".
        Mapvalues.put("outTradeNo",String.valueOf(System.currentTimeMillis()));
        Mapvalues.put("subject", "屠龙宝刀套餐");
        Mapvalues.put("body", "永久屠龙宝刀");
        Mapvalues.put("amount", "9.9");
        //post参数
        OkHttpUtils
                .post()//注意这里着一定要设置成post
                .url("http://dev.api.example/test/order/pay")
                //url传过去的是要访问的接口名称
                .params(Mapvalues)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        //后台返回的订单信息
                        final String payInfo = response;
                        // The response is logged and then handed to payV2 as is, with no quote or
                        // backslash stripping.
                        Log.i("InfoMessage", payInfo);
                        try {
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(PayTestActivity.this);
                                    Map<String, String> result = alipay.payV2(payInfo, true);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                }
                            };
                            // 必须异步调用支付线程
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Created during construction, so it handles messages on the main thread; only what == 1 is
     * acted on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    Map<String, String> result = (Map<String, String>) msg.obj;

                    Set<String> set = result.keySet();

                    Map<String, Object> map = new HashMap<>();
                    for(String str:set){
                        // Each value is parsed as generic JSON, and a value Gson rejects is kept
                        // as the raw string; the key and raw value are logged either way.
                        Type type = new TypeToken<Object>(){}.getType();

                        try {
                            map.put(str, new Gson().fromJson(result.get(str), type));
                        } catch (JsonParseException e) {
                            map.put(str, result.get(str));
                        }

                        Log.i("InfoMessage", "key= "+ str + ", value= " + result.get(str));
                    }
                    JSONObject jsonObject = mapToJson(map);
                    Log.i("InfoMessage",jsonObject.toString());
                    break;
                }
            }
        }

        ;
    };

    /**
     * Copies entries into a JSONObject; entries that put rejects are printed and skipped while the
     * rest are kept.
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


}
