/*
 * Connects a RecommendFriend screen to its layout. The constructor looks up each required view by
 * id under the source view, casts it and stores it in the target's fields, and sends clicks on the
 * share button and the reward layout to target.onClick. The two clickable views are also kept here
 * so unbind can remove their listeners. unbind may run only once, and afterwards the target's view
 * fields are null.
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

public class RecommendFriend_ViewBinding implements Unbinder {
  private RecommendFriend target;

  private View shareNowBtnView;

  private View rewardLaytoutView;

  @UiThread
  public RecommendFriend_ViewBinding(RecommendFriend target) {
    // Uses the window's decor view as the search root, so every id must exist somewhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecommendFriend_ViewBinding(final RecommendFriend target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails instead of returning null when the id is missing, and the message
    // names the field and method for that error.
    view = Utils.findRequiredView(source, R.id.share_now_btn, "field 'shareNowBtn' and method 'onClick'");
    target.shareNowBtn = Utils.castView(view, R.id.share_now_btn, "field 'shareNowBtn'", Button.class);
    // Kept only so unbind can remove this listener later.
    shareNowBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.succesNumber = Utils.findRequiredViewAsType(source, R.id.succes_number, "field 'succesNumber'", TextView.class);
    target.getBeanNumber = Utils.findRequiredViewAsType(source, R.id.get_bean_number, "field 'getBeanNumber'", TextView.class);
    target.flowPathTv3 = Utils.findRequiredViewAsType(source, R.id.flow_path_tv3, "field 'flowPathTv3'", TextView.class);
    target.topImg = Utils.findRequiredViewAsType(source, R.id.top_img, "field 'topImg'", ImageView.class);
    target.bgImg = Utils.findRequiredViewAsType(source, R.id.bg_img, "field 'bgImg'", ImageView.class);
    // The reward layout is cast to RelativeLayout for the field but shares the same onClick as the
    // share button, so the target must tell the two apart by view id.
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
    RecommendFriend target = this.target;
    // A second unbind call throws here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shareNowBtn = null;
    target.succesNumber = null;
    target.getBeanNumber = null;
    target.flowPathTv3 = null;
    target.topImg = null;
    target.bgImg = null;
    target.rewardLaytout = null;
    target.rewardImg = null;

    shareNowBtnView.setOnClickListener(null);
    shareNowBtnView = null;
    rewardLaytoutView.setOnClickListener(null);
    rewardLaytoutView = null;
  }
}
