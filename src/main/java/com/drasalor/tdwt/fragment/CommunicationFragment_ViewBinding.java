/*
 * Wires the views of the communication screen's layout into fields of a CommunicationFragment and
 * sends clicks on thirteen of them to the fragment's single onClick(View). The constructor looks
 * up each view by id under source, casts it to the field's type and assigns it to target. For
 * every clickable view it also keeps the raw View in a field of its own, so that unbind can detach
 * the listener later. unbind reverses both steps and may run only once per binding, because the
 * first call nulls target and a second call throws.
 */
package com.drasalor.tdwt.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class CommunicationFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; it stays set until unbind, and null afterwards means the bindings have
   * been cleared.
   */
  private CommunicationFragment target;

  /**
   * Each of these View fields holds one view that got a click listener. They are kept here because
   * unbind needs them after target's fields are nulled, and because the weather helper view has no
   * field on target at all.
   */
  private View connectBoxLayoutView;

  private View sendBdboxMessageLayoutView;

  private View sendSmsMessageLayoutView;

  private View commandCentreLayoutView;

  private View sendSosMessageLayoutView;

  private View sendSafeMessageLayoutView;

  private View sendGetofflineMessageLayoutView;

  private View sendBlogMessageLayoutView;

  private View sendEmailMessageLayoutView;

  private View searchBoxLayoutView;

  private View addFriendImgView;

  private View addFriendTvView;

  private View weatherHelperLayoutView;

  /**
   * Must run on the UI thread, as the annotation marks. A missing required view aborts binding
   * partway, leaving earlier fields set and no listener on later views.
   */
  @UiThread
  public CommunicationFragment_ViewBinding(final CommunicationFragment target, View source) {
    this.target = target;

    // Scratch reference reused for every view that needs both a field and a listener.
    View view;
    // findRequiredViewAsType fails with an exception quoting the description string when the id is
    // absent from source or the view is not of the given class, so a layout change surfaces here
    // at bind time.
    target.connectBoxImg = Utils.findRequiredViewAsType(source, R.id.connect_box_img, "field 'connectBoxImg'", ImageView.class);
    target.connectBoxTv = Utils.findRequiredViewAsType(source, R.id.connect_box_tv, "field 'connectBoxTv'", TextView.class);
    target.signalIcon = Utils.findRequiredViewAsType(source, R.id.signal_icon, "field 'signalIcon'", ImageView.class);
    target.signalLayout = Utils.findRequiredViewAsType(source, R.id.signal_layout, "field 'signalLayout'", RelativeLayout.class);
    // Found as a plain View first and cast separately, since the same object must go both into the
    // typed field on target and into connectBoxLayoutView for the listener.
    view = Utils.findRequiredView(source, R.id.connect_box_layout, "field 'connectBoxLayout' and method 'onClick'");
    target.connectBoxLayout = Utils.castView(view, R.id.connect_box_layout, "field 'connectBoxLayout'", LinearLayout.class);
    connectBoxLayoutView = view;
    // Butter Knife's debouncing listener ignores further clicks until the main thread has handled
    // its next posted task, so a double tap on any of these views reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All thirteen listeners call the same method, so the fragment can only tell the source
        // apart from p0 itself.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_bdbox_message_layout, "field 'sendBdboxMessageLayout' and method 'onClick'");
    target.sendBdboxMessageLayout = Utils.castView(view, R.id.send_bdbox_message_layout, "field 'sendBdboxMessageLayout'", LinearLayout.class);
    sendBdboxMessageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_sms_message_layout, "field 'sendSmsMessageLayout' and method 'onClick'");
    target.sendSmsMessageLayout = Utils.castView(view, R.id.send_sms_message_layout, "field 'sendSmsMessageLayout'", LinearLayout.class);
    sendSmsMessageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.command_centre_layout, "field 'commandCentreLayout' and method 'onClick'");
    target.commandCentreLayout = Utils.castView(view, R.id.command_centre_layout, "field 'commandCentreLayout'", LinearLayout.class);
    commandCentreLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_sos_message_layout, "field 'sendSosMessageLayout' and method 'onClick'");
    target.sendSosMessageLayout = Utils.castView(view, R.id.send_sos_message_layout, "field 'sendSosMessageLayout'", LinearLayout.class);
    sendSosMessageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_safe_message_layout, "field 'sendSafeMessageLayout' and method 'onClick'");
    target.sendSafeMessageLayout = Utils.castView(view, R.id.send_safe_message_layout, "field 'sendSafeMessageLayout'", LinearLayout.class);
    sendSafeMessageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_getoffline_message_layout, "field 'sendGetofflineMessageLayout' and method 'onClick'");
    target.sendGetofflineMessageLayout = Utils.castView(view, R.id.send_getoffline_message_layout, "field 'sendGetofflineMessageLayout'", LinearLayout.class);
    sendGetofflineMessageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_blog_message_layout, "field 'sendBlogMessageLayout' and method 'onClick'");
    target.sendBlogMessageLayout = Utils.castView(view, R.id.send_blog_message_layout, "field 'sendBlogMessageLayout'", LinearLayout.class);
    sendBlogMessageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_email_message_layout, "field 'sendEmailMessageLayout' and method 'onClick'");
    target.sendEmailMessageLayout = Utils.castView(view, R.id.send_email_message_layout, "field 'sendEmailMessageLayout'", LinearLayout.class);
    sendEmailMessageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Text view bound as a field only; it gets no listener, so unbind merely nulls it.
    target.searchContactTv = Utils.findRequiredViewAsType(source, R.id.search_contact_tv, "field 'searchContactTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search_box_layout, "field 'searchBoxLayout' and method 'onClick'");
    target.searchBoxLayout = Utils.castView(view, R.id.search_box_layout, "field 'searchBoxLayout'", RelativeLayout.class);
    searchBoxLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The list and the add-friend container are bound without listeners; in this group, clicks are
    // handled only on addFriendImg and addFriendTv.
    target.contactsListView = Utils.findRequiredViewAsType(source, R.id.contacts_list_view, "field 'contactsListView'", RecyclerView.class);
    target.addFriendLayout = Utils.findRequiredViewAsType(source, R.id.add_friend_layout, "field 'addFriendLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.add_friend_img, "field 'addFriendImg' and method 'onClick'");
    target.addFriendImg = Utils.castView(view, R.id.add_friend_img, "field 'addFriendImg'", ImageView.class);
    addFriendImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_friend_tv, "field 'addFriendTv' and method 'onClick'");
    target.addFriendTv = Utils.castView(view, R.id.add_friend_tv, "field 'addFriendTv'", TextView.class);
    addFriendTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Click-only binding: there is no field on target for this view, so weatherHelperLayoutView is
    // the only reference kept to it.
    view = Utils.findRequiredView(source, R.id.weather_helper_layout, "method 'onClick'");
    weatherHelperLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so this.target can be cleared first; the null check makes a second unbind
    // throw instead of silently doing nothing.
    CommunicationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to the view tree, so the views can be
    // collected while the fragment object outlives them.
    target.connectBoxImg = null;
    target.connectBoxTv = null;
    target.signalIcon = null;
    target.signalLayout = null;
    target.connectBoxLayout = null;
    target.sendBdboxMessageLayout = null;
    target.sendSmsMessageLayout = null;
    target.commandCentreLayout = null;
    target.sendSosMessageLayout = null;
    target.sendSafeMessageLayout = null;
    target.sendGetofflineMessageLayout = null;
    target.sendBlogMessageLayout = null;
    target.sendEmailMessageLayout = null;
    target.searchContactTv = null;
    target.searchBoxLayout = null;
    target.contactsListView = null;
    target.addFriendLayout = null;
    target.addFriendImg = null;
    target.addFriendTv = null;

    // Each anonymous listener captures target, so clearing the listeners removes the path from the
    // views back to the fragment. These fields are non-null here because a completed constructor
    // sets all thirteen.
    connectBoxLayoutView.setOnClickListener(null);
    connectBoxLayoutView = null;
    sendBdboxMessageLayoutView.setOnClickListener(null);
    sendBdboxMessageLayoutView = null;
    sendSmsMessageLayoutView.setOnClickListener(null);
    sendSmsMessageLayoutView = null;
    commandCentreLayoutView.setOnClickListener(null);
    commandCentreLayoutView = null;
    sendSosMessageLayoutView.setOnClickListener(null);
    sendSosMessageLayoutView = null;
    sendSafeMessageLayoutView.setOnClickListener(null);
    sendSafeMessageLayoutView = null;
    sendGetofflineMessageLayoutView.setOnClickListener(null);
    sendGetofflineMessageLayoutView = null;
    sendBlogMessageLayoutView.setOnClickListener(null);
    sendBlogMessageLayoutView = null;
    sendEmailMessageLayoutView.setOnClickListener(null);
    sendEmailMessageLayoutView = null;
    searchBoxLayoutView.setOnClickListener(null);
    searchBoxLayoutView = null;
    addFriendImgView.setOnClickListener(null);
    addFriendImgView = null;
    addFriendTvView.setOnClickListener(null);
    addFriendTvView = null;
    weatherHelperLayoutView.setOnClickListener(null);
    weatherHelperLayoutView = null;
  }
}
