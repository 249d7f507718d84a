/*
 * Connects MineFragment's annotated fields to views in its inflated layout, and sends clicks on
 * seven of those views to the fragment's single onClick(View). The constructor looks up each view
 * by id in source, casts it to the declared type and stores it in the fragment. It also keeps the
 * clickable views in its own fields. unbind() undoes this exactly once: it clears the fragment's
 * fields and detaches every click listener, and a second call throws.
 */
package com.drasalor.tdwt.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind uses null here to detect a repeated call.
   */
  private MineFragment target;

  /**
   * Kept only so unbind() can remove the click listener set on this view; the other six view
   * fields serve the same purpose.
   */
  private View shareLayoutView;
  private View trailLayoutView;
  private View safeLayoutView;
  private View locationUploadLayoutView;
  private View sosSettingLayoutView;
  private View aboutUsLayoutView;
  private View mineLogoutBtnView;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, when the id is absent from source or the
    // view has another type. A layout mismatch therefore fails at bind time rather than as a later
    // NullPointerException.
    target.mineHeadImg = Utils.findRequiredViewAsType(source, R.id.mine_head_img, "field 'mineHeadImg'", CircleImageView.class);
    target.mineNicknameTv = Utils.findRequiredViewAsType(source, R.id.mine_nickname_tv, "field 'mineNicknameTv'", TextView.class);
    // The view is fetched untyped first so the same instance can be cast for the field and also
    // given the click listener. The description string names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.share_layout, "field 'shareLayout' and method 'onClick'");
    target.shareLayout = Utils.castView(view, R.id.share_layout, "field 'shareLayout'", RelativeLayout.class);
    shareLayoutView = view;
    // All seven listeners forward to the same target.onClick and pass the clicked view, so the
    // fragment tells them apart by id. The debouncing base class drops a click that arrives right
    // after another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.trail_layout, "field 'trailLayout' and method 'onClick'");
    target.trailLayout = Utils.castView(view, R.id.trail_layout, "field 'trailLayout'", RelativeLayout.class);
    trailLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.safe_layout, "field 'safeLayout' and method 'onClick'");
    target.safeLayout = Utils.castView(view, R.id.safe_layout, "field 'safeLayout'", RelativeLayout.class);
    safeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.location_upload_layout, "field 'locationUploadLayout' and method 'onClick'");
    target.locationUploadLayout = Utils.castView(view, R.id.location_upload_layout, "field 'locationUploadLayout'", RelativeLayout.class);
    locationUploadLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sos_setting_layout, "field 'sosSettingLayout' and method 'onClick'");
    target.sosSettingLayout = Utils.castView(view, R.id.sos_setting_layout, "field 'sosSettingLayout'", RelativeLayout.class);
    sosSettingLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_us_layout, "field 'aboutUsLayout' and method 'onClick'");
    target.aboutUsLayout = Utils.castView(view, R.id.about_us_layout, "field 'aboutUsLayout'", RelativeLayout.class);
    aboutUsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_logout_btn, "field 'mineLogoutBtn' and method 'onClick'");
    target.mineLogoutBtn = Utils.castView(view, R.id.mine_logout_btn, "field 'mineLogoutBtn'", Button.class);
    mineLogoutBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Display-only, like the two views bound at the top: no listener is attached, so unbind only
    // needs to null it.
    target.contactHeadTv = Utils.findRequiredViewAsType(source, R.id.contact_head_tv, "field 'contactHeadTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // this.target is cleared on the next line, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these drops the fragment's references to views of a layout that is being torn down.
    target.mineHeadImg = null;
    target.mineNicknameTv = null;
    target.shareLayout = null;
    target.trailLayout = null;
    target.safeLayout = null;
    target.locationUploadLayout = null;
    target.sosSettingLayout = null;
    target.aboutUsLayout = null;
    target.mineLogoutBtn = null;
    target.contactHeadTv = null;

    // The anonymous listener holds the final target parameter, so removing it stops the view from
    // keeping the fragment reachable.
    shareLayoutView.setOnClickListener(null);
    shareLayoutView = null;
    trailLayoutView.setOnClickListener(null);
    trailLayoutView = null;
    safeLayoutView.setOnClickListener(null);
    safeLayoutView = null;
    locationUploadLayoutView.setOnClickListener(null);
    locationUploadLayoutView = null;
    sosSettingLayoutView.setOnClickListener(null);
    sosSettingLayoutView = null;
    aboutUsLayoutView.setOnClickListener(null);
    aboutUsLayoutView = null;
    mineLogoutBtnView.setOnClickListener(null);
    mineLogoutBtnView = null;
  }
}
