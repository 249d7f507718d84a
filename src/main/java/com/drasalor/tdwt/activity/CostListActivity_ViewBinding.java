/*
 * Binds a CostListActivity layout: eleven views are looked up and stored in the activity's fields.
 * Four clickable views (the recharge button, reward layout, recharge record button and buy choice
 * button) all forward to the same target.onClick, which therefore has to tell them apart by view
 * id. Lookups happen in the constructor and fail at once when an id is missing or a view has the
 * wrong type. unbind nulls the fields, then detaches each of the four listeners, and throws if
 * called a second time.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class CostListActivity_ViewBinding implements Unbinder {
    private CostListActivity target;

    /**
     * Each of these four references exists so unbind can clear the listener on the exact view it
     * was set on.
     */
    private View rechargeRecordBtnView;
    private View rechargeBtnView;
    private View rewardLaytoutView;
    private View buyChoiceBtnView;

    @UiThread
    public CostListActivity_ViewBinding(CostListActivity target) {
        // The decor view is the search root, so the content view must already be set when this
        // runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CostListActivity_ViewBinding(final CostListActivity target, View source) {
        this.target = target;

        View view;
        target.basicServiceLayout = Utils.findRequiredViewAsType(source, R.id.basic_service_layout, "field 'basicServiceLayout'", LinearLayout.class);
        target.addServiceLayout = Utils.findRequiredViewAsType(source, R.id.add_service_layout, "field 'addServiceLayout'", LinearLayout.class);
        target.setMealLayout = Utils.findRequiredViewAsType(source, R.id.set_meal_layout, "field 'setMealLayout'", LinearLayout.class);
        target.addAloneLayout = Utils.findRequiredViewAsType(source, R.id.add_alone_layout, "field 'addAloneLayout'", LinearLayout.class);
        target.beanNumTv = Utils.findRequiredViewAsType(source, R.id.bean_num_tv, "field 'beanNumTv'", TextView.class);
        // The untyped view is fetched first because it is used twice: castView checks it and
        // stores it in the activity as a Button, and the same reference receives the listener.
        view = Utils.findRequiredView(source, R.id.recharge_btn, "field 'rechargeBtn' and method 'onClick'");
        target.rechargeBtn = Utils.castView(view, R.id.recharge_btn, "field 'rechargeBtn'", Button.class);
        rechargeBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.reward_laytout, "field 'rewardLaytout' and method 'onClick'");
        // Bound as a RelativeLayout, so the element with this id must be that type or a subclass,
        // or castView throws.
        target.rewardLaytout = Utils.castView(view, R.id.reward_laytout, "field 'rewardLaytout'", RelativeLayout.class);
        rewardLaytoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.rewardImg = Utils.findRequiredViewAsType(source, R.id.reward_img, "field 'rewardImg'", ImageView.class);
        target.prizeImg = Utils.findRequiredViewAsType(source, R.id.prize_img, "field 'prizeImg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.recharge_record_btn, "field 'rechargeRecordBtn' and method 'onClick'");
        target.rechargeRecordBtn = Utils.castView(view, R.id.recharge_record_btn, "field 'rechargeRecordBtn'", Button.class);
        rechargeRecordBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.costListExplainTv = Utils.findRequiredViewAsType(source, R.id.cost_list_explain_tv, "field 'costListExplainTv'", TextView.class);
        // No activity field is bound for this id; the view is held only in buyChoiceBtnView, which
        // is why its description names the method alone.
        view = Utils.findRequiredView(source, R.id.buy_choice_btn, "method 'onClick'");
        buyChoiceBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        CostListActivity target = this.target;
        if (target == null) {
            // A second unbind lands here because target was cleared on the first call.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.basicServiceLayout = null;
        target.addServiceLayout = null;
        target.setMealLayout = null;
        target.addAloneLayout = null;
        target.beanNumTv = null;
        target.rechargeBtn = null;
        target.rewardLaytout = null;
        target.rewardImg = null;
        target.prizeImg = null;
        target.rechargeRecordBtn = null;
        target.costListExplainTv = null;

        // Listeners are removed through the private references, which still hold the views
        // although the activity's copies are already null; buyChoiceBtn never had an activity
        // copy.
        rechargeBtnView.setOnClickListener(null);
        rechargeBtnView = null;
        rewardLaytoutView.setOnClickListener(null);
        rewardLaytoutView = null;
        rechargeRecordBtnView.setOnClickListener(null);
        rechargeRecordBtnView = null;
        buyChoiceBtnView.setOnClickListener(null);
        buyChoiceBtnView = null;
    }
}
