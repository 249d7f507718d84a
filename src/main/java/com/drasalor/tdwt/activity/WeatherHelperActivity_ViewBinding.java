/*
 * Connects WeatherHelperActivity's list field and three query buttons to views in its layout. The
 * constructor looks up each view by id through findRequiredView, which fails when one is missing.
 * It routes each button's debounced click to target.onClick, which switches on the view id. unbind
 * reverses this once, clearing the field and the listeners; a second call throws.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class WeatherHelperActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private WeatherHelperActivity target;

  /**
   * The button views are kept so unbind can remove their listeners.
   */
  private View getNowWeatherView;

  private View nextThreeDaysWeatherView;

  private View disasterWarningView;

  @UiThread
  public WeatherHelperActivity_ViewBinding(WeatherHelperActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeatherHelperActivity_ViewBinding(final WeatherHelperActivity target, View source) {
    this.target = target;

    target.weatherListview = Utils.findRequiredViewAsType(source, R.id.weather_listview, "field 'weatherListview'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.get_now_weather_tv, "method 'onClick'");
    getNowWeatherView = view;
    // DebouncingOnClickListener passes clicks on to doClick, and the activity then applies its own
    // 300 ms check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.get_next_three_days_weather_tv, "method 'onClick'");
    nextThreeDaysWeatherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.disaster_early_warning_tv, "method 'onClick'");
    disasterWarningView = view;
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
    WeatherHelperActivity target = this.target;
    // A second call finds target null and throws instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.weatherListview = null;

    getNowWeatherView.setOnClickListener(null);
    getNowWeatherView = null;
    nextThreeDaysWeatherView.setOnClickListener(null);
    nextThreeDaysWeatherView = null;
    disasterWarningView.setOnClickListener(null);
    disasterWarningView = null;
  }
}
