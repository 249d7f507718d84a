/*
 * Looks up SendEmailActivity's views with ButterKnife's Utils, stores them in the activity's
 * fields, and gives eight of them a debouncing listener that calls the activity's single onClick.
 * The one-argument constructor searches the window's decor view, so the activity's content view
 * must already be set when it runs. Every view that gets a listener is also kept in a private
 * field of this binding, which is what lets unbind detach the listeners later. unbind then nulls
 * every activity field it filled, so activity code running after it sees null views.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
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

/**
 * Binds the views of SendEmailActivity and routes their clicks to its onClick. One instance serves
 * one target, and unbind may be called only once.
 */
public class SendEmailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound, set to null by unbind; a null here is how a repeated unbind is
   * detected.
   */
  private SendEmailActivity target;

  /**
   * Each view below got a click listener in the constructor and is kept here so unbind can
   * detach that listener. Views that only fill a field are not kept.
   */
  private View viewFastContentTv;

  private View viewCarryLocationTv;

  private View viewEmjoyImg;

  private View viewSnedMessageBtn;

  private View viewCarryLoactionLayout;

  private View viewFastSendContentTv1;

  private View viewFastSendContentTv2;

  private View viewFastSendContentTv3;

  @UiThread
  public SendEmailActivity_ViewBinding(SendEmailActivity target) {
    // The decor view is the root of the whole window, so any view inflated by setContentView can
    // be found from it; binding before setContentView makes the first required lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id or a view of the wrong class throws here. The quoted
   * field and method names only appear in that error message.
   */
  @UiThread
  public SendEmailActivity_ViewBinding(final SendEmailActivity target, View source) {
    // The listeners below capture the final parameter, not this field, so nulling this field in
    // unbind alone would not stop clicks from reaching the activity; unbind must also remove the
    // listeners.
    this.target = target;

    // One local is reused for each clickable view: it is found, cast into the activity field,
    // stored for unbind, then given its listener.
    View view;
    // Views without a click handler use findRequiredViewAsType, which finds and casts in one call.
    target.emailAddressEdit = Utils.findRequiredViewAsType(source, R.id.email_address_edit, "field 'emailAddressEdit'", EditText.class);
    target.lastInputContentTv = Utils.findRequiredViewAsType(source, R.id.last_input_content_tv, "field 'lastInputContentTv'", TextView.class);
    // Clickable views are found and cast in two steps so that the same View object serves as the
    // activity field and as the stored handle for unbind.
    view = Utils.findRequiredView(source, R.id.fast_content_tv, "field 'fastContentTv' and method 'onClick'");
    target.fastContentTv = Utils.castView(view, R.id.fast_content_tv, "field 'fastContentTv'", TextView.class);
    // Stored before the listener is attached; unbind calls setOnClickListener(null) through this
    // reference.
    viewFastContentTv = view;
    // DebouncingOnClickListener filters rapid repeat clicks before it calls doClick, so a quick
    // double tap normally reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All clickable views share one handler, which tells them apart by the id of v.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.carry_location_tv, "field 'carryLocationTv' and method 'onClick'");
    target.carryLocationTv = Utils.castView(view, R.id.carry_location_tv, "field 'carryLocationTv'", TextView.class);
    viewCarryLocationTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.emjoy_img, "field 'emjoyImg' and method 'onClick'");
    target.emjoyImg = Utils.castView(view, R.id.emjoy_img, "field 'emjoyImg'", ImageView.class);
    viewEmjoyImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.sendMessageEdit = Utils.findRequiredViewAsType(source, R.id.send_message_edit, "field 'sendMessageEdit'", EditText.class);
    // The id is referenced through R.id, so its spelling must match the layout resource exactly or
    // the class does not build.
    view = Utils.findRequiredView(source, R.id.sned_message_btn, "field 'snedMessageBtn' and method 'onClick'");
    target.snedMessageBtn = Utils.castView(view, R.id.sned_message_btn, "field 'snedMessageBtn'", Button.class);
    viewSnedMessageBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The whole carry-location row is clickable as well as its text view.
    view = Utils.findRequiredView(source, R.id.carry_loaction_layout, "field 'carryLoactionLayout' and method 'onClick'");
    target.carryLoactionLayout = Utils.castView(view, R.id.carry_loaction_layout, "field 'carryLoactionLayout'", LinearLayout.class);
    viewCarryLoactionLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // location_tv and location_check_img are not in the @OnClick list, so they only fill fields.
    target.locationTv = Utils.findRequiredViewAsType(source, R.id.location_tv, "field 'locationTv'", TextView.class);
    target.locationCheckImg = Utils.findRequiredViewAsType(source, R.id.location_check_img, "field 'locationCheckImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fast_send_content_tv1, "field 'fastSendContentTv1' and method 'onClick'");
    target.fastSendContentTv1 = Utils.castView(view, R.id.fast_send_content_tv1, "field 'fastSendContentTv1'", TextView.class);
    viewFastSendContentTv1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fast_send_content_tv2, "field 'fastSendContentTv2' and method 'onClick'");
    target.fastSendContentTv2 = Utils.castView(view, R.id.fast_send_content_tv2, "field 'fastSendContentTv2'", TextView.class);
    viewFastSendContentTv2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fast_send_content_tv3, "field 'fastSendContentTv3' and method 'onClick'");
    target.fastSendContentTv3 = Utils.castView(view, R.id.fast_send_content_tv3, "field 'fastSendContentTv3'", TextView.class);
    viewFastSendContentTv3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining views only fill fields and get no listener, so unbind only nulls them and
    // keeps no reference to them here.
    target.fastSendContentLayout = Utils.findRequiredViewAsType(source, R.id.fast_send_content_layout, "field 'fastSendContentLayout'", LinearLayout.class);
    target.emailListview = Utils.findRequiredViewAsType(source, R.id.email_listview, "field 'emailListview'", RecyclerView.class);
    target.newsUnreadTv = Utils.findRequiredViewAsType(source, R.id.news_unread_tv, "field 'newsUnreadTv'", TextView.class);
    target.dotLayout = Utils.findRequiredViewAsType(source, R.id.dot_layout, "field 'dotLayout'", LinearLayout.class);
    target.emojiExpressionVp = Utils.findRequiredViewAsType(source, R.id.emoji_expression_vp, "field 'emojiExpressionVp'", ViewPager.class);
    target.emojiLayout = Utils.findRequiredViewAsType(source, R.id.emoji_layout, "field 'emojiLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared at once while the rest of the method still
    // reaches the activity.
    SendEmailActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so a later call throws even if something below fails partway.
    this.target = null;

    // Dropping the activity's references to its views; any activity code that runs after unbind
    // must treat these fields as null.
    target.emailAddressEdit = null;
    target.lastInputContentTv = null;
    target.fastContentTv = null;
    target.carryLocationTv = null;
    target.emjoyImg = null;
    target.sendMessageEdit = null;
    target.snedMessageBtn = null;
    target.carryLoactionLayout = null;
    target.locationTv = null;
    target.locationCheckImg = null;
    target.fastSendContentTv1 = null;
    target.fastSendContentTv2 = null;
    target.fastSendContentTv3 = null;
    target.fastSendContentLayout = null;
    target.emailListview = null;
    target.newsUnreadTv = null;
    target.dotLayout = null;
    target.emojiExpressionVp = null;
    target.emojiLayout = null;

    // Each listener holds the activity through the captured target, so removing it is the only
    // thing that stops later clicks from calling onClick.
    viewFastContentTv.setOnClickListener(null);
    viewFastContentTv = null;
    viewCarryLocationTv.setOnClickListener(null);
    viewCarryLocationTv = null;
    viewEmjoyImg.setOnClickListener(null);
    viewEmjoyImg = null;
    viewSnedMessageBtn.setOnClickListener(null);
    viewSnedMessageBtn = null;
    viewCarryLoactionLayout.setOnClickListener(null);
    viewCarryLoactionLayout = null;
    viewFastSendContentTv1.setOnClickListener(null);
    viewFastSendContentTv1 = null;
    viewFastSendContentTv2.setOnClickListener(null);
    viewFastSendContentTv2 = null;
    viewFastSendContentTv3.setOnClickListener(null);
    viewFastSendContentTv3 = null;
  }
}
