/*
 * Wires BoxTrailActivity's views to its fields and routes clicks on the two time rows and the
 * confirm button to its onClick. The constructor fills the activity's package-visible fields,
 * which is why those fields cannot be private. unbind clears those fields again, together with the
 * listeners the constructor set.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class BoxTrailActivity_ViewBinding implements Unbinder {
    private BoxTrailActivity target;

    private View startTimeLayoutView;
    private View endTimeLayoutView;
    private View confirmBtnView;

    @UiThread
    public BoxTrailActivity_ViewBinding(BoxTrailActivity target, View source) {
        this.target = target;

        // The findRequired lookups throw if an id is absent from the layout or the view has the
        // wrong type, so the layout must hold all five ids.
        target.startTimeTv = Utils.findRequiredViewAsType(source, R.id.start_time_tv, "field 'startTimeTv'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.start_time_layout, "field 'startTimeLayout' and method 'onClick'");
        target.startTimeLayout = Utils.castView(view, R.id.start_time_layout, "field 'startTimeLayout'", RelativeLayout.class);
        // The clickable views are kept in their own fields so that unbind can still remove their
        // listeners after the activity's fields are nulled.
        startTimeLayoutView = view;
        // DebouncingOnClickListener lets one click through and drops others until it re-enables
        // itself; this comes on top of the activity's own fast-click check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.endTimeTv = Utils.findRequiredViewAsType(source, R.id.end_time_tv, "field 'endTimeTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.end_time_layout, "field 'endTimeLayout' and method 'onClick'");
        target.endTimeLayout = Utils.castView(view, R.id.end_time_layout, "field 'endTimeLayout'", RelativeLayout.class);
        endTimeLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.box_trail_confirm_btn, "field 'boxTrailConfirmBtn' and method 'onClick'");
        target.boxTrailConfirmBtn = Utils.castView(view, R.id.box_trail_confirm_btn, "field 'boxTrailConfirmBtn'", Button.class);
        confirmBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BoxTrailActivity target = this.target;
        // A second unbind throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.startTimeTv = null;
        target.startTimeLayout = null;
        target.endTimeTv = null;
        target.endTimeLayout = null;
        target.boxTrailConfirmBtn = null;

        startTimeLayoutView.setOnClickListener(null);
        startTimeLayoutView = null;
        endTimeLayoutView.setOnClickListener(null);
        endTimeLayoutView = null;
        confirmBtnView.setOnClickListener(null);
        confirmBtnView = null;
    }
}
