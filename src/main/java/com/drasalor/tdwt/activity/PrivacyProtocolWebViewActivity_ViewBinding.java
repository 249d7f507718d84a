/*
 * Finds the view with id webview, stores it in the activity's mWebview field, and nulls that field
 * again on unbind.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class PrivacyProtocolWebViewActivity_ViewBinding implements Unbinder {
  private PrivacyProtocolWebViewActivity target;

  @UiThread
  public PrivacyProtocolWebViewActivity_ViewBinding(PrivacyProtocolWebViewActivity target) {
    // Searches from the window's decor view, so the whole window hierarchy is scanned for the id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrivacyProtocolWebViewActivity_ViewBinding(PrivacyProtocolWebViewActivity target,
      View source) {
    this.target = target;

    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivacyProtocolWebViewActivity target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
  }
}
