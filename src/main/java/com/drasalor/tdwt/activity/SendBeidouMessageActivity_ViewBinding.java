/*
 * Binds SendBeidouMessageActivity's seventeen view fields from a layout and routes taps on seven
 * of them to the activity's single onClick; unbind reverses both. The constructor looks up each
 * view by id, casts it to the field's type and assigns it. For each clickable view it also stores
 * the view in one of the View fields and attaches a debouncing listener. unbind nulls every bound
 * field and then removes the listeners through the stored views.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class SendBeidouMessageActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; null means the bindings have already been
     * cleared.
     */
    private SendBeidouMessageActivity target;

    /**
     * Each of these seven fields holds one clicked view: the receive icon, the location layout,
     * the quick-content layout, the send button and the three fast-send texts. unbind uses them to
     * call setOnClickListener(null).
     */
    private View view2131230935;
    private View view2131230902;
    private View view2131230885;
    private View view2131230920;
    private View view2131230940;
    private View view2131230939;
    private View view2131230938;

    /**
     * Every lookup is required, so a layout missing any of these ids makes construction throw,
     * with a message naming the field.
     */
    @UiThread
    public SendBeidouMessageActivity_ViewBinding(final SendBeidouMessageActivity target, View source) {
        this.target = target;

        View view;
        // Views with no click handler are bound in one step by findRequiredViewAsType.
        target.receiveEdit = Utils.findRequiredViewAsType(source, R.id.receive_edit, "field 'receiveEdit'", EditText.class);
        // Clickable views are found first and cast separately, because the same View is also kept
        // for unbinding; the error text names both the field and the onClick method.
        view = Utils.findRequiredView(source, R.id.receive_icon, "field 'receiveBtn' and method 'onClick'");
        target.receiveBtn = Utils.castView(view, R.id.receive_icon, "field 'receiveBtn'", ImageView.class);
        view2131230935 = view;
        // Every listener forwards to the same onClick, so the activity has to tell the views apart
        // by id. The debouncing wrapper drops a tap that comes right after one it has just
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.messageListView = Utils.findRequiredViewAsType(source, R.id.message_list_view, "field 'messageListView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.location_layout, "field 'locationLayout' and method 'onClick'");
        target.locationLayout = Utils.castView(view, R.id.location_layout, "field 'locationLayout'", LinearLayout.class);
        view2131230902 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.locationImg = Utils.findRequiredViewAsType(source, R.id.location_img, "field 'locationImg'", ImageView.class);
        target.locationTv = Utils.findRequiredViewAsType(source, R.id.location_tv, "field 'locationTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.quick_content_layout, "field 'quickContentLayout' and method 'onClick'");
        target.quickContentLayout = Utils.castView(view, R.id.quick_content_layout, "field 'quickContentLayout'", LinearLayout.class);
        view2131230885 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.quickContentImg = Utils.findRequiredViewAsType(source, R.id.quick_content_img, "field 'quickContentImg'", ImageView.class);
        target.quickContentTv = Utils.findRequiredViewAsType(source, R.id.quick_content_tv, "field 'quickContentTv'", TextView.class);
        target.sendMessageEdit = Utils.findRequiredViewAsType(source, R.id.send_message_edit, "field 'sendMessageEdit'", EditText.class);
        target.editLasetTv = Utils.findRequiredViewAsType(source, R.id.edit_laset_tv, "field 'editLasetTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.send_message_btn, "field 'sendMessageBtn' and method 'onClick'");
        target.sendMessageBtn = Utils.castView(view, R.id.send_message_btn, "field 'sendMessageBtn'", Button.class);
        view2131230920 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The fast-send container itself gets no listener; only its three text views below are
        // clickable.
        target.fastSendContentLayout = Utils.findRequiredViewAsType(source, R.id.fast_send_content_layout, "field 'fastSendContentLayout'", LinearLayout.class);
        // Each fast-send text goes to its own View field and shares the onClick handler like the
        // other clickable views.
        view = Utils.findRequiredView(source, R.id.fast_send_content_tv1, "field 'fastSendContentTv1' and method 'onClick'");
        target.fastSendContentTv1 = Utils.castView(view, R.id.fast_send_content_tv1, "field 'fastSendContentTv1'", TextView.class);
        view2131230938 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fast_send_content_tv2, "field 'fastSendContentTv2' and method 'onClick'");
        target.fastSendContentTv2 = Utils.castView(view, R.id.fast_send_content_tv2, "field 'fastSendContentTv2'", TextView.class);
        view2131230939 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fast_send_content_tv3, "field 'fastSendContentTv3' and method 'onClick'");
        target.fastSendContentTv3 = Utils.castView(view, R.id.fast_send_content_tv3, "field 'fastSendContentTv3'", TextView.class);
        view2131230940 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Bound last and not clickable, so no View field is kept for it.
        target.newsUnreadTv = Utils.findRequiredViewAsType(source, R.id.news_unread_tv, "field 'newsUnreadTv'", TextView.class);
    }

    /**
     * Drops the activity's references to its views, then removes the listeners that capture the
     * activity.
     */
    @Override
    @CallSuper
    public void unbind() {
        SendBeidouMessageActivity target = this.target;
        // A second call finds target null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.receiveEdit = null;
        target.receiveBtn = null;
        target.messageListView = null;
        target.locationLayout = null;
        target.locationImg = null;
        target.locationTv = null;
        target.quickContentLayout = null;
        target.quickContentImg = null;
        target.quickContentTv = null;
        target.sendMessageEdit = null;
        target.editLasetTv = null;
        target.sendMessageBtn = null;
        target.fastSendContentLayout = null;
        target.fastSendContentTv1 = null;
        target.fastSendContentTv2 = null;
        target.fastSendContentTv3 = null;
        target.newsUnreadTv = null;

        // Each stored view loses its listener and is then nulled, so this binding no longer
        // references the views.
        view2131230935.setOnClickListener(null);
        view2131230935 = null;
        view2131230902.setOnClickListener(null);
        view2131230902 = null;
        view2131230885.setOnClickListener(null);
        view2131230885 = null;
        view2131230920.setOnClickListener(null);
        view2131230920 = null;
        view2131230938.setOnClickListener(null);
        view2131230938 = null;
        view2131230939.setOnClickListener(null);
        view2131230939 = null;
        view2131230940.setOnClickListener(null);
        view2131230940 = null;
    }
}
