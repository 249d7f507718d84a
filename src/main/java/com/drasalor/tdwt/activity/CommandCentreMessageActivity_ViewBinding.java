/*
 * Wires the views of a CommandCentreMessageActivity layout into the activity's fields and routes
 * the send button's clicks to the activity's onClick, following ButterKnife's Unbinder contract.
 * Either constructor does every lookup at once, so the layout must already be set and must contain
 * each listed id, or the lookup throws with the quoted field description. unbind reverses the
 * work: it detaches the activity, nulls each bound field and removes the click listener, and it
 * can run only once.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class CommandCentreMessageActivity_ViewBinding implements Unbinder {
    private CommandCentreMessageActivity target;

    /**
     * Kept so unbind can remove the listener from the same view it was attached to, even after the
     * activity's sendMessageBtn field has been nulled.
     */
    private View sendMessageBtnView;

    @UiThread
    public CommandCentreMessageActivity_ViewBinding(CommandCentreMessageActivity target) {
        // Uses the window's decor view as the search root, so this must run after the activity's
        // content view is set, or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CommandCentreMessageActivity_ViewBinding(final CommandCentreMessageActivity target, View source) {
        this.target = target;

        View view;
        target.messageListView = Utils.findRequiredViewAsType(source, R.id.message_list_view, "field 'messageListView'", RecyclerView.class);
        target.sendMessageEdit = Utils.findRequiredViewAsType(source, R.id.send_message_edit, "field 'sendMessageEdit'", EditText.class);
        target.editLasetTv = Utils.findRequiredViewAsType(source, R.id.edit_laset_tv, "field 'editLasetTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.send_message_btn, "field 'sendMessageBtn' and method 'onClick'");
        target.sendMessageBtn = Utils.castView(view, R.id.send_message_btn, "field 'sendMessageBtn'", Button.class);
        sendMessageBtnView = view;
        // After accepting a click, the library listener ignores further clicks until a re-enabling
        // task it posts to the view has run, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.newsUnreadTv = Utils.findRequiredViewAsType(source, R.id.news_unread_tv, "field 'newsUnreadTv'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        CommandCentreMessageActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the teardown makes a second unbind hit the check above and throw
        // instead of running the teardown again.
        this.target = null;

        target.messageListView = null;
        target.sendMessageEdit = null;
        target.editLasetTv = null;
        target.sendMessageBtn = null;
        target.newsUnreadTv = null;

        sendMessageBtnView.setOnClickListener(null);
        sendMessageBtnView = null;
    }
}
