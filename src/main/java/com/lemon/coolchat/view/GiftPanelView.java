package com.lemon.coolchat.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.entity.Gifts;
import com.lemon.coolchat.model.gift.GiftManager;

import java.util.List;

/**
 * A paged grid of the application's gifts. A tap reports the gift's position in
 * {@code MyApplication.getGifts()} to the listener.
 */
public class GiftPanelView extends LinearLayout {

    public interface GiftListener {
        void onGiftSelected(int position);
    }

    private GiftListener giftListener;
    private final GiftManager giftManager;

    public GiftPanelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_gift_panel, this, true);
        ViewPager pager = findViewById(R.id.gift_panel_pager);
        LinearLayout dots = findViewById(R.id.gift_panel_dots);
        // The context must be an Activity; any other context throws ClassCastException here.
        giftManager = new GiftManager((Activity) context);
        giftManager.setLayoutResource(pager, dots, null, null);
        final List<Gifts> gifts = MyApplication.getInstance().getGifts();
        giftManager.setiGridViewClickListener(gift -> {
            // The same list is passed to the manager, so positions match it. indexOf uses equals,
            // so the first equal gift wins. A gift not in the list gives -1 and is ignored.
            int position = gifts.indexOf(gift);
            if (giftListener != null && position >= 0) {
                giftListener.onGiftSelected(position);
            }
        });
        giftManager.setGiftsData(gifts);
    }

    public void setGiftListener(GiftListener listener) {
        this.giftListener = listener;
    }

    /** Same hook as {@link #setGiftListener}; the anchor's call screen names it this way. */
    public void setOnItemSelectListener(GiftListener listener) {
        // Replaces any listener set with setGiftListener, and the reverse.
        this.giftListener = listener;
    }
}
