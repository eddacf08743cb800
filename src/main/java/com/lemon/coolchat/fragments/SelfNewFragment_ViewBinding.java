/*
 * Binds SelfNewFragment's views with ButterKnife helpers: the constructor looks up each required
 * view by id, casts it into the target's field, and sends clicks on the portrait, service and edit
 * views to target.onClick through debounced listeners. unbind reverses this by nulling the
 * target's view fields and clearing the three click listeners; calling it a second time throws
 * IllegalStateException.
 */
package com.lemon.coolchat.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.lemon.coolchat.R;
import com.lemon.coolchat.view.SwipyRefreshLayout;

public class SelfNewFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; null marks the bindings as already cleared.
   */
  private SelfNewFragment target;

  /**
   * The three clickable views are kept so unbind can remove their listeners.
   */
  private View viewAvatarImg;

  private View viewServiceImg;

  private View viewEditImg;

  public SelfNewFragment_ViewBinding(final SelfNewFragment target, View source) {
    this.target = target;

    View view;
    // If the id is not found, the description string names the field and method in the error that
    // is thrown.
    view = Utils.findRequiredView(source, R.id.img_portrait, "field 'avatarImg' and method 'onClick'");
    target.avatarImg = Utils.castView(view, R.id.img_portrait, "field 'avatarImg'", ImageView.class);
    viewAvatarImg = view;
    // The debounced listener drops rapid repeat taps. All three clickable views call the same
    // onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // findRequiredViewAsType combines the lookup and the cast for views that need no click
    // listener.
    target.memeTv = Utils.findRequiredViewAsType(source, R.id.member_tv, "field 'memeTv'", TextView.class);
    target.memeIDTv = Utils.findRequiredViewAsType(source, R.id.member_id_tv, "field 'memeIDTv'", TextView.class);
    target.fragmentviewPager = Utils.findRequiredViewAsType(source, R.id.vipCenter, "field 'fragmentviewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.img_service, "field 'serviceImg' and method 'onClick'");
    target.serviceImg = Utils.castView(view, R.id.img_service, "field 'serviceImg'", ImageView.class);
    viewServiceImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'editImg' and method 'onClick'");
    target.editImg = Utils.castView(view, R.id.btn_edit, "field 'editImg'", ImageView.class);
    viewEditImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.viewpagerLayout = Utils.findRequiredViewAsType(source, R.id.ll_showContent, "field 'viewpagerLayout'", LinearLayout.class);
    target.whoLayout = Utils.findRequiredViewAsType(source, R.id.tv_who, "field 'whoLayout'", FrameLayout.class);
    target.imagebg = Utils.findRequiredViewAsType(source, R.id.imagebg, "field 'imagebg'", ImageView.class);
    target.img_level = Utils.findRequiredViewAsType(source, R.id.img_level, "field 'img_level'", ImageView.class);
    target.swipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipy_refresh_layout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
    target.ly_top_button = Utils.findRequiredViewAsType(source, R.id.ly_top_button, "field 'ly_top_button'", RelativeLayout.class);
    target.img_package = Utils.findRequiredViewAsType(source, R.id.img_package, "field 'img_package'", ImageView.class);
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.tableLayout, "field 'tableLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    SelfNewFragment target = this.target;
    // Guards against a second unbind, since the target has already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarImg = null;
    target.memeTv = null;
    target.memeIDTv = null;
    target.fragmentviewPager = null;
    target.serviceImg = null;
    target.editImg = null;
    target.viewpagerLayout = null;
    target.whoLayout = null;
    target.imagebg = null;
    target.img_level = null;
    target.swipyRefreshLayout = null;
    target.ly_top_button = null;
    target.img_package = null;
    target.tableLayout = null;

    // Removing the listeners drops the views' references to the fragment through target.onClick.
    viewAvatarImg.setOnClickListener(null);
    viewAvatarImg = null;
    viewServiceImg.setOnClickListener(null);
    viewServiceImg = null;
    viewEditImg.setOnClickListener(null);
    viewEditImg = null;
  }
}
