/*
 * Wires the activity's mWebview field to the view with id webview and clears it again on unbind.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class PrizeGivingExplainActivity_ViewBinding implements Unbinder {
  private PrizeGivingExplainActivity target;

  @UiThread
  public PrizeGivingExplainActivity_ViewBinding(PrizeGivingExplainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrizeGivingExplainActivity_ViewBinding(PrizeGivingExplainActivity target, View source) {
    this.target = target;

    // Throws instead of returning null if the id is absent or the view is not a WebView, so a
    // layout without it fails at bind time.
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrizeGivingExplainActivity target = this.target;
    // Unbinding twice throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
  }
}
