/*
 * Connects VideoViewPlayActivity to its layout. The constructor finds each view by id in source,
 * stores it in the matching activity field, and gives nine clickable views a listener that
 * forwards to the activity's onClick. References to those nine views are kept here so that unbind
 * can detach their listeners and clear the activity's twenty view fields, which it allows only
 * once.
 */
package com.lemon.coolchat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;
import com.lemon.coolchat.view.MyJzvdStd;

public class VideoViewPlayActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind. A null value marks the bindings as already
     * released.
     */
    private VideoViewPlayActivity target;

    /**
     * Clickable views kept only so unbind can remove their listeners. btnCall, chat_view and
     * more_view have no field in the activity, so these are their only references.
     */
    private View closeView;
    private View callLayoutView;
    private View avatarView;
    private View likeView;
    private View rankingListView;
    private View replayView;
    private View callButtonView;
    private View chatView;
    private View moreView;

    /**
     * Each required lookup fails, naming the quoted field or method, if the id is missing from
     * source or, for cast lookups, has another type. The layout must therefore contain every id
     * used here.
     */
    public VideoViewPlayActivity_ViewBinding(VideoViewPlayActivity target, View source) {
        this.target = target;

        View view;
        // Views that are both a field and a click target are found once and then cast, so the same
        // View object is stored in the activity and kept for unbind.
        view = Utils.findRequiredView(source, R.id.btn_close, "field 'btn_close' and method 'onClick'");
        target.btn_close = Utils.castView(view, R.id.btn_close, "field 'btn_close'", ImageView.class);
        closeView = view;
        // DebouncingOnClickListener drops clicks that follow one another in quick succession, then
        // forwards to onClick, which switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views with no click handling are found and cast in one step and are not kept here.
        target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", MyJzvdStd.class);
        target.progressbar_degree = Utils.findRequiredViewAsType(source, R.id.progressbar_degree, "field 'progressbar_degree'", ProgressBar.class);
        target.ly_loding = Utils.findRequiredViewAsType(source, R.id.ly_loding, "field 'ly_loding'", RelativeLayout.class);
        target.img_bg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'img_bg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btn_call, "field 'btn_call' and method 'onClick'");
        target.btn_call = Utils.castView(view, R.id.btn_call, "field 'btn_call'", LinearLayout.class);
        callLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.play_finish = Utils.findRequiredViewAsType(source, R.id.play_finish, "field 'play_finish'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.avatar_img, "field 'avatarImg' and method 'onClick'");
        target.avatarImg = Utils.castView(view, R.id.avatar_img, "field 'avatarImg'", ImageView.class);
        avatarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.view_info = Utils.findRequiredViewAsType(source, R.id.view_info, "field 'view_info'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.img_like, "field 'img_like' and method 'onClick'");
        target.img_like = Utils.castView(view, R.id.img_like, "field 'img_like'", ImageView.class);
        likeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.txt_like = Utils.findRequiredViewAsType(source, R.id.txt_like, "field 'txt_like'", TextView.class);
        target.memberNameTv = Utils.findRequiredViewAsType(source, R.id.member_name_tv, "field 'memberNameTv'", TextView.class);
        target.view_online = Utils.findRequiredViewAsType(source, R.id.view_online, "field 'view_online'", TextView.class);
        target.view_offline = Utils.findRequiredViewAsType(source, R.id.view_offline, "field 'view_offline'", TextView.class);
        target.view_busy = Utils.findRequiredViewAsType(source, R.id.view_busy, "field 'view_busy'", TextView.class);
        target.priceDescTv = Utils.findRequiredViewAsType(source, R.id.price_desc_tv, "field 'priceDescTv'", TextView.class);
        target.memeTv = Utils.findRequiredViewAsType(source, R.id.meme_tv, "field 'memeTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.view_ranking_list, "field 'view_ranking_list' and method 'onClick'");
        target.view_ranking_list = Utils.castView(view, R.id.view_ranking_list, "field 'view_ranking_list'", LinearLayout.class);
        rankingListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ly_rank = Utils.findRequiredViewAsType(source, R.id.ly_rank, "field 'ly_rank'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_replay, "field 'btn_replay' and method 'onClick'");
        target.btn_replay = Utils.castView(view, R.id.btn_replay, "field 'btn_replay'", LinearLayout.class);
        replayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // btnCall, chat_view and more_view are only click targets, so they are kept here and no
        // activity field is assigned.
        view = Utils.findRequiredView(source, R.id.btnCall, "method 'onClick'");
        callButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.chat_view, "method 'onClick'");
        chatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.more_view, "method 'onClick'");
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target to a local first lets the field be cleared before the views are reset. A
        // second call finds null and throws.
        VideoViewPlayActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the activity's references to the layout's views.
        target.btn_close = null;
        target.videoView = null;
        target.progressbar_degree = null;
        target.ly_loding = null;
        target.img_bg = null;
        target.btn_call = null;
        target.play_finish = null;
        target.avatarImg = null;
        target.view_info = null;
        target.img_like = null;
        target.txt_like = null;
        target.memberNameTv = null;
        target.view_online = null;
        target.view_offline = null;
        target.view_busy = null;
        target.priceDescTv = null;
        target.memeTv = null;
        target.view_ranking_list = null;
        target.ly_rank = null;
        target.btn_replay = null;

        // Listeners are removed before the references are dropped, so the views stop calling into
        // the activity. Each reference is non-null here because the constructor either sets all
        // nine or throws.
        closeView.setOnClickListener(null);
        closeView = null;
        callLayoutView.setOnClickListener(null);
        callLayoutView = null;
        avatarView.setOnClickListener(null);
        avatarView = null;
        likeView.setOnClickListener(null);
        likeView = null;
        rankingListView.setOnClickListener(null);
        rankingListView = null;
        replayView.setOnClickListener(null);
        replayView = null;
        callButtonView.setOnClickListener(null);
        callButtonView = null;
        chatView.setOnClickListener(null);
        chatView = null;
        moreView.setOnClickListener(null);
        moreView = null;
    }
}
