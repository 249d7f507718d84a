/*
 * Binds the four TextViews of SunriseAndSunsetActivity from a root view and clears them again on
 * unbind, which may be called only once per binding.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class SunriseAndSunsetActivity_ViewBinding implements Unbinder {
  private SunriseAndSunsetActivity target;

  @UiThread
  public SunriseAndSunsetActivity_ViewBinding(SunriseAndSunsetActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SunriseAndSunsetActivity_ViewBinding(SunriseAndSunsetActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view is not a TextView.
    target.sunriseTv = Utils.findRequiredViewAsType(source, R.id.sunrise_tv, "field 'sunriseTv'", TextView.class);
    target.sunsetTv = Utils.findRequiredViewAsType(source, R.id.sunset_tv, "field 'sunsetTv'", TextView.class);
    target.latitudeTv = Utils.findRequiredViewAsType(source, R.id.latitude_tv, "field 'latitudeTv'", TextView.class);
    target.longitudeTv = Utils.findRequiredViewAsType(source, R.id.longitude_tv, "field 'longitudeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SunriseAndSunsetActivity target = this.target;
    // A cleared target means unbind already ran, so a second call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sunriseTv = null;
    target.sunsetTv = null;
    target.latitudeTv = null;
    target.longitudeTv = null;
  }
}
