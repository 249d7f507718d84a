/*
 * Binds the single WebView of MapWebViewFragment's layout into its mWebview field and nulls it in
 * unbind, which throws if called a second time.
 */
package com.drasalor.tdwt.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class MapWebViewFragment_ViewBinding implements Unbinder {
  private MapWebViewFragment target;

  @UiThread
  public MapWebViewFragment_ViewBinding(MapWebViewFragment target, View source) {
    this.target = target;

    // Fails with an error naming mWebview if the layout lacks the webview id or that view is not a
    // WebView.
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapWebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
  }
}
