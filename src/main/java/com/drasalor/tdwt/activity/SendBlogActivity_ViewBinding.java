/*
 * Binds SendBlogActivity's twenty view fields and routes clicks on ten of them to target.onClick.
 * Each clickable view is found with findRequiredView, cast to its field type with castView, kept
 * in a private view field and given a DebouncingOnClickListener. The other ten are fetched
 * directly with findRequiredViewAsType. unbind clears the target reference, nulls every field,
 * then detaches each stored listener; a second call throws IllegalStateException because target is
 * already null.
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

public class SendBlogActivity_ViewBinding implements Unbinder {
  private SendBlogActivity target;

  /**
   * Each of these ten holds a clickable view so unbind can remove its listener after the
   * activity's own fields have been nulled.
   */
  private View viewEmjoyImg;

  private View viewSnedMessageBtn;

  private View viewCarryLocationTv;

  private View viewFastContentTv;

  private View viewLocationCheckImg;

  private View viewLocationTv;

  private View viewFastSendContentTv1;

  private View viewFastSendContentTv2;

  private View viewFastSendContentTv3;

  private View viewToolbarBlogBtn;

  @UiThread
  public SendBlogActivity_ViewBinding(SendBlogActivity target) {
    // Uses the window's decor view as the search root, so every bound id must exist in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendBlogActivity_ViewBinding(final SendBlogActivity target, View source) {
    this.target = target;

    // Reused for each clickable lookup. The description passed to findRequiredView names both the
    // field and onClick, so the error for a missing id mentions both.
    View view;
    target.blogRecyclerView = Utils.findRequiredViewAsType(source, R.id.blog_recyclerView, "field 'blogRecyclerView'", RecyclerView.class);
    target.sendMessageEdit = Utils.findRequiredViewAsType(source, R.id.send_message_edit, "field 'sendMessageEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.emjoy_img, "field 'emjoyImg' and method 'onClick'");
    // castView throws, naming the field, when the found view is not an ImageView.
    target.emjoyImg = Utils.castView(view, R.id.emjoy_img, "field 'emjoyImg'", ImageView.class);
    viewEmjoyImg = view;
    // ButterKnife's DebouncingOnClickListener suppresses repeated clicks arriving in quick
    // succession before forwarding to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All ten listeners call the same target.onClick, passing the clicked view.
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
    // Bound without a listener, so it has no private view field and no entry in unbind's listener
    // cleanup.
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
    // Layout containers and indicators from here on are fetched without click handling.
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
    target.newsUnreadTv = Utils.findRequiredViewAsType(source, R.id.news_unread_tv, "field 'newsUnreadTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_blog_btn, "field 'toolbarBlogBtn' and method 'onClick'");
    // The view with id toolbar_blog_btn is cast to RelativeLayout; castView throws if the layout
    // gives it another type.
    target.toolbarBlogBtn = Utils.castView(view, R.id.toolbar_blog_btn, "field 'toolbarBlogBtn'", RelativeLayout.class);
    viewToolbarBlogBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // toolbarBlogImg is bound after all listeners are set; it takes no click handler of its own.
    target.toolbarBlogImg = Utils.findRequiredViewAsType(source, R.id.toolbar_blog_img, "field 'toolbarBlogImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendBlogActivity target = this.target;
    // A second unbind stops here, since target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are nulled first, using the local copy of target taken above.
    target.blogRecyclerView = null;
    target.sendMessageEdit = null;
    target.emjoyImg = null;
    target.snedMessageBtn = null;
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
    target.newsUnreadTv = null;
    target.toolbarBlogBtn = null;
    target.toolbarBlogImg = null;

    // Each listener captures the activity as target. Setting the listener to null drops that
    // reference from the view, and the stored view is then released as well.
    viewEmjoyImg.setOnClickListener(null);
    viewEmjoyImg = null;
    viewSnedMessageBtn.setOnClickListener(null);
    viewSnedMessageBtn = null;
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
    viewToolbarBlogBtn.setOnClickListener(null);
    viewToolbarBlogBtn = null;
  }
}
