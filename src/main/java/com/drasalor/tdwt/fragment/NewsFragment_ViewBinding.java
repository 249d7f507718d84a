/*
 * Connects NewsFragment's six annotated view fields to views in its inflated layout and sends
 * clicks on the cancel button to onViewClicked(). The constructor looks up each view by id and
 * throws if one is missing or has the wrong type. unbind() nulls those fields and removes the
 * button's listener, and may be called only once.
 */
package com.drasalor.tdwt.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment target;

  /**
   * Held only so unbind() can detach the listener set on the cancel button.
   */
  private View getOfflineCancleBtnView;

  @UiThread
  public NewsFragment_ViewBinding(final NewsFragment target, View source) {
    this.target = target;

    View view;
    target.newsRecyclerview = Utils.findRequiredViewAsType(source, R.id.news_recyclerview, "field 'newsRecyclerview'", RecyclerView.class);
    target.swipeReFreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_re_fresh_layout, "field 'swipeReFreshLayout'", SwipeRefreshLayout.class);
    target.getOfflinRefreshLayout = Utils.findRequiredViewAsType(source, R.id.get_offline_refresh_layout, "field 'getOfflinRefreshLayout'", RelativeLayout.class);
    target.getOfflineNewsTv = Utils.findRequiredViewAsType(source, R.id.get_offline_time_tv, "field 'getOfflineNewsTv'", TextView.class);
    target.getOfflineRefreshTv = Utils.findRequiredViewAsType(source, R.id.get_offline_refresh_tv, "field 'getOfflineRefreshTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.get_offline_cancle_btn, "field 'getOfflineCancleBtn' and method 'onViewClicked'");
    target.getOfflineCancleBtn = Utils.castView(view, R.id.get_offline_cancle_btn, "field 'getOfflineCancleBtn'", Button.class);
    getOfflineCancleBtnView = view;
    // Calls the no-argument onViewClicked, so the clicked view is not passed on; the debouncing
    // base class drops a click that follows right after another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsFragment target = this.target;
    // this.target is cleared right after, so a second unbind() throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newsRecyclerview = null;
    target.swipeReFreshLayout = null;
    target.getOfflinRefreshLayout = null;
    target.getOfflineNewsTv = null;
    target.getOfflineRefreshTv = null;
    target.getOfflineCancleBtn = null;

    // Removing the listener drops the button's reference to it, and through it to the captured
    // fragment.
    getOfflineCancleBtnView.setOnClickListener(null);
    getOfflineCancleBtnView = null;
  }
}
