/*
 * Binds the views of a member-info layout to the fields of a MemberInfoActivity and wires up click
 * handling. The constructor looks up each view by resource id in the given source view, casts it
 * to the field's declared type and stores it on the target. Nine of the views also get a
 * DebouncingOnClickListener that forwards every click to the single target.onClick, which must
 * tell the views apart by id. The clickable views are also kept in this object's own fields so
 * that unbind can later detach their listeners. unbind may run only once; it nulls both the
 * target's fields and these references.
 */
package com.lemon.coolchat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class MemberInfoActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind and used there as the flag that the bindings are still live; a null here
   * means they were already released.
   */
  private MemberInfoActivity target;

  /**
   * This and the View fields below exist only so unbind can reach the clickable views again and
   * remove their listeners; views without a click handler are not kept here.
   */
  private View messageLayoutView;

  private View videoChatLayoutView;

  private View text1View;

  private View text2View;

  private View favourButtonView;

  private View topRightImageView;

  private View rankingListView;

  private View topBarBackView;

  private View clickView;

  public MemberInfoActivity_ViewBinding(MemberInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field and method from the description string
    // when the id is missing from the layout, so a layout without any of these ids fails at bind
    // time rather than at a later null access.
    view = Utils.findRequiredView(source, R.id.id_msg_layout, "field 'messageLayout' and method 'onClick'");
    target.messageLayout = Utils.castView(view, R.id.id_msg_layout, "field 'messageLayout'", LinearLayout.class);
    messageLayoutView = view;
    // The debouncing listener ignores further debounced clicks until it re-enables itself on the
    // main thread, so a quick double tap reaches onClick once; every listener here calls the same
    // onClick with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_drawing_layout, "field 'mVideoChatLayout' and method 'onClick'");
    target.mVideoChatLayout = Utils.castView(view, R.id.id_drawing_layout, "field 'mVideoChatLayout'", LinearLayout.class);
    videoChatLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views that need only a field and no click handler use findRequiredViewAsType, which does the
    // lookup and the cast in one step.
    target.photoViewPager = Utils.findRequiredViewAsType(source, R.id.id_photoviewPager, "field 'photoViewPager'", ViewPager.class);
    target.txt_nickname = Utils.findRequiredViewAsType(source, R.id.id_txt_nickname, "field 'txt_nickname'", TextView.class);
    target.memeTv = Utils.findRequiredViewAsType(source, R.id.id_txtview_meme, "field 'memeTv'", TextView.class);
    target.sexTv = Utils.findRequiredViewAsType(source, R.id.id_txtview_sex, "field 'sexTv'", TextView.class);
    target.xingzuoTv = Utils.findRequiredViewAsType(source, R.id.id_txtview_xingzuo, "field 'xingzuoTv'", TextView.class);
    target.priceDescTv = Utils.findRequiredViewAsType(source, R.id.id_txtview_priceDesc, "field 'priceDescTv'", TextView.class);
    target.indicators = Utils.findRequiredViewAsType(source, R.id.id_tab_indicators, "field 'indicators'", LinearLayout.class);
    target.img_user = Utils.findRequiredViewAsType(source, R.id.id_img_user, "field 'img_user'", ImageView.class);
    // cursorLine is bound as a plain View, so no cast is done for it.
    target.cursorLine = Utils.findRequiredView(source, R.id.id_cursor_line, "field 'cursorLine'");
    view = Utils.findRequiredView(source, R.id.id_text1, "field 'text1' and method 'onClick'");
    target.text1 = Utils.castView(view, R.id.id_text1, "field 'text1'", TextView.class);
    text1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text2, "field 'text2' and method 'onClick'");
    target.text2 = Utils.castView(view, R.id.text2, "field 'text2'", TextView.class);
    text2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.id_title_layout, "field 'titleLayout'", LinearLayout.class);
    target.tabChildLayout = Utils.findRequiredViewAsType(source, R.id.id_content_view, "field 'tabChildLayout'", RelativeLayout.class);
    target.fragmentviewPager = Utils.findRequiredViewAsType(source, R.id.id_content_viewpager, "field 'fragmentviewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.id_favour_btn, "field 'mFavourBtn' and method 'onClick'");
    target.mFavourBtn = Utils.castView(view, R.id.id_favour_btn, "field 'mFavourBtn'", TextView.class);
    favourButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_topbar_right, "field 'topRightImg' and method 'onClick'");
    target.topRightImg = Utils.castView(view, R.id.id_topbar_right, "field 'topRightImg'", ImageView.class);
    topRightImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.id_bottom_layout, "field 'bottomLayout'", LinearLayout.class);
    target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.id_topbarLayout, "field 'topbarLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.id_view_ranking_list, "field 'view_ranking_list' and method 'onClick'");
    target.view_ranking_list = Utils.castView(view, R.id.id_view_ranking_list, "field 'view_ranking_list'", LinearLayout.class);
    rankingListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.img_follow = Utils.findRequiredViewAsType(source, R.id.id_img_follow, "field 'img_follow'", ImageView.class);
    target.txt_follows = Utils.findRequiredViewAsType(source, R.id.id_txt_follows, "field 'txt_follows'", TextView.class);
    view = Utils.findRequiredView(source, R.id.id_topbar_back, "field 'topBarBackImg' and method 'onClick'");
    target.topBarBackImg = Utils.castView(view, R.id.id_topbar_back, "field 'topBarBackImg'", ImageView.class);
    topBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view has no field on the activity and is bound only for its click, so clickView is the
    // only reference to it.
    view = Utils.findRequiredView(source, R.id.id_btn_back, "method 'onClick'");
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // titles collects the same two views already bound to text1 and text2, looked up again by id;
    // arrayFilteringNull drops null entries, and both lookups are required, so the array holds
    // both TextViews.
    target.titles = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.id_text1, "field 'titles'", TextView.class), Utils.findRequiredViewAsType(source, R.id.text2, "field 'titles'", TextView.class));
  }

  @Override
  public void unbind() {
    MemberInfoActivity target = this.target;
    // A second unbind call throws instead of running again, because the fields below would already
    // be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is detached first so the binding no longer holds the activity.
    this.target = null;

    target.messageLayout = null;
    target.mVideoChatLayout = null;
    target.photoViewPager = null;
    target.txt_nickname = null;
    target.memeTv = null;
    target.sexTv = null;
    target.xingzuoTv = null;
    target.priceDescTv = null;
    target.indicators = null;
    target.img_user = null;
    target.cursorLine = null;
    target.text1 = null;
    target.text2 = null;
    target.titleLayout = null;
    target.tabChildLayout = null;
    target.fragmentviewPager = null;
    target.mFavourBtn = null;
    target.topRightImg = null;
    target.bottomLayout = null;
    target.topbarLayout = null;
    target.view_ranking_list = null;
    target.img_follow = null;
    target.txt_follows = null;
    target.topBarBackImg = null;
    target.titles = null;

    // Each listener captures target, so it is removed before the view reference is dropped; after
    // this, clicks on these views no longer reach onClick.
    messageLayoutView.setOnClickListener(null);
    messageLayoutView = null;
    videoChatLayoutView.setOnClickListener(null);
    videoChatLayoutView = null;
    text1View.setOnClickListener(null);
    text1View = null;
    text2View.setOnClickListener(null);
    text2View = null;
    favourButtonView.setOnClickListener(null);
    favourButtonView = null;
    topRightImageView.setOnClickListener(null);
    topRightImageView = null;
    rankingListView.setOnClickListener(null);
    rankingListView = null;
    topBarBackView.setOnClickListener(null);
    topBarBackView = null;
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
