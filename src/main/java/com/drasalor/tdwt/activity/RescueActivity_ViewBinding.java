/*
 * Binds RescueActivity's annotated view fields and routes taps on the rescue icon and the send
 * button to its onClick; unbind undoes both. Each lookup is required and throws with a message
 * naming the field when the layout lacks that id.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class RescueActivity_ViewBinding implements Unbinder {
    private RescueActivity target;

    /**
     * Each of these two fields keeps one clicked view, so unbind can still detach its listener
     * after the activity's fields are cleared.
     */
    private View view2131231184;
    private View view2131231182;

    @UiThread
    public RescueActivity_ViewBinding(final RescueActivity target, View source) {
        this.target = target;

        View view;
        // Views without a click handler are found and cast in one step.
        target.messageItemListView = Utils.findRequiredViewAsType(source, R.id.message_item_list_view, "field 'messageItemListView'", RecyclerView.class);
        target.sendMessageEdit = Utils.findRequiredViewAsType(source, R.id.send_message_edit, "field 'sendMessageEdit'", EditText.class);
        target.editLastTv = Utils.findRequiredViewAsType(source, R.id.edit_laset_tv, "field 'editLastTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.sned_message_rescue_icon, "field 'snedMessagRescueIcon' and method 'onClick'");
        target.snedMessagRescueIcon = Utils.castView(view, R.id.sned_message_rescue_icon, "field 'snedMessagRescueIcon'", ImageView.class);
        view2131231184 = view;
        // The debouncing listener drops a tap that comes right after one it has just handled,
        // before onClick's own fast-click check runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.sned_message_btn, "field 'snedMessageBtn' and method 'onClick'");
        target.snedMessageBtn = Utils.castView(view, R.id.sned_message_btn, "field 'snedMessageBtn'", Button.class);
        view2131231182 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RescueActivity target = this.target;
        // Clearing target first makes a second call throw instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.messageItemListView = null;
        target.sendMessageEdit = null;
        target.editLastTv = null;
        target.snedMessagRescueIcon = null;
        target.snedMessageBtn = null;

        // Removing each listener drops the view's reference to the anonymous listener, which
        // captures the activity.
        view2131231184.setOnClickListener(null);
        view2131231184 = null;
        view2131231182.setOnClickListener(null);
        view2131231182 = null;
    }
}
