/*
 * Looks up SendPublicNetworkActivity's views with ButterKnife's Utils and fills the activity's
 * fields. Sixteen views get a debouncing listener that calls the activity's single onClick, which
 * tells them apart by view id. Ten of these also fill a field, while six only carry a handler and
 * appear nowhere in the activity. Every view with a listener is kept in a private field of this
 * binding, because unbind reaches them only through these references. The one-argument constructor
 * searches the window's decor view, so the content view must be set first, and unbind may run
 * once.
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
 * Binds the views of SendPublicNetworkActivity and routes their clicks to its onClick. One
 * instance serves one target, and unbind may be called only once.
 */
public class SendPublicNetworkActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound, nulled by unbind; a null here marks the bindings as already cleared.
   */
  private SendPublicNetworkActivity target;

  /**
   * Each view below got a click listener in the constructor and is kept here so unbind can
   * detach that listener. Views that only fill a field are not kept.
   */
  private View viewSendToTv;

  private View viewCarryLocationTv;

  private View viewFastContentTv;

  private View viewFastSendContentTv1;

  private View viewFastSendContentTv2;

  private View viewFastSendContentTv3;

  private View viewEmjoyImg;

  private View viewLocationTv;

  private View viewLocationCheckImg;

  private View viewSnedMessageBtn;

  private View viewChooseContactImg;

  private View viewWechatLayout;

  private View viewSmsLayout;

  private View viewEmailLayout;

  private View viewWebLayout;

  private View viewBoxLayout;

  @UiThread
  public SendPublicNetworkActivity_ViewBinding(SendPublicNetworkActivity target) {
    // Uses the window's decor view as the search root; binding before setContentView makes the
    // first required lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id or a view of the wrong class throws here. The quoted
   * field and method names only appear in that error message.
   */
  @UiThread
  public SendPublicNetworkActivity_ViewBinding(final SendPublicNetworkActivity target,
      View source) {
    // The listeners capture the final parameter rather than this field, so unbind has to remove
    // them as well as clear this field.
    this.target = target;

    // One local is reused per clickable view: found, cast into the activity field when it has one,
    // stored for unbind, then given its listener.
    View view;
    // Lookup and cast are split so the same View object is both the activity field and the stored
    // handle that unbind detaches.
    view = Utils.findRequiredView(source, R.id.send_to_tv, "field 'sendToTv' and method 'onClick'");
    target.sendToTv = Utils.castView(view, R.id.send_to_tv, "field 'sendToTv'", TextView.class);
    viewSendToTv = view;
    // DebouncingOnClickListener filters rapid repeat clicks before doClick runs, so a quick double
    // tap normally reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All clickable views share one handler, which tells them apart by the id of v.
        target.onClick(v);
      }
    });
    // Only the text view send_to_tv receives taps; this layout just fills a field.
    target.sendToLayout = Utils.findRequiredViewAsType(source, R.id.send_to_layout, "field 'sendToLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.carry_location_tv, "field 'carryLocationTv' and method 'onClick'");
    target.carryLocationTv = Utils.castView(view, R.id.carry_location_tv, "field 'carryLocationTv'", TextView.class);
    viewCarryLocationTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This row only fills a field and gets no listener; taps on the carry-location option come
    // through carry_location_tv.
    target.carryLoactionLayout = Utils.findRequiredViewAsType(source, R.id.carry_loaction_layout, "field 'carryLoactionLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.fast_content_tv, "field 'fastContentTv' and method 'onClick'");
    target.fastContentTv = Utils.castView(view, R.id.fast_content_tv, "field 'fastContentTv'", TextView.class);
    viewFastContentTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The three quick-send text views share the same handler; onClick must separate them by id.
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
    // The message input only fills a field, so unbind clears it but has no listener to remove.
    target.sendMessageEdit = Utils.findRequiredViewAsType(source, R.id.send_message_edit, "field 'sendMessageEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.emjoy_img, "field 'emjoyImg' and method 'onClick'");
    target.emjoyImg = Utils.castView(view, R.id.emjoy_img, "field 'emjoyImg'", ImageView.class);
    viewEmjoyImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Both the location text and its check image are clickable and stored, so unbind removes a
    // listener from each.
    view = Utils.findRequiredView(source, R.id.location_tv, "field 'locationTv' and method 'onClick'");
    target.locationTv = Utils.castView(view, R.id.location_tv, "field 'locationTv'", TextView.class);
    viewLocationTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.location_check_img, "field 'locationCheckImg' and method 'onClick'");
    target.locationCheckImg = Utils.castView(view, R.id.location_check_img, "field 'locationCheckImg'", ImageView.class);
    viewLocationCheckImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The receiving address input only fills a field.
    target.receiveAddressEdit = Utils.findRequiredViewAsType(source, R.id.receive_address_edit, "field 'receiveAddressEdit'", EditText.class);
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
    // This view only fills a field and gets no listener, so unbind needs no stored reference for
    // it.
    target.lastInputContentTv = Utils.findRequiredViewAsType(source, R.id.last_input_content_tv, "field 'lastInputContentTv'", TextView.class);
    target.emojiLayout = Utils.findRequiredViewAsType(source, R.id.emoji_layout, "field 'emojiLayout'", LinearLayout.class);
    target.dotLayout = Utils.findRequiredViewAsType(source, R.id.dot_layout, "field 'dotLayout'", LinearLayout.class);
    target.emojiExpressionVp = Utils.findRequiredViewAsType(source, R.id.emoji_expression_vp, "field 'emojiExpressionVp'", ViewPager.class);
    // The check_* views fill fields only; none of them reacts to taps through this binding.
    target.checkImg = Utils.findRequiredViewAsType(source, R.id.check_img, "field 'checkImg'", ImageView.class);
    target.checkNameTv = Utils.findRequiredViewAsType(source, R.id.check_name_tv, "field 'checkNameTv'", TextView.class);
    target.checkTitleTv = Utils.findRequiredViewAsType(source, R.id.check_title_tv, "field 'checkTitleTv'", TextView.class);
    target.checkDetailsTv = Utils.findRequiredViewAsType(source, R.id.check_details_tv, "field 'checkDetailsTv'", TextView.class);
    // The message list fills a field only; any adapter or click handling for it is set up
    // elsewhere.
    target.messageRecyclerView = Utils.findRequiredViewAsType(source, R.id.message_recyclerView, "field 'messageRecyclerView'", RecyclerView.class);
    target.newsUnreadTv = Utils.findRequiredViewAsType(source, R.id.news_unread_tv, "field 'newsUnreadTv'", TextView.class);
    // The views below have a click handler but no field in the activity. The stored view is
    // the only handle unbind has to detach their listener.
    view = Utils.findRequiredView(source, R.id.choose_contact_img, "method 'onClick'");
    viewChooseContactImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Each of these rows is found and stored without a cast, since nothing needs a type more
    // specific than View.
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
    // The last view bound; if any lookup above throws, construction stops and the listeners
    // already attached remain on their views.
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
    // Copied to a local so the field can be cleared first while the activity is still reachable
    // for the nulling below.
    SendPublicNetworkActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a second call throws even if the steps below fail partway.
    this.target = null;

    // Only views that filled an activity field are listed; the six handler-only views have no
    // field to null.
    target.sendToTv = null;
    target.sendToLayout = null;
    target.carryLocationTv = null;
    target.carryLoactionLayout = null;
    target.fastContentTv = null;
    target.fastSendContentTv1 = null;
    target.fastSendContentTv2 = null;
    target.fastSendContentTv3 = null;
    target.fastSendContentLayout = null;
    target.sendMessageEdit = null;
    target.emjoyImg = null;
    target.locationTv = null;
    target.locationCheckImg = null;
    target.receiveAddressEdit = null;
    target.snedMessageBtn = null;
    target.lastInputContentTv = null;
    target.emojiLayout = null;
    target.dotLayout = null;
    target.emojiExpressionVp = null;
    target.checkImg = null;
    target.checkNameTv = null;
    target.checkTitleTv = null;
    target.checkDetailsTv = null;
    target.messageRecyclerView = null;
    target.newsUnreadTv = null;

    // Every stored view is detached and then forgotten; without removing the listener, a later
    // click would still call onClick on the activity.
    viewSendToTv.setOnClickListener(null);
    viewSendToTv = null;
    viewCarryLocationTv.setOnClickListener(null);
    viewCarryLocationTv = null;
    viewFastContentTv.setOnClickListener(null);
    viewFastContentTv = null;
    viewFastSendContentTv1.setOnClickListener(null);
    viewFastSendContentTv1 = null;
    viewFastSendContentTv2.setOnClickListener(null);
    viewFastSendContentTv2 = null;
    viewFastSendContentTv3.setOnClickListener(null);
    viewFastSendContentTv3 = null;
    viewEmjoyImg.setOnClickListener(null);
    viewEmjoyImg = null;
    viewLocationTv.setOnClickListener(null);
    viewLocationTv = null;
    viewLocationCheckImg.setOnClickListener(null);
    viewLocationCheckImg = null;
    viewSnedMessageBtn.setOnClickListener(null);
    viewSnedMessageBtn = null;
    // These six views can be detached only through the references kept here, because the activity
    // holds no field for them.
    viewChooseContactImg.setOnClickListener(null);
    viewChooseContactImg = null;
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
