/*
 * Lets a logged-in user link their account to one company account, or remove that link, and keeps
 * the link in GlobalParams.user's list of UserEntInfo entries. initLoadingDialog reads that list
 * and switches the screen between an entry form (unbound) and a label naming the first linked
 * platform (bound), recording which in isBound. A click on bind_btn then either sends the typed
 * account to the bind endpoint or, after confirmation, sends the first entry's phone to the unbind
 * endpoint, both through UserApiPresenter.updatePhone. Replies are matched by endpoint string:
 * unbind in onSuccess2, bind in showResult. Each updates the shared user object before redrawing
 * through initLoadingDialog.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.presenter.UserApiPresenter;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.UserEntInfo;
import com.drasalor.tdwt.util.ClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定企业
 */

public class BindCompanyActivity extends BaseActivity implements PointStatusCallback{
    @BindView(R.id.edit_layout)
    LinearLayout editLayout;
    @BindView(R.id.phone_edit)
    EditText phoneEdit;
    @BindView(R.id.bind_tv)
    TextView bindTv;
    @BindView(R.id.bind_btn)
    Button bindBtn;
    /**
     * Mirrors the state last drawn by initLoadingDialog; onClick reads it to choose between
     * binding and unbinding, so it has to be redrawn whenever the user's company list changes.
     */
    private boolean isBound = false;
    /**
     * Created in initEvents; getPresenter returns null until then.
     */
    private UserApiPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_company;
    }

    @Override
    public void readExtras(Bundle extras) {
        // Fills the @BindView fields and routes bind_btn clicks to onClick; the view fields stay
        // null until this runs, and initLoadingDialog depends on them.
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
        setToolbar(true,getActivity().getResources().getString(R.string.bind_company));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Draws the initial bound or unbound state from the logged-in user.
        initLoadingDialog();
    }

    /**
     * 设置绑定或未绑定状态
     */
    private void initLoadingDialog(){
        // A logged-out user or a null user falls through to the same unbound form as an empty
        // list. Example: logged in with one entry, the label reads 已绑定： plus that entry's platform
        // name and the button shows un_bind; with a null or empty list, the form is visible and
        // the button shows bind.
        if(GlobalParams.isLogin && GlobalParams.user != null){
            if(GlobalParams.user.getUserEntInfos() == null || GlobalParams.user.getUserEntInfos().size() <= 0){
                isBound = false;
                bindTv.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                bindBtn.setText(R.string.bind);
            }else{
                isBound = true;
                // Only the first entry is shown, even if the list holds several.
                UserEntInfo userEntInfo = GlobalParams.user.getUserEntInfos().get(0);
                bindTv.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                bindBtn.setText(R.string.un_bind);
                bindTv.setText("已绑定：" + userEntInfo.getPlatformName());
            }
        }else{
            isBound = false;
            bindTv.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            bindBtn.setText(R.string.bind);
        }
    }

    @OnClick({R.id.bind_btn})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Drops the click when ClickUtils.isFastClick(300) reports it as too close to the previous
        // one.
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        switch (v.getId()){
            case R.id.bind_btn:
                if(isBound){
                    // Unbinding waits for confirmation, and the request uses the phone stored on
                    // the first company entry, the same entry initLoadingDialog displayed.
                    showWarnCancelDialog("确定解除绑定吗？",new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            presenter.updatePhone("http://api.example/User/ent/unbind",GlobalParams.user.getAuthCode(),
                                    GlobalParams.user.getUserEntInfos().get(0).getPhone());
                            // The dialog closes as soon as the request is sent, before any reply
                            // arrives.
                            dismissWarnCancelDialog();
                        }
                    });

                }else {
                    // Surrounding whitespace is trimmed, so input made only of spaces counts as
                    // empty.
                    String phone = phoneEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showMessage("请输入企业账号");
                    } else {
                        // The checks run in order: empty input, then network, then login. A bind
                        // request is sent only when all three pass.
                        if (ClickUtils.isNetworkAvailable()) {
                            if(GlobalParams.isLogin && GlobalParams.user != null){
                                presenter.updatePhone("http://api.example/User/ent/bind",GlobalParams.user.getAuthCode(),phone);
                            }else{
                                showMessage("请先登录");
                            }
                        } else {
                            showMessage("无网络");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onSuccess2(String target) {
        super.onSuccess2(target);
        // Case labels must match, character for character, the endpoint strings passed to
        // updatePhone, because the reply is routed by that string.
        switch (target){
            case "http://api.example/User/ent/unbind":
                if(GlobalParams.isLogin){

                    // Clearing the list is what makes the following initLoadingDialog show the
                    // unbound form.
                    GlobalParams.user.setUserEntInfos(null);
                }
                // The redraw changes views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("解绑成功");

                        initLoadingDialog();
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    public void showResult(String target, Object result) {
        super.onSuccess2(target);
        switch (target){
            case "http://api.example/User/ent/bind":
                // The reply body is parsed as the JSON of a single UserEntInfo. It becomes the
                // only entry of a new list, which replaces any earlier entries.
                UserEntInfo userEntInfo = new Gson().fromJson((String) result,UserEntInfo.class);
                List<UserEntInfo> userEntInfoList = new ArrayList<>();
                userEntInfoList.add(userEntInfo);
                // When not logged in, the parsed entry is not stored and the redraw shows the form
                // again.
                if(GlobalParams.isLogin){

                    GlobalParams.user.setUserEntInfos(userEntInfoList);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("绑定成功");

                        initLoadingDialog();
                    }
                });

                break;
            default:
                break;
        }
    }
}
