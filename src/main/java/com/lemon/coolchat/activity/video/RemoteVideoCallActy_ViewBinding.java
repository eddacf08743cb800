/*
 * ButterKnife binding for the incoming-call screen. The constructor looks up six required views
 * into the activity's fields and routes the accept and reject buttons to target.onClick. unbind
 * clears the fields and both listeners and can run only once.
 */
package com.lemon.coolchat.activity.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class RemoteVideoCallActy_ViewBinding implements Unbinder {
  private RemoteVideoCallActy target;

  private View acceptView;

  private View rejectView;

  /**
   * Each required lookup fails with an exception when its id is missing from the source view, so
   * the layout must contain all eight ids.
   */
  public RemoteVideoCallActy_ViewBinding(final RemoteVideoCallActy target, View source) {
    this.target = target;

    View view;
    target.avatarImg = Utils.findRequiredViewAsType(source, R.id.avatar_img, "field 'avatarImg'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.avatarimgBg = Utils.findRequiredViewAsType(source, R.id.avatarimg_bg, "field 'avatarimgBg'", ImageView.class);
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.priceTv, "field 'priceTv'", TextView.class);
    target.ly_diamond = Utils.findRequiredViewAsType(source, R.id.ly_diamond, "field 'ly_diamond'", LinearLayout.class);
    target.img_level = Utils.findRequiredViewAsType(source, R.id.img_level, "field 'img_level'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.accept_img, "method 'onClick'");
    acceptView = view;
    // Each button gets its own debouncing listener, which drops rapid repeat clicks before they
    // reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.reject_img, "method 'onClick'");
    rejectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RemoteVideoCallActy target = this.target;
    // Nulling target makes a second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarImg = null;
    target.nameTv = null;
    target.avatarimgBg = null;
    target.priceTv = null;
    target.ly_diamond = null;
    target.img_level = null;

    // The listeners are removed so the detached views no longer reference the activity through the
    // click closures.
    acceptView.setOnClickListener(null);
    acceptView = null;
    rejectView.setOnClickListener(null);
    rejectView = null;
  }
}
