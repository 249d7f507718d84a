/*
 * Lists a user's recharge records in two RecyclerViews, one for monthly combo records and one for
 * star-bean (ComboStarbean) records. initEvents creates the UserApiPresenter; initListeners first
 * attaches adapters over empty lists and then asks the presenter for both endpoints with the
 * user's auth code. The presenter reports back through showResult, which picks the list by URL
 * string and updates the matching adapter on the UI thread. Without a login no request is made and
 * both lists stay empty.
 */
package com.drasalor.tdwt.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.BeanRecordRecylerviwAdapter;
import com.drasalor.tdwt.adapter.MonthComboRecylerviwAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointStatusCallback;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.ComboStarbean;
import com.drasalor.tdwt.entity.MonthComboRecords;
import com.drasalor.tdwt.presenter.UserApiPresenter;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordActivity extends BaseActivity implements PointStatusCallback {


    @BindView(R.id.added_services_listview)
    RecyclerView addedServicesListview;
    @BindView(R.id.monthly_package_listview)
    RecyclerView monthlyPackageListview;

    /**
     * Created in initEvents and returned by getPresenter, which yields null until then.
     */
    private UserApiPresenter presenter;
    private BeanRecordRecylerviwAdapter addedAdapter;
    private MonthComboRecylerviwAdapter monthlyAdapter;

    private List<ComboStarbean> addedRecords;
    private List<MonthComboRecords> monthlyRecords;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recharge_record;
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
        setToolbar(true, getActivity().getResources().getString(R.string.recharge_record));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        initLoadingDialog();
        initClipboard();
    }


    /**
     * Must run before initClipboard: the adapters it creates are what showResult later writes
     * into, and a result arriving while they are unset would throw.
     */
    private void initLoadingDialog() {
        addedRecords = new ArrayList<>();
        addedAdapter = new BeanRecordRecylerviwAdapter(this, addedRecords);
        addedServicesListview.setAdapter(addedAdapter);
        addedServicesListview.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        addedServicesListview.setNestedScrollingEnabled(true);


        monthlyRecords = new ArrayList<>();
        monthlyAdapter = new MonthComboRecylerviwAdapter(this, monthlyRecords);
        monthlyPackageListview.setAdapter(monthlyAdapter);
        monthlyPackageListview.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        monthlyPackageListview.setNestedScrollingEnabled(true);

    }


    /**
     * 请求套餐与星豆的充值记录
     */
    private void initClipboard() {
        // Both the flag and a non-null user are required, since the auth code is read from the
        // user.
        if (GlobalParams.isLogin && GlobalParams.user != null) {
            // These URL strings double as the keys showResult switches on, so a change must be
            // made in both places.
            presenter.loadAllPages("http://api.service.example/User/records/combo", GlobalParams.user.getAuthCode());
            presenter.loadAllPages("http://api.service.example/User/records/startBean", GlobalParams.user.getAuthCode());
        } else {
            showMessage("请先登陆");
        }
    }

    @Override
    public void showResult(String url, Object result) {
        super.showResult(url, result);
        switch (url) {
            case "http://api.service.example/User/records/combo":
                // Unchecked cast: the elements are not checked here, so a payload of another type
                // only fails once the adapter reads an item.
                final List<MonthComboRecords> records = (List<MonthComboRecords>) result;
                // Adapter updates are posted to the UI thread, so they run on the main thread
                // whichever thread the presenter calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        monthlyAdapter.setData(records);
                    }
                });
                break;
            case "http://api.service.example/User/records/startBean":
                final List<ComboStarbean> records2 = (List<ComboStarbean>) result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addedAdapter.appendRecords(records2);
                    }
                });
                break;
        }
    }

}
