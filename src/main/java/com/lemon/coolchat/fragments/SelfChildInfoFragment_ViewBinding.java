/*
 * Wires the eleven clickable layouts of SelfChildInfoFragment to its linearLayoutClickEvent method
 * and undoes that wiring on unbind. The constructor looks up each id in the source view, keeps the
 * view in a field and attaches a listener that forwards the tapped view. unbind clears the target
 * and every listener. It is meant to be called once after construction, and a second call throws.
 */
package com.lemon.coolchat.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class SelfChildInfoFragment_ViewBinding implements Unbinder {
  /**
   * Checked by unbind to detect a repeated call; the listeners reach the fragment through the
   * constructor's final parameter instead.
   */
  private SelfChildInfoFragment target;

  /**
   * Each view field keeps one bound view so unbind can detach its listener; the fields follow the
   * same order as the bindings in the constructor.
   */
  private View view2131296443;

  private View view2131297076;

  private View view2131296690;

  private View view2131296257;

  private View view2131296666;

  private View view2131296975;

  private View view2131296858;

  private View view2131297232;

  private View view2131296501;

  private View view2131296878;

  private View view2131296742;

  public SelfChildInfoFragment_ViewBinding(final SelfChildInfoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found in source, and the quoted text names the
    // target method in that error.
    view = Utils.findRequiredView(source, R.id.charge_layout, "method 'linearLayoutClickEvent'");
    view2131296443 = view;
    // Butterknife's debouncing listener ignores further clicks until the current one has been
    // handled, so a quick double tap does not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayoutClickEvent(p0);
      }
    });
    // The remaining bindings repeat the same three steps for their own ids. All of them call the
    // same method, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.invite_code_layout, "method 'linearLayoutClickEvent'");
    view2131297076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayoutClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_layout, "method 'linearLayoutClickEvent'");
    view2131296690 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayoutClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.account_layout, "method 'linearLayoutClickEvent'");
    view2131296257 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayoutClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.income_layout, "method 'linearLayoutClickEvent'");
    view2131296666 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayoutClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_layout, "method 'linearLayoutClickEvent'");
    view2131296975 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayoutClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prefer_layout, "method 'linearLayoutClickEvent'");
    view2131296858 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayoutClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rank_layout, "method 'linearLayoutClickEvent'");
    view2131297232 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayoutClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.service_layout, "method 'linearLayoutClickEvent'");
    view2131296501 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayoutClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_account_layout, "method 'linearLayoutClickEvent'");
    view2131296878 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayoutClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.vip_layout, "method 'linearLayoutClickEvent'");
    view2131296742 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayoutClickEvent(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against a second unbind, which would otherwise call methods on fields already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call trips the guard above.
    target = null;

    // Removing each listener drops its reference to the fragment, so the bound views no longer
    // keep it reachable; nulling the field then releases the view itself.
    view2131296443.setOnClickListener(null);
    view2131296443 = null;
    view2131297076.setOnClickListener(null);
    view2131297076 = null;
    view2131296690.setOnClickListener(null);
    view2131296690 = null;
    view2131296257.setOnClickListener(null);
    view2131296257 = null;
    view2131296666.setOnClickListener(null);
    view2131296666 = null;
    view2131296975.setOnClickListener(null);
    view2131296975 = null;
    view2131296858.setOnClickListener(null);
    view2131296858 = null;
    view2131297232.setOnClickListener(null);
    view2131297232 = null;
    view2131296501.setOnClickListener(null);
    view2131296501 = null;
    view2131296878.setOnClickListener(null);
    view2131296878 = null;
    view2131296742.setOnClickListener(null);
    view2131296742 = null;
  }
}
