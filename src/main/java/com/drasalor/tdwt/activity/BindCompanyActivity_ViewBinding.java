/*
 * Connects BindCompanyActivity's four view fields to its layout and forwards bind_btn clicks to
 * the activity's onClick; unbind undoes both.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

/**
 * BindCompanyActivity ViewBinding
 */

public class BindCompanyActivity_ViewBinding implements Unbinder {
    private BindCompanyActivity target;

    private View bindBtnView;

    @UiThread
    public BindCompanyActivity_ViewBinding(BindCompanyActivity target) {
        // With no root given, views are looked up under the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindCompanyActivity_ViewBinding(final BindCompanyActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws, naming the field, if the id is absent or the view has another type,
        // so the layout must contain all four views.
        target.editLayout = Utils.findRequiredViewAsType(source, R.id.edit_layout, "field 'editLayout'", LinearLayout.class);
        target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phone_edit, "field 'phoneEdit'", EditText.class);
        target.bindTv = Utils.findRequiredViewAsType(source, R.id.bind_tv, "field 'bindTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.bind_btn, "field 'bindBtn' and method 'onClick'");
        target.bindBtn = Utils.castView(view, R.id.bind_btn, "field 'bindBtn'", Button.class);
        // The button is kept here so unbind can still detach its listener after the activity's own
        // field is nulled.
        bindBtnView = view;
        // ButterKnife's debouncing listener hands the click to onClick, which then applies its own
        // fast-click check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BindCompanyActivity target = this.target;
        // Because target is cleared right after this check, a second unbind throws; the binding
        // can be released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editLayout = null;
        target.phoneEdit = null;
        target.bindTv = null;
        target.bindBtn = null;

        bindBtnView.setOnClickListener(null);
        bindBtnView = null;
    }
}
