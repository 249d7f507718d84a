/*
 * Looks up the views of GetOfflineMessagesActivity inside a root view and stores them in the
 * activity's fields. It also routes clicks on the connect box layout and the start button to the
 * activity's onClick. The constructor does all the binding at once. unbind undoes it by nulling
 * each field and detaching both click listeners. The target reference doubles as a state flag: the
 * constructor sets it and the first unbind clears it, so bindings last from construction until
 * exactly one unbind.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class GetOfflineMessagesActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views; null once unbind has run.
   */
  private GetOfflineMessagesActivity target;

  /**
   * Kept apart from the activity field so unbind can still detach the listener after that field is
   * nulled.
   */
  private View connectBoxLayoutView;

  private View startGetofflineBtnView;

  @UiThread
  public GetOfflineMessagesActivity_ViewBinding(GetOfflineMessagesActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetOfflineMessagesActivity_ViewBinding(final GetOfflineMessagesActivity target,
      View source) {
    this.target = target;

    View view;
    target.newsUnreadTv = Utils.findRequiredViewAsType(source, R.id.news_unread_tv, "field 'newsUnreadTv'", TextView.class);
    target.connectBoxImg = Utils.findRequiredViewAsType(source, R.id.connect_box_img, "field 'connectBoxImg'", ImageView.class);
    target.connectBoxTv = Utils.findRequiredViewAsType(source, R.id.connect_box_tv, "field 'connectBoxTv'", TextView.class);
    target.signalIcon = Utils.findRequiredViewAsType(source, R.id.signal_icon, "field 'signalIcon'", ImageView.class);
    target.signalLayout = Utils.findRequiredViewAsType(source, R.id.signal_layout, "field 'signalLayout'", RelativeLayout.class);
    // Fetched as a plain View first so one reference serves the typed field, the listener and the
    // kept copy that unbind uses.
    view = Utils.findRequiredView(source, R.id.connect_box_layout, "field 'connectBoxLayout' and method 'onClick'");
    target.connectBoxLayout = Utils.castView(view, R.id.connect_box_layout, "field 'connectBoxLayout'", LinearLayout.class);
    connectBoxLayoutView = view;
    // The debouncing listener filters rapid repeat taps, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_getoffline_btn, "field 'startGetofflineBtn' and method 'onClick'");
    target.startGetofflineBtn = Utils.castView(view, R.id.start_getoffline_btn, "field 'startGetofflineBtn'", Button.class);
    startGetofflineBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.contactsListView = Utils.findRequiredViewAsType(source, R.id.contacts_list_view, "field 'contactsListView'", RecyclerView.class);
    target.swipeReFreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_re_fresh_layout, "field 'swipeReFreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetOfflineMessagesActivity target = this.target;
    // A second unbind fails here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newsUnreadTv = null;
    target.connectBoxImg = null;
    target.connectBoxTv = null;
    target.signalIcon = null;
    target.signalLayout = null;
    target.connectBoxLayout = null;
    target.startGetofflineBtn = null;
    target.contactsListView = null;
    target.swipeReFreshLayout = null;

    connectBoxLayoutView.setOnClickListener(null);
    connectBoxLayoutView = null;
    startGetofflineBtnView.setOnClickListener(null);
    startGetofflineBtnView = null;
  }
}
