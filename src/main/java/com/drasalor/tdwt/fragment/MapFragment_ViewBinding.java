/*
 * Binds MapFragment's WebView field to the layout view with that id and clears it on unbind; a
 * second unbind throws because target is already null.
 */
package com.drasalor.tdwt.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  @UiThread
  public MapFragment_ViewBinding(MapFragment mapFragment, View view) {
    this.target = mapFragment;
    // Throws if the layout lacks this id or the view is not a WebView.
    mapFragment.mWebview = Utils.findRequiredViewAsType(view, R.id.webview, "field 'mWebview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapFragment mapFragment = this.target;
    if (mapFragment != null) {
      this.target = null;
      mapFragment.mWebview = null;
      return;
    }
    throw new IllegalStateException("Bindings already cleared.");
  }
}
