package com.lemon.coolchat.model.gift;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lemon.coolchat.R;
import com.lemon.coolchat.adapter.GiftGridAdapter;
import com.lemon.coolchat.adapter.GiftPagerAdapter;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.entity.Gifts;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a pager with gift grids ({@link GiftGridAdapter#PAGE_SIZE} gifts a page), a dot per page
 * and the balance label, and reports the tapped gift. Used by the chat screen, the gift panel of
 * the call screens and the gift wheel.
 */
public class GiftManager {

    public interface IGridViewClickListener {
        void onGiftClick(Gifts gift);
    }

    private Activity activity;
    private ViewPager pager;
    private LinearLayout dotsLayout;
    private TextView balanceView;
    private IGridViewClickListener clickListener;
    private final List<GiftGridAdapter> adapters = new ArrayList<>();

    public GiftManager(Activity activity) {
        this.activity = activity;
    }

    /** balance may be null; the charge button (may be null) is the screen's to handle. */
    public void setLayoutResource(ViewPager pager, LinearLayout dots, TextView balance, TextView charge) {
        this.pager = pager;
        this.dotsLayout = dots;
        this.balanceView = balance;
    }

    public void setiGridViewClickListener(IGridViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setGiftsData(final List<Gifts> gifts) {
        // With no activity, pager or list, nothing is rebuilt and the pages already shown stay.
        // After release() this is always the case.
        if (activity == null || pager == null || gifts == null) {
            return;
        }
        // Adapters from an earlier call are dropped, so a tap only updates the selection on the
        // current pages.
        adapters.clear();
        List<View> pages = new ArrayList<>();
        // This is ceiling division. If PAGE_SIZE were 8, 17 gifts give (17 + 7) / 8 = 3 pages and
        // an empty list gives 0 pages.
        int pageCount = (gifts.size() + GiftGridAdapter.PAGE_SIZE - 1) / GiftGridAdapter.PAGE_SIZE;
        for (int i = 0; i < pageCount; i++) {
            GridView grid = new GridView(activity);
            // PAGE_SIZE / 2 columns make two rows of gifts on each page.
            grid.setNumColumns(GiftGridAdapter.PAGE_SIZE / 2);
            grid.setSelector(android.R.color.transparent);
            grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Every adapter gets the full gift list together with its page index.
            final GiftGridAdapter adapter = new GiftGridAdapter(activity, gifts, i);
            grid.setAdapter(adapter);
            // The item id, not the position, is used as the index into the full gift list, both
            // for the selection and for the gift passed on.
            grid.setOnItemClickListener((parent, view, position, id) -> {
                // Every page's adapter gets the same index, so one selection is shared by all
                // pages.
                for (GiftGridAdapter a : adapters) {
                    a.setSelectedIndex((int) id);
                }
                if (clickListener != null) {
                    clickListener.onGiftClick(gifts.get((int) id));
                }
            });
            adapters.add(adapter);
            pages.add(grid);
        }
        pager.setAdapter(new GiftPagerAdapter(pages, activity));
        setupDots(pageCount);
        // The balance is written only when a label was given and a broadcaster is loaded.
        if (balanceView != null && MyApplication.getBroadcaster() != null) {
            balanceView.setText(String.valueOf(MyApplication.getBroadcaster().getDeposit()));
        }
    }

    private void setupDots(int pageCount) {
        if (dotsLayout == null) {
            return;
        }
        dotsLayout.removeAllViews();
        // Dots are shown only when there is more than one page.
        dotsLayout.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
        // Dots are 6 dp converted to pixels, for example 18 px at density 3.0, with half that as
        // the margin on each side.
        int size = (int) (6 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++) {
            View dot = new View(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            dot.setBackgroundResource(i == 0 ? R.drawable.ui_dot_focused : R.drawable.ui_dot_normal);
            dotsLayout.addView(dot, lp);
        }
        // This also removes page listeners added by anyone else on this pager, so that repeated
        // calls do not stack dot listeners.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                    dotsLayout.getChildAt(i).setBackgroundResource(
                            i == position ? R.drawable.ui_dot_focused : R.drawable.ui_dot_normal);
                }
            }
        });
    }

    /**
     * Clears the references this manager holds. The pager keeps its current adapter, and later
     * setGiftsData calls return at once because activity is null.
     */
    public void release() {
        clickListener = null;
        adapters.clear();
        if (pager != null) {
            pager.clearOnPageChangeListeners();
        }
        activity = null;
    }
}
