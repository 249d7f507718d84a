/*
 * Binds HelpActivity's settings button from a root view and routes its clicks to the activity's
 * onClick. unbind clears the field and the listener, and works once.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  private View toSettingTrackBtnView;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    // Searches from the window's decor view, which needs the content view already set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.to_setting_track_btn, "field 'toSettingTrackBtn' and method 'onClick'");
    target.toSettingTrackBtn = Utils.castView(view, R.id.to_setting_track_btn, "field 'toSettingTrackBtn'", Button.class);
    toSettingTrackBtnView = view;
    // Debounced so a rapid double tap calls onClick once.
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
    HelpActivity target = this.target;
    // A null target means unbind already ran; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toSettingTrackBtn = null;

    // The kept view lets the listener be removed after the field is nulled.
    toSettingTrackBtnView.setOnClickListener(null);
    toSettingTrackBtnView = null;
  }
}
