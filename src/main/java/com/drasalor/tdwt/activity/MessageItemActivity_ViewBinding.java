/*
 * Binds MessageItemActivity's inflated views to its fields and sends clicks on five of them to the
 * activity's onClick, and unbind reverses this. The constructor resolves each id under source,
 * casts it and assigns the field on target. For the clickable views it also keeps a private
 * reference used later to detach listeners. The remaining views, including the test_* inputs and
 * counters, are bound without listeners. The constructor runs on the UI thread, and unbind works
 * once and then throws.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class MessageItemActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, which nulls it to mark the bindings as
   * cleared.
   */
  private MessageItemActivity target;

  /**
   * Private copies of the five clickable views, so unbind can remove their listeners after
   * target's fields are nulled.
   */
  private View viewSendMessageLocationImg;

  private View viewSendMessageSmsIcon;

  private View viewSnedMessageMoonIcon;

  private View viewSnedMessageBtn;

  private View viewTestStartBtn;

  @UiThread
  public MessageItemActivity_ViewBinding(final MessageItemActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming messageItemListView if the id is
    // missing or the view is not a RecyclerView.
    target.messageItemListView = Utils.findRequiredViewAsType(source, R.id.message_item_list_view, "field 'messageItemListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.send_message_location_img, "field 'sendMessageLocationImg' and method 'onClick'");
    target.sendMessageLocationImg = Utils.castView(view, R.id.send_message_location_img, "field 'sendMessageLocationImg'", ImageView.class);
    viewSendMessageLocationImg = view;
    // The debounced listener drops rapid repeat clicks. All five listeners call the same
    // target.onClick, which must branch on v's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.sendMessageEdit = Utils.findRequiredViewAsType(source, R.id.send_message_edit, "field 'sendMessageEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.send_message_sms_icon, "field 'sendMessageSmsIcon' and method 'onClick'");
    target.sendMessageSmsIcon = Utils.castView(view, R.id.send_message_sms_icon, "field 'sendMessageSmsIcon'", ImageView.class);
    viewSendMessageSmsIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The ids sned_message_moon_icon and sned_message_btn match field names spelled the same way.
    // The id, field name and quoted message must change together.
    view = Utils.findRequiredView(source, R.id.sned_message_moon_icon, "field 'snedMessageMoonIcon' and method 'onClick'");
    target.snedMessageMoonIcon = Utils.castView(view, R.id.sned_message_moon_icon, "field 'snedMessageMoonIcon'", ImageView.class);
    viewSnedMessageMoonIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sned_message_btn, "field 'snedMessageBtn' and method 'onClick'");
    target.snedMessageBtn = Utils.castView(view, R.id.sned_message_btn, "field 'snedMessageBtn'", Button.class);
    viewSnedMessageBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.newsUnreadTv = Utils.findRequiredViewAsType(source, R.id.news_unread_tv, "field 'newsUnreadTv'", TextView.class);
    target.testSendNumTv = Utils.findRequiredViewAsType(source, R.id.test_send_num_tv, "field 'testSendNumTv'", TextView.class);
    // Field testRecNumTv is bound to id test_rec_tv, which lacks the _num part its sibling ids
    // carry.
    target.testRecNumTv = Utils.findRequiredViewAsType(source, R.id.test_rec_tv, "field 'testRecNumTv'", TextView.class);
    target.testLastNumTv = Utils.findRequiredViewAsType(source, R.id.test_last_num_tv, "field 'testLastNumTv'", TextView.class);
    target.testSuccessTateTv = Utils.findRequiredViewAsType(source, R.id.test_success_tate_tv, "field 'testSuccessTateTv'", TextView.class);
    target.testNumEdit = Utils.findRequiredViewAsType(source, R.id.test_num_edit, "field 'testNumEdit'", EditText.class);
    target.testContentEdit = Utils.findRequiredViewAsType(source, R.id.test_content_edit, "field 'testContentEdit'", EditText.class);
    // testStartBtn is the only test_* view with a click listener. The count and rate text views
    // are bound as plain fields.
    view = Utils.findRequiredView(source, R.id.test_start_btn, "field 'testStartBtn' and method 'onClick'");
    target.testStartBtn = Utils.castView(view, R.id.test_start_btn, "field 'testStartBtn'", Button.class);
    viewTestStartBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.testLayout = Utils.findRequiredViewAsType(source, R.id.test_layout, "field 'testLayout'", RelativeLayout.class);
    target.editLasetTv = Utils.findRequiredViewAsType(source, R.id.edit_laset_tv, "field 'editLasetTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling this.target before clearing makes a repeated unbind fail on the check instead of
    // dereferencing views again.
    MessageItemActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops every view reference on target, so the activity no longer holds the inflated layout
    // through these fields.
    target.messageItemListView = null;
    target.sendMessageLocationImg = null;
    target.sendMessageEdit = null;
    target.sendMessageSmsIcon = null;
    target.snedMessageMoonIcon = null;
    target.snedMessageBtn = null;
    target.newsUnreadTv = null;
    target.testSendNumTv = null;
    target.testRecNumTv = null;
    target.testLastNumTv = null;
    target.testSuccessTateTv = null;
    target.testNumEdit = null;
    target.testContentEdit = null;
    target.testStartBtn = null;
    target.testLayout = null;
    target.editLasetTv = null;

    // Detaching each listener frees its captured reference to target. The private copies are then
    // nulled, so this binding holds no views either.
    viewSendMessageLocationImg.setOnClickListener(null);
    viewSendMessageLocationImg = null;
    viewSendMessageSmsIcon.setOnClickListener(null);
    viewSendMessageSmsIcon = null;
    viewSnedMessageMoonIcon.setOnClickListener(null);
    viewSnedMessageMoonIcon = null;
    viewSnedMessageBtn.setOnClickListener(null);
    viewSnedMessageBtn = null;
    viewTestStartBtn.setOnClickListener(null);
    viewTestStartBtn = null;
  }
}
