/*
 * Looks up the activity's ten annotated views in the decor view or a given source view, assigns
 * them to its fields, and wires the three clickable ones to the activity's onClick through
 * debouncing listeners. unbind clears those fields and listeners and may run only once, because a
 * second call throws IllegalStateException.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class ReportPeaceMessageActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards marks the binding as cleared.
   */
  private ReportPeaceMessageActivity target;

  /**
   * The three clickable views are kept so that unbind can remove their listeners.
   */
  private View connectBoxLayoutView;

  private View sendMessageBtnView;

  private View chooseContactImgView;

  @UiThread
  public ReportPeaceMessageActivity_ViewBinding(ReportPeaceMessageActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportPeaceMessageActivity_ViewBinding(final ReportPeaceMessageActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the view is missing or of the wrong type, naming the
    // field in the message.
    target.newsUnreadTv = Utils.findRequiredViewAsType(source, R.id.news_unread_tv, "field 'newsUnreadTv'", TextView.class);
    target.connectBoxImg = Utils.findRequiredViewAsType(source, R.id.connect_box_img, "field 'connectBoxImg'", ImageView.class);
    target.connectBoxTv = Utils.findRequiredViewAsType(source, R.id.connect_box_tv, "field 'connectBoxTv'", TextView.class);
    target.signalIcon = Utils.findRequiredViewAsType(source, R.id.signal_icon, "field 'signalIcon'", ImageView.class);
    target.signalLayout = Utils.findRequiredViewAsType(source, R.id.signal_layout, "field 'signalLayout'", RelativeLayout.class);
    // Clickable views are found first, then cast to the field type, and that same instance gets
    // the listener.
    view = Utils.findRequiredView(source, R.id.connect_box_layout, "field 'connectBoxLayout' and method 'onClick'");
    target.connectBoxLayout = Utils.castView(view, R.id.connect_box_layout, "field 'connectBoxLayout'", LinearLayout.class);
    connectBoxLayoutView = view;
    // DebouncingOnClickListener forwards to onClick, where the activity applies its own 300 ms
    // check as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.contactEdit = Utils.findRequiredViewAsType(source, R.id.contact_edit, "field 'contactEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.choose_contact_img, "field 'chooseContactImg' and method 'onClick'");
    target.chooseContactImg = Utils.castView(view, R.id.choose_contact_img, "field 'chooseContactImg'", ImageView.class);
    chooseContactImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.locationTv = Utils.findRequiredViewAsType(source, R.id.location_tv, "field 'locationTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.send_message_btn, "field 'sendMessageBtn' and method 'onClick'");
    target.sendMessageBtn = Utils.castView(view, R.id.send_message_btn, "field 'sendMessageBtn'", TextView.class);
    sendMessageBtnView = view;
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
    ReportPeaceMessageActivity target = this.target;
    // Reading and nulling target first makes a second unbind fail at once instead of touching
    // fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newsUnreadTv = null;
    target.connectBoxImg = null;
    target.connectBoxTv = null;
    target.signalIcon = null;
    target.signalLayout = null;
    target.connectBoxLayout = null;
    target.contactEdit = null;
    target.chooseContactImg = null;
    target.locationTv = null;
    target.sendMessageBtn = null;

    // Removing the listeners drops the reference to the activity that the anonymous listener
    // classes held through the views.
    connectBoxLayoutView.setOnClickListener(null);
    connectBoxLayoutView = null;
    chooseContactImgView.setOnClickListener(null);
    chooseContactImgView = null;
    sendMessageBtnView.setOnClickListener(null);
    sendMessageBtnView = null;
  }
}
