package com.lemon.coolchat.adapter.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lemon.coolchat.R;
import com.lemon.coolchat.entity.BannersEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: one picture (the banner's cover) per page, and a dot per banner in the
 * indicator container that follows the page. Register it on the pager as adapter and as page
 * change listener. A tap reports the page's index.
 */
public class BannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public interface OnBannerClickListener {
        void onBannerClick(View v, int position);
    }

    protected final Context context;
    protected final ViewPager viewPager;
    private final ViewGroup indicatorContainer;
    private final List<BannersEntity> banners = new ArrayList<>();
    private OnBannerClickListener listener;

    public BannerPagerAdapter(Context context, ViewPager viewPager, ViewGroup indicatorContainer) {
        this.context = context;
        this.viewPager = viewPager;
        this.indicatorContainer = indicatorContainer;
    }

    /**
     * A null list clears the carousel; the list's entries are copied, so later changes to it are
     * not seen.
     */
    public void setBanners(List<BannersEntity> list) {
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        notifyDataSetChanged();
        buildIndicators();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    private void buildIndicators() {
        if (indicatorContainer == null) {
            return;
        }
        indicatorContainer.removeAllViews();
        // With fewer than two banners the container is left empty, so a single banner shows no
        // dot.
        if (banners.size() < 2) {
            return;
        }
        // Six density-independent pixels: at density 2.0 a dot is 12 px with 6 px on each side.
        int size = (int) (6 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < banners.size(); i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            dot.setLayoutParams(lp);
            indicatorContainer.addView(dot);
        }
        // Marks the dot of the page already showing, since no page-selected event fires for it.
        markIndicator(viewPager.getCurrentItem());
    }

    private void markIndicator(int position) {
        if (indicatorContainer == null) {
            return;
        }
        // Only the dot at position gets the focused background; any other position leaves every
        // dot normal.
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            indicatorContainer.getChildAt(i).setBackgroundResource(
                    i == position ? R.drawable.ui_dot_focused : R.drawable.ui_dot_normal);
        }
    }

    /** Size of the page picture; the whole page by default. */
    protected ViewGroup.LayoutParams pageLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes the pager discard and rebuild every page on notifyDataSetChanged, so new covers
        // appear and each tap listener gets a current position.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the ImageView itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(pageLayoutParams());
        image.setBackgroundResource(R.drawable.ui_image_placeholder);
        // The placeholder background stays visible until Glide finishes loading or if the load
        // fails.
        Glide.with(context).load(banners.get(position).getCover()).into(image);
        image.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBannerClick(v, position);
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Called only because this adapter is also the pager's page change listener.
     */
    @Override
    public void onPageSelected(int position) {
        markIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
