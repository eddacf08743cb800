/*
 * Binds the rank screen's header image, header name and list view to RankActivity fields, and
 * sends clicks on the header image, header name and back button to its onClick through debounced
 * listeners. The three clickable views are also kept here so that unbind can remove their
 * listeners; unbind works once and throws on a second call.
 */
package com.lemon.coolchat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class RankActivity_ViewBinding implements Unbinder {
  private RankActivity target;

  private View numberOneView;

  private View nicknameView;

  private View backView;

  public RankActivity_ViewBinding(RankActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_number_one, "field 'img_number_one' and method 'onClick'");
    target.img_number_one = Utils.castView(view, R.id.img_number_one, "field 'img_number_one'", ImageView.class);
    numberOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_nickname, "field 'txt_nickname' and method 'onClick'");
    target.txt_nickname = Utils.castView(view, R.id.txt_nickname, "field 'txt_nickname'", TextView.class);
    nicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    // The back button has no field on the activity; backView is the only reference to it and is
    // what unbind uses to detach its listener.
    view = Utils.findRequiredView(source, R.id.backImg, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RankActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_number_one = null;
    target.txt_nickname = null;
    target.listview = null;

    // The listeners capture target, so they are removed before the references are dropped; later
    // clicks no longer reach onClick.
    numberOneView.setOnClickListener(null);
    numberOneView = null;
    nicknameView.setOnClickListener(null);
    nicknameView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
