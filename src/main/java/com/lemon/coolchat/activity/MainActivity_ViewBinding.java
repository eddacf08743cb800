/*
 * Binds MainActivity's views from a root view: it looks up the unread badge, unread text, the
 * ViewPager and the three tab layouts and their icons, stores them in the activity's fields, and
 * routes taps on the three tabs to MainActivity.onClick. The constructor must run before the
 * activity uses those fields. unbind clears the fields and the tab listeners and may run only
 * once.
 */
package com.lemon.coolchat.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the bindings as already released.
   */
  private MainActivity target;

  /**
   * Each tab view is kept so that unbind can remove its click listener.
   */
  private View firstTabView;

  private View secondTabView;

  private View thirdTabView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.unReadLayout = Utils.findRequiredViewAsType(source, R.id.unReadLayout, "field 'unReadLayout'", FrameLayout.class);
    target.unreadView = Utils.findRequiredViewAsType(source, R.id.unreadView, "field 'unreadView'", TextView.class);
    target.main_framelayout = Utils.findRequiredViewAsType(source, R.id.main_framelayout, "field 'main_framelayout'", ViewPager.class);
    // A required lookup throws when the id is missing from the layout, so a layout without these
    // ids fails when binding, not on first use.
    view = Utils.findRequiredView(source, R.id.tab_home, "method 'onClick'");
    firstTabView = view;
    // The debouncing listener drops repeat taps that arrive before the previous one has been
    // handled, then hands the tapped view to MainActivity.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_message, "method 'onClick'");
    secondTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_me, "method 'onClick'");
    thirdTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The tab ids are looked up again as RelativeLayouts. Both arrays are ordered home, message,
    // me, so index i refers to the same tab in main_tabs and main_images.
    target.main_tabs = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.tab_home, "field 'main_tabs'", RelativeLayout.class), Utils.findRequiredViewAsType(source, R.id.tab_message, "field 'main_tabs'", RelativeLayout.class), Utils.findRequiredViewAsType(source, R.id.tab_me, "field 'main_tabs'", RelativeLayout.class));
    target.main_images = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.img_home, "field 'main_images'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.img_message, "field 'main_images'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.img_me, "field 'main_images'", ImageView.class));
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // The target is nulled before the fields are cleared, so a second unbind call throws here
    // instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unReadLayout = null;
    target.unreadView = null;
    target.main_framelayout = null;
    target.main_tabs = null;
    target.main_images = null;

    firstTabView.setOnClickListener(null);
    firstTabView = null;
    secondTabView.setOnClickListener(null);
    secondTabView = null;
    thirdTabView.setOnClickListener(null);
    thirdTabView = null;
  }
}
