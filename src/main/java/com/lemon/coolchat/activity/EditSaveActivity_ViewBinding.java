/*
 * Wires EditSaveActivity's six view fields to their layout views and routes clicks on the back
 * image, the top-bar right text and the save text to SaveOnClickListener. The constructor fails if
 * any required view is missing from source. unbind clears the fields and listeners, and it may run
 * only once.
 */
package com.lemon.coolchat.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class EditSaveActivity_ViewBinding implements Unbinder {
  private EditSaveActivity target;

  /**
   * The three clickable views are kept so unbind can remove their listeners after the target's
   * fields are nulled.
   */
  private View backImgView;

  private View rightTvView;

  private View saveTvView;

  public EditSaveActivity_ViewBinding(final EditSaveActivity target, View source) {
    this.target = target;

    View view;
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_title_tv, "field 'topBarTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.top_bar_back_img, "field 'topBarBackImg' and method 'SaveOnClickListener'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_back_img, "field 'topBarBackImg'", ImageView.class);
    backImgView = view;
    // DebouncingOnClickListener ignores clicks that arrive before its reset is posted on the main
    // thread, so a fast double tap triggers one SaveOnClickListener call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.SaveOnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.top_bar_right_tv, "field 'topBarRightTv' and method 'SaveOnClickListener'");
    target.topBarRightTv = Utils.castView(view, R.id.top_bar_right_tv, "field 'topBarRightTv'", TextView.class);
    rightTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.SaveOnClickListener(v);
      }
    });
    target.contentEdit = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contentEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'saveTv' and method 'SaveOnClickListener'");
    target.saveTv = Utils.castView(view, R.id.tv_save, "field 'saveTv'", TextView.class);
    saveTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.SaveOnClickListener(v);
      }
    });
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.ly_edit, "field 'contentLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EditSaveActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.topBarRightTv = null;
    target.contentEdit = null;
    target.saveTv = null;
    target.contentLayout = null;

    backImgView.setOnClickListener(null);
    backImgView = null;
    rightTvView.setOnClickListener(null);
    rightTvView = null;
    saveTvView.setOnClickListener(null);
    saveTvView = null;
  }
}
