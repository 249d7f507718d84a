/*
 * Connects BindEmailActivity's email field and send button to its layout and forwards button
 * clicks to the activity's onClick; unbind clears both fields and removes the listener.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

/**
 * BindEmailActivity ViewBinding
 */

public class BindEmailActivity_ViewBinding implements Unbinder {
    private BindEmailActivity target;

    private View sendActiveBtnView;

    @UiThread
    public BindEmailActivity_ViewBinding(BindEmailActivity target) {
        // Uses the activity window's decor view as the root for all lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindEmailActivity_ViewBinding(final BindEmailActivity target, View source) {
        this.target = target;

        View view;
        // Throws, naming the field, if email_edit is missing or is not an EditText.
        target.emailEdit = Utils.findRequiredViewAsType(source, R.id.email_edit, "field 'emailEdit'", EditText.class);
        view = Utils.findRequiredView(source, R.id.send_active_btn, "field 'sendActiveBtn' and method 'onClick'");
        target.sendActiveBtn = Utils.castView(view, R.id.send_active_btn, "field 'sendActiveBtn'", Button.class);
        // Kept so unbind can still reach the button after sendActiveBtn is nulled.
        sendActiveBtnView = view;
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
        BindEmailActivity target = this.target;
        // Clearing target right after the check makes any later unbind call throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emailEdit = null;
        target.sendActiveBtn = null;

        sendActiveBtnView.setOnClickListener(null);
        sendActiveBtnView = null;
    }
}
