/*
 * Connects a MessageItemSatelliteActivity to the views of its layout under a root view and sends
 * their clicks to the activity's single onClick(View) method. The constructor looks up each view
 * by id, stores typed references in the activity's fields, and wraps click handling in a
 * debouncing listener. Views that only need clicks get no activity field. The binding keeps its
 * own reference to every clickable view so that unbind can detach those listeners later. The
 * constructor must run before the activity reads its view fields, and unbind may run at most once,
 * after which those fields are null.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class MessageItemSatelliteActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private MessageItemSatelliteActivity target;

  /**
   * Clickable views kept from binding, one per onClick registration, so that unbind can remove
   * each listener. The five layout fields among them hold views that have no matching field on the
   * activity.
   */
  private View viewEmjoyImg;

  private View viewSnedMessageBtn;

  private View viewEmailLayout;

  private View viewSmsLayout;

  private View viewWebLayout;

  private View viewBoxLayout;

  private View viewSendToTv;

  private View viewCarryLocationTv;

  private View viewFastContentTv;

  private View viewLocationCheckImg;

  private View viewLocationTv;

  private View viewFastSendContentTv1;

  private View viewFastSendContentTv2;

  private View viewFastSendContentTv3;

  private View viewWechatLayout;

  private View viewEditContactBtn;

  @UiThread
  public MessageItemSatelliteActivity_ViewBinding(MessageItemSatelliteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageItemSatelliteActivity_ViewBinding(final MessageItemSatelliteActivity target,
      View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener, because the found view must be
    // cast for the field and also kept and wired.
    View view;
    target.messageRecyclerView = Utils.findRequiredViewAsType(source, R.id.message_recyclerView, "field 'messageRecyclerView'", RecyclerView.class);
    target.sendMessageEdit = Utils.findRequiredViewAsType(source, R.id.send_message_edit, "field 'sendMessageEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.emjoy_img, "field 'emjoyImg' and method 'onClick'");
    target.emjoyImg = Utils.castView(view, R.id.emjoy_img, "field 'emjoyImg'", ImageView.class);
    viewEmjoyImg = view;
    // The debouncing listener drops clicks that follow one another too quickly and then calls the
    // shared onClick. That method receives the clicked view and has to tell all these sources
    // apart itself.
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
    view = Utils.findRequiredView(source, R.id.send_to_tv, "field 'sendToTv' and method 'onClick'");
    target.sendToTv = Utils.castView(view, R.id.send_to_tv, "field 'sendToTv'", TextView.class);
    viewSendToTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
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
    view = Utils.findRequiredView(source, R.id.fast_content_tv, "field 'fastContentTv' and method 'onClick'");
    target.fastContentTv = Utils.castView(view, R.id.fast_content_tv, "field 'fastContentTv'", TextView.class);
    viewFastContentTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Display-only views like this one are found and cast in one step and get no listener.
    target.lastInputContentTv = Utils.findRequiredViewAsType(source, R.id.last_input_content_tv, "field 'lastInputContentTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.location_check_img, "field 'locationCheckImg' and method 'onClick'");
    target.locationCheckImg = Utils.castView(view, R.id.location_check_img, "field 'locationCheckImg'", ImageView.class);
    viewLocationCheckImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.location_tv, "field 'locationTv' and method 'onClick'");
    target.locationTv = Utils.castView(view, R.id.location_tv, "field 'locationTv'", TextView.class);
    viewLocationTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.carryLoactionLayout = Utils.findRequiredViewAsType(source, R.id.carry_loaction_layout, "field 'carryLoactionLayout'", LinearLayout.class);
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
    target.fastSendContentLayout = Utils.findRequiredViewAsType(source, R.id.fast_send_content_layout, "field 'fastSendContentLayout'", LinearLayout.class);
    target.emojiExpressionVp = Utils.findRequiredViewAsType(source, R.id.emoji_expression_vp, "field 'emojiExpressionVp'", ViewPager.class);
    target.dotLayout = Utils.findRequiredViewAsType(source, R.id.dot_layout, "field 'dotLayout'", LinearLayout.class);
    target.emojiLayout = Utils.findRequiredViewAsType(source, R.id.emoji_layout, "field 'emojiLayout'", LinearLayout.class);
    target.sendToLayout = Utils.findRequiredViewAsType(source, R.id.send_to_layout, "field 'sendToLayout'", LinearLayout.class);
    target.checkImg = Utils.findRequiredViewAsType(source, R.id.check_img, "field 'checkImg'", ImageView.class);
    target.checkNameTv = Utils.findRequiredViewAsType(source, R.id.check_name_tv, "field 'checkNameTv'", TextView.class);
    target.checkTitleTv = Utils.findRequiredViewAsType(source, R.id.check_title_tv, "field 'checkTitleTv'", TextView.class);
    target.checkDetailsTv = Utils.findRequiredViewAsType(source, R.id.check_details_tv, "field 'checkDetailsTv'", TextView.class);
    target.newsUnreadTv = Utils.findRequiredViewAsType(source, R.id.news_unread_tv, "field 'newsUnreadTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit_contact_btn, "field 'editContactBtn' and method 'onClick'");
    // The view with this id must be a RelativeLayout, not a Button, or the cast throws.
    target.editContactBtn = Utils.castView(view, R.id.edit_contact_btn, "field 'editContactBtn'", RelativeLayout.class);
    viewEditContactBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These five views are only click sources. Their description mentions just the method and
    // nothing is stored on the activity, so the binding's own fields are their only references
    // here.
    view = Utils.findRequiredView(source, R.id.wechat_layout, "method 'onClick'");
    viewWechatLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sms_layout, "method 'onClick'");
    viewSmsLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.email_layout, "method 'onClick'");
    viewEmailLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.web_layout, "method 'onClick'");
    viewWebLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.box_layout, "method 'onClick'");
    viewBoxLayout = view;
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
    // Reading target into a local before nulling the field lets the method go on clearing the
    // activity's fields while the binding already reports itself as cleared. A second call finds
    // null and throws.
    MessageItemSatelliteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields drops the activity's hold on the view tree. Activity code that
    // touches them after unbind sees null.
    target.messageRecyclerView = null;
    target.sendMessageEdit = null;
    target.emjoyImg = null;
    target.snedMessageBtn = null;
    target.sendToTv = null;
    target.carryLocationTv = null;
    target.fastContentTv = null;
    target.lastInputContentTv = null;
    target.locationCheckImg = null;
    target.locationTv = null;
    target.carryLoactionLayout = null;
    target.fastSendContentTv1 = null;
    target.fastSendContentTv2 = null;
    target.fastSendContentTv3 = null;
    target.fastSendContentLayout = null;
    target.emojiExpressionVp = null;
    target.dotLayout = null;
    target.emojiLayout = null;
    target.sendToLayout = null;
    target.checkImg = null;
    target.checkNameTv = null;
    target.checkTitleTv = null;
    target.checkDetailsTv = null;
    target.newsUnreadTv = null;
    target.editContactBtn = null;

    // Each listener is removed before its reference is dropped, so a click on a still-attached
    // view no longer reaches the activity through the anonymous listener that captured target.
    viewEmjoyImg.setOnClickListener(null);
    viewEmjoyImg = null;
    viewSnedMessageBtn.setOnClickListener(null);
    viewSnedMessageBtn = null;
    viewSendToTv.setOnClickListener(null);
    viewSendToTv = null;
    viewCarryLocationTv.setOnClickListener(null);
    viewCarryLocationTv = null;
    viewFastContentTv.setOnClickListener(null);
    viewFastContentTv = null;
    viewLocationCheckImg.setOnClickListener(null);
    viewLocationCheckImg = null;
    viewLocationTv.setOnClickListener(null);
    viewLocationTv = null;
    viewFastSendContentTv1.setOnClickListener(null);
    viewFastSendContentTv1 = null;
    viewFastSendContentTv2.setOnClickListener(null);
    viewFastSendContentTv2 = null;
    viewFastSendContentTv3.setOnClickListener(null);
    viewFastSendContentTv3 = null;
    viewEditContactBtn.setOnClickListener(null);
    viewEditContactBtn = null;
    viewWechatLayout.setOnClickListener(null);
    viewWechatLayout = null;
    viewSmsLayout.setOnClickListener(null);
    viewSmsLayout = null;
    viewEmailLayout.setOnClickListener(null);
    viewEmailLayout = null;
    viewWebLayout.setOnClickListener(null);
    viewWebLayout = null;
    viewBoxLayout.setOnClickListener(null);
    viewBoxLayout = null;
  }
}
