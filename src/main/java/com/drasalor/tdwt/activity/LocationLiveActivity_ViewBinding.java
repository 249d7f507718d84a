/*
 * Finds the WebView with id webview in the activity's view tree and stores it in the activity's
 * mWebview field. unbind clears that field again.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class LocationLiveActivity_ViewBinding implements Unbinder {
  private LocationLiveActivity target;

  @UiThread
  public LocationLiveActivity_ViewBinding(LocationLiveActivity target) {
    // With no explicit root, the window's decor view is searched, so the activity's content must
    // already contain the webview id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocationLiveActivity_ViewBinding(LocationLiveActivity target, View source) {
    this.target = target;

    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationLiveActivity target = this.target;
    // A second unbind call throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
  }
}
