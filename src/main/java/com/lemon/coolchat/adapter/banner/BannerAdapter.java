package com.lemon.coolchat.adapter.banner;

import android.content.Context;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.lemon.coolchat.entity.BannersEntity;

import java.util.List;

/**
 * The photo carousel of a profile: a {@link BannerPagerAdapter} whose pictures have a fixed size.
 */
public class BannerAdapter extends BannerPagerAdapter {

    /**
     * Same contract as OnBannerClickListener, so an instance can be passed to
     * setOnBannerClickListener.
     */
    public interface BannerClickListener extends OnBannerClickListener {
    }

    private final int width;
    private final int height;

    /**
     * width and height are in pixels, as LayoutParams expects.
     */
    public BannerAdapter(Context context, ViewPager viewPager, ViewGroup indicators, int width, int height) {
        super(context, viewPager, indicators);
        this.width = width;
        this.height = height;
    }

    public void setData(List<BannersEntity> list) {
        setBanners(list);
    }

    @Override
    protected ViewGroup.LayoutParams pageLayoutParams() {
        // Each page picture gets this fixed size instead of filling the page.
        return new ViewGroup.LayoutParams(width, height);
    }
}
