package com.photoview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lemon.coolchat.R;

/**
 * Full-screen pictures: pages through the String[] extra {@link #EXTRA_IMAGE_URLS}, starting at
 * the int extra {@link #EXTRA_IMAGE_INDEX}, with an "n/total" label. A tap closes it.
 */
public class ImagePagerActivity extends Activity {

    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private String[] urls;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        // A missing extra gives an empty pager with the label hidden.
        if (urls == null) {
            urls = new String[0];
        }
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // An index outside the list falls back to the first picture.
        if (index < 0 || index >= urls.length) {
            index = 0;
        }
        ViewPager pager = findViewById(R.id.image_pager);
        indicator = findViewById(R.id.image_indicator);
        pager.setAdapter(new ImageAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        pager.setCurrentItem(index);
        // Selecting page 0 at start is no page change, so the label is set here as well.
        showIndicator(index);
    }

    private void showIndicator(int position) {
        // The label shows only when there is more than one picture.
        indicator.setVisibility(urls.length > 1 ? View.VISIBLE : View.GONE);
        // One-based: the third of five pictures passes 3 and 5.
        indicator.setText(getString(R.string.ui_image_pager_indicator, position + 1, urls.length));
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is its ImageView.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(ImagePagerActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Glide loads tied to this activity's lifecycle.
            Glide.with(ImagePagerActivity.this).load(urls[position]).into(image);
            image.setOnClickListener(v -> finish());
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
