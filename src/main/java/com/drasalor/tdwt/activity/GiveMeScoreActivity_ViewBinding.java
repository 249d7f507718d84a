/*
 * Binds GiveMeScoreActivity's views from a root view into its fields and sends clicks on the score
 * button and the reward layout to the activity's onClick. Unbind reverses this once, nulling each
 * field and removing both listeners. The target reference is set at construction and cleared by
 * the first unbind.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class GiveMeScoreActivity_ViewBinding implements Unbinder {
  private GiveMeScoreActivity target;

  /**
   * Kept so unbind can remove the listener after the activity's field is cleared.
   */
  private View scoreBtnView;

  private View rewardLaytoutView;

  @UiThread
  public GiveMeScoreActivity_ViewBinding(GiveMeScoreActivity target) {
    // Uses the window's decor view as the search root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GiveMeScoreActivity_ViewBinding(final GiveMeScoreActivity target, View source) {
    this.target = target;

    View view;
    // Required lookup; the message names both the field and the onClick method it serves.
    view = Utils.findRequiredView(source, R.id.score_btn, "field 'scoreBtn' and method 'onClick'");
    target.scoreBtn = Utils.castView(view, R.id.score_btn, "field 'scoreBtn'", Button.class);
    scoreBtnView = view;
    // Debouncing drops rapid repeat taps, so one burst leads to one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rule1Tv = Utils.findRequiredViewAsType(source, R.id.rule1_tv, "field 'rule1Tv'", TextView.class);
    target.rule2Tv = Utils.findRequiredViewAsType(source, R.id.rule2_tv, "field 'rule2Tv'", TextView.class);
    target.rule3Tv = Utils.findRequiredViewAsType(source, R.id.rule3_tv, "field 'rule3Tv'", TextView.class);
    target.rule4Tv = Utils.findRequiredViewAsType(source, R.id.rule4_tv, "field 'rule4Tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.reward_laytout, "field 'rewardLaytout' and method 'onClick'");
    target.rewardLaytout = Utils.castView(view, R.id.reward_laytout, "field 'rewardLaytout'", RelativeLayout.class);
    rewardLaytoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rewardImg = Utils.findRequiredViewAsType(source, R.id.reward_img, "field 'rewardImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiveMeScoreActivity target = this.target;
    // Unbind works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scoreBtn = null;
    target.rule1Tv = null;
    target.rule2Tv = null;
    target.rule3Tv = null;
    target.rule4Tv = null;
    target.rewardLaytout = null;
    target.rewardImg = null;

    // Removing the listeners drops their hold on the activity they captured.
    scoreBtnView.setOnClickListener(null);
    scoreBtnView = null;
    rewardLaytoutView.setOnClickListener(null);
    rewardLaytoutView = null;
  }
}
