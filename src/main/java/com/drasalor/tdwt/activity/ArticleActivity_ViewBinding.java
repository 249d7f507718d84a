/*
 * Assigns the title text view and the WebView of an ArticleActivity to its fields, and unbind
 * nulls them again; no click listeners are set.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class ArticleActivity_ViewBinding implements Unbinder {
  private ArticleActivity target;

  @UiThread
  public ArticleActivity_ViewBinding(ArticleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArticleActivity_ViewBinding(ArticleActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is of another class.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleActivity target = this.target;
    // Unbinding a second time throws, since target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.webView = null;
  }
}
