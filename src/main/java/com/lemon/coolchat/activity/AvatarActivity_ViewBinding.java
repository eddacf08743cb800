/*
 * Butter Knife view binding for AvatarActivity. It assigns six views to the activity's fields. The
 * back arrow, camera row and gallery row also get click listeners, and each one calls
 * OnclickListener with the clicked view, so that method's switch on the view id picks the action.
 * The three clickable views are kept in fields so unbind can detach their listeners after clearing
 * the activity's references.
 */
package com.lemon.coolchat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class AvatarActivity_ViewBinding implements Unbinder {
    private AvatarActivity target;

    private View topBarBackView;
    private View cameraView;
    private View galleryView;

    public AvatarActivity_ViewBinding(AvatarActivity target, View source) {
        this.target = target;

        target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_title_tv, "field 'topBarTitleTv'", TextView.class);
        View view;
        // The description text is only used in the error message if the view is missing. castView
        // then checks that the view has the expected type.
        view = Utils.findRequiredView(source, R.id.top_bar_back_img, "field 'topBarBackImg' and method 'OnclickListener'");
        target.topBarBackImg = Utils.castView(view, R.id.top_bar_back_img, "field 'topBarBackImg'", ImageView.class);
        topBarBackView = view;
        // DebouncingOnClickListener ignores further clicks until it is re-enabled on the next
        // main-thread pass, so a double tap does not start the camera or gallery twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnclickListener(v);
            }
        });
        target.toptopLayout = Utils.findRequiredViewAsType(source, R.id.toptop_layout, "field 'toptopLayout'", LinearLayout.class);
        target.avatarImg = Utils.findRequiredViewAsType(source, R.id.avatar_img, "field 'avatarImg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.camera_layout, "field 'cameraLayout' and method 'OnclickListener'");
        target.cameraLayout = Utils.castView(view, R.id.camera_layout, "field 'cameraLayout'", LinearLayout.class);
        cameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnclickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_layout, "field 'galleryLayout' and method 'OnclickListener'");
        target.galleryLayout = Utils.castView(view, R.id.gallery_layout, "field 'galleryLayout'", LinearLayout.class);
        galleryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnclickListener(v);
            }
        });
    }

    @Override
    public void unbind() {
        AvatarActivity target = this.target;
        // Unbinding twice throws, because the target is dropped on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBarTitleTv = null;
        target.topBarBackImg = null;
        target.toptopLayout = null;
        target.avatarImg = null;
        target.cameraLayout = null;
        target.galleryLayout = null;

        // Removing the listeners breaks the link from these views back to the activity held by the
        // anonymous listeners.
        topBarBackView.setOnClickListener(null);
        topBarBackView = null;
        cameraView.setOnClickListener(null);
        cameraView = null;
        galleryView.setOnClickListener(null);
        galleryView = null;
    }
}
