/*
 * Binds the views of an SOS message screen to fields of the activity and sends clicks on
 * twenty-two of them to the activity's single onClick method. The constructor looks up each view
 * by resource id under a root view, casts it to the field's type and stores it on the target.
 * Clickable views are also kept in private fields here, so unbind can later remove their
 * listeners. unbind reverses all of this and can succeed only once per binding; a second call
 * throws.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class SendSOSMessageActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to mark that the bindings were
   * already cleared.
   */
  private SendSOSMessageActivity target;

  /**
   * These view fields keep their own references to the clickable views because unbind nulls the
   * activity's fields before it removes the listeners.
   */
  private View connectBoxLayoutView;

  private View chooseContactImgView;

  private View situationTv1View;

  private View situationTv2View;

  private View situationTv3View;

  private View situationTv4View;

  private View situationTv5View;

  private View situationTv6View;

  private View situationTv7View;

  private View situationTv8View;

  private View situationTv9View;

  private View situationTv10View;

  private View situationTv11View;

  private View situationTv12View;

  private View bodyStateTv1View;

  private View bodyStateTv2View;

  private View bodyStateTv3View;

  private View bodyStateTv4View;

  private View bodyStateTv5View;

  private View cutImgView;

  private View addImgView;

  private View sendBtnView;

  /**
   * Must run on the UI thread, like the two-argument constructor it delegates to.
   */
  @UiThread
  public SendSOSMessageActivity_ViewBinding(SendSOSMessageActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set;
    // otherwise every required lookup below fails with an IllegalStateException.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendSOSMessageActivity_ViewBinding(final SendSOSMessageActivity target,
      View source) {
    // Each anonymous listener below captures the final target parameter, not this field, so
    // clearing this field in unbind does not stop the listeners from calling the activity.
    this.target = target;

    // Reused as a scratch variable for each view that needs both a field and a click listener.
    View view;
    // findRequiredViewAsType throws if the id is absent under source or if the view is not the
    // given class, and the description string names the field in that error message.
    target.newsUnreadTv = Utils.findRequiredViewAsType(source, R.id.news_unread_tv, "field 'newsUnreadTv'", TextView.class);
    target.connectBoxImg = Utils.findRequiredViewAsType(source, R.id.connect_box_img, "field 'connectBoxImg'", ImageView.class);
    target.connectBoxTv = Utils.findRequiredViewAsType(source, R.id.connect_box_tv, "field 'connectBoxTv'", TextView.class);
    target.signalIcon = Utils.findRequiredViewAsType(source, R.id.signal_icon, "field 'signalIcon'", ImageView.class);
    target.signalLayout = Utils.findRequiredViewAsType(source, R.id.signal_layout, "field 'signalLayout'", RelativeLayout.class);
    // The lookup is split into a find step and a cast step because the uncast view also needs a
    // listener; the description names both the field and onClick, so a missing view is reported
    // against both.
    view = Utils.findRequiredView(source, R.id.connect_box_layout, "field 'connectBoxLayout' and method 'onClick'");
    // castView throws if the found view is not a LinearLayout or one of its subclasses.
    target.connectBoxLayout = Utils.castView(view, R.id.connect_box_layout, "field 'connectBoxLayout'", LinearLayout.class);
    // Kept so unbind can detach the listener even after the activity's own field has been nulled.
    connectBoxLayoutView = view;
    // ButterKnife's debouncing listener shares one enabled flag across all its instances, so a
    // double tap, or quick taps on two bound views, produce only one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All twenty-two clickable views go to the same method, so the activity must tell them
        // apart, for example by the id of v.
        target.onClick(v);
      }
    });
    // Bound without a listener, so taps on the contact field itself never reach onClick.
    target.contactEdit = Utils.findRequiredViewAsType(source, R.id.contact_edit, "field 'contactEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.choose_contact_img, "field 'chooseContactImg' and method 'onClick'");
    target.chooseContactImg = Utils.castView(view, R.id.choose_contact_img, "field 'chooseContactImg'", ImageView.class);
    chooseContactImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The twelve situation views all follow this pattern: find, cast to TextView, keep the view,
    // attach a listener. A mismatch in any of them fails the whole constructor.
    view = Utils.findRequiredView(source, R.id.situation_tv1, "field 'situationTv1' and method 'onClick'");
    target.situationTv1 = Utils.castView(view, R.id.situation_tv1, "field 'situationTv1'", TextView.class);
    situationTv1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.situation_tv2, "field 'situationTv2' and method 'onClick'");
    target.situationTv2 = Utils.castView(view, R.id.situation_tv2, "field 'situationTv2'", TextView.class);
    situationTv2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.situation_tv3, "field 'situationTv3' and method 'onClick'");
    target.situationTv3 = Utils.castView(view, R.id.situation_tv3, "field 'situationTv3'", TextView.class);
    situationTv3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.situation_tv4, "field 'situationTv4' and method 'onClick'");
    target.situationTv4 = Utils.castView(view, R.id.situation_tv4, "field 'situationTv4'", TextView.class);
    situationTv4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.situation_tv5, "field 'situationTv5' and method 'onClick'");
    target.situationTv5 = Utils.castView(view, R.id.situation_tv5, "field 'situationTv5'", TextView.class);
    situationTv5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.situation_tv6, "field 'situationTv6' and method 'onClick'");
    target.situationTv6 = Utils.castView(view, R.id.situation_tv6, "field 'situationTv6'", TextView.class);
    situationTv6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.situation_tv7, "field 'situationTv7' and method 'onClick'");
    target.situationTv7 = Utils.castView(view, R.id.situation_tv7, "field 'situationTv7'", TextView.class);
    situationTv7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.situation_tv8, "field 'situationTv8' and method 'onClick'");
    target.situationTv8 = Utils.castView(view, R.id.situation_tv8, "field 'situationTv8'", TextView.class);
    situationTv8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.situation_tv9, "field 'situationTv9' and method 'onClick'");
    target.situationTv9 = Utils.castView(view, R.id.situation_tv9, "field 'situationTv9'", TextView.class);
    situationTv9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.situation_tv10, "field 'situationTv10' and method 'onClick'");
    target.situationTv10 = Utils.castView(view, R.id.situation_tv10, "field 'situationTv10'", TextView.class);
    situationTv10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.situation_tv11, "field 'situationTv11' and method 'onClick'");
    target.situationTv11 = Utils.castView(view, R.id.situation_tv11, "field 'situationTv11'", TextView.class);
    situationTv11View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.situation_tv12, "field 'situationTv12' and method 'onClick'");
    target.situationTv12 = Utils.castView(view, R.id.situation_tv12, "field 'situationTv12'", TextView.class);
    situationTv12View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The five body-state views follow the same pattern as the situation views, and each also ends
    // up in onClick.
    view = Utils.findRequiredView(source, R.id.body_state_tv1, "field 'bodyStateTv1' and method 'onClick'");
    target.bodyStateTv1 = Utils.castView(view, R.id.body_state_tv1, "field 'bodyStateTv1'", TextView.class);
    bodyStateTv1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.body_state_tv2, "field 'bodyStateTv2' and method 'onClick'");
    target.bodyStateTv2 = Utils.castView(view, R.id.body_state_tv2, "field 'bodyStateTv2'", TextView.class);
    bodyStateTv2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.body_state_tv3, "field 'bodyStateTv3' and method 'onClick'");
    target.bodyStateTv3 = Utils.castView(view, R.id.body_state_tv3, "field 'bodyStateTv3'", TextView.class);
    bodyStateTv3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.body_state_tv4, "field 'bodyStateTv4' and method 'onClick'");
    target.bodyStateTv4 = Utils.castView(view, R.id.body_state_tv4, "field 'bodyStateTv4'", TextView.class);
    bodyStateTv4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.body_state_tv5, "field 'bodyStateTv5' and method 'onClick'");
    target.bodyStateTv5 = Utils.castView(view, R.id.body_state_tv5, "field 'bodyStateTv5'", TextView.class);
    bodyStateTv5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // cutImg and addImg are both clickable ImageViews; the layout element for each must be an
    // ImageView or a subclass, or castView throws.
    view = Utils.findRequiredView(source, R.id.cut_img, "field 'cutImg' and method 'onClick'");
    target.cutImg = Utils.castView(view, R.id.cut_img, "field 'cutImg'", ImageView.class);
    cutImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound only as a field; this text view has no click handling.
    target.peopleNumTv = Utils.findRequiredViewAsType(source, R.id.people_num_tv, "field 'peopleNumTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_img, "field 'addImg' and method 'onClick'");
    target.addImg = Utils.castView(view, R.id.add_img, "field 'addImg'", ImageView.class);
    addImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound only as a field, like peopleNumTv.
    target.locationTv = Utils.findRequiredViewAsType(source, R.id.location_tv, "field 'locationTv'", TextView.class);
    // The send control is cast to TextView, so any TextView subclass in the layout, such as a
    // Button, is accepted.
    view = Utils.findRequiredView(source, R.id.send_btn, "field 'sendBtn' and method 'onClick'");
    target.sendBtn = Utils.castView(view, R.id.send_btn, "field 'sendBtn'", TextView.class);
    sendBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Any subclass that overrides unbind must call this version, because only this version clears
   * the fields and listeners bound here.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local and then nulled before any clearing starts, so a repeated
    // call finds null and throws instead of running twice.
    SendSOSMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all thirty view fields on the activity so it no longer holds the views; any access to
    // these fields in the activity after unbind sees null.
    target.newsUnreadTv = null;
    target.connectBoxImg = null;
    target.connectBoxTv = null;
    target.signalIcon = null;
    target.signalLayout = null;
    target.connectBoxLayout = null;
    target.contactEdit = null;
    target.chooseContactImg = null;
    target.situationTv1 = null;
    target.situationTv2 = null;
    target.situationTv3 = null;
    target.situationTv4 = null;
    target.situationTv5 = null;
    target.situationTv6 = null;
    target.situationTv7 = null;
    target.situationTv8 = null;
    target.situationTv9 = null;
    target.situationTv10 = null;
    target.situationTv11 = null;
    target.situationTv12 = null;
    target.bodyStateTv1 = null;
    target.bodyStateTv2 = null;
    target.bodyStateTv3 = null;
    target.bodyStateTv4 = null;
    target.bodyStateTv5 = null;
    target.cutImg = null;
    target.peopleNumTv = null;
    target.addImg = null;
    target.locationTv = null;
    target.sendBtn = null;

    // Each listener is removed before its view reference is dropped, because the anonymous
    // listener holds the activity through its captured target, and a view that outlives the
    // activity would otherwise keep it reachable.
    connectBoxLayoutView.setOnClickListener(null);
    connectBoxLayoutView = null;
    chooseContactImgView.setOnClickListener(null);
    chooseContactImgView = null;
    // The situation, body-state, cut, add and send views are cleared in the same two steps; each
    // stored view was set in the constructor, so none is null here on the first call.
    situationTv1View.setOnClickListener(null);
    situationTv1View = null;
    situationTv2View.setOnClickListener(null);
    situationTv2View = null;
    situationTv3View.setOnClickListener(null);
    situationTv3View = null;
    situationTv4View.setOnClickListener(null);
    situationTv4View = null;
    situationTv5View.setOnClickListener(null);
    situationTv5View = null;
    situationTv6View.setOnClickListener(null);
    situationTv6View = null;
    situationTv7View.setOnClickListener(null);
    situationTv7View = null;
    situationTv8View.setOnClickListener(null);
    situationTv8View = null;
    situationTv9View.setOnClickListener(null);
    situationTv9View = null;
    situationTv10View.setOnClickListener(null);
    situationTv10View = null;
    situationTv11View.setOnClickListener(null);
    situationTv11View = null;
    situationTv12View.setOnClickListener(null);
    situationTv12View = null;
    bodyStateTv1View.setOnClickListener(null);
    bodyStateTv1View = null;
    bodyStateTv2View.setOnClickListener(null);
    bodyStateTv2View = null;
    bodyStateTv3View.setOnClickListener(null);
    bodyStateTv3View = null;
    bodyStateTv4View.setOnClickListener(null);
    bodyStateTv4View = null;
    bodyStateTv5View.setOnClickListener(null);
    bodyStateTv5View = null;
    cutImgView.setOnClickListener(null);
    cutImgView = null;
    addImgView.setOnClickListener(null);
    addImgView = null;
    // sendBtnView is the last stored view, and once it is cleared this binding holds no references
    // to the activity or its views.
    sendBtnView.setOnClickListener(null);
    sendBtnView = null;
  }
}
