package com.lemon.coolchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lemon.coolchat.R;
import com.lemon.coolchat.entity.Gifts;
import com.lemon.coolchat.utils.GlideUtils;

import java.util.List;

/**
 * One page of a gift pager: gifts {@code pageIndex * PAGE_SIZE} up to the next page, each with its
 * icon, name and price in coins. getItemId gives the gift's index in the whole list.
 */
public class GiftGridAdapter extends BaseAdapter {

    public static final int PAGE_SIZE = 8;

    private final Context context;
    private final List<Gifts> gifts;
    private final int pageIndex;
    private int selectedIndex = -1;

    public GiftGridAdapter(Context context, List<Gifts> gifts, int pageIndex) {
        this.context = context;
        this.gifts = gifts;
        this.pageIndex = pageIndex;
    }

    /** Highlights the gift with this global index (-1: none). */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // Only this page redraws; other pages' adapters keep their own selected index.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (gifts == null) {
            return 0;
        }
        // With 19 gifts, page 2 gets 19 - 16 = 3 cells, page 3 gets max(0, -5) = 0.
        int remaining = gifts.size() - pageIndex * PAGE_SIZE;
        return Math.max(0, Math.min(PAGE_SIZE, remaining));
    }

    @Override
    public Gifts getItem(int position) {
        // position is page-local; page 1, position 2 is gift 10.
        return gifts.get(pageIndex * PAGE_SIZE + position);
    }

    @Override
    public long getItemId(int position) {
        // The global index, the same scale as selectedIndex.
        return pageIndex * PAGE_SIZE + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_grid, parent, false);
        }
        Gifts gift = getItem(position);
        ImageView icon = convertView.findViewById(R.id.gift_icon);
        TextView name = convertView.findViewById(R.id.gift_name);
        TextView price = convertView.findViewById(R.id.gift_price);
        if (TextUtils.isEmpty(gift.getIcon())) {
            Glide.with(context).clear(icon);
            icon.setImageDrawable(null);
        } else {
            GlideUtils.loadPlainImageIfNotEmpty(gift.getIcon(), icon);
        }
        name.setText(gift.getName());
        price.setText(String.valueOf(gift.getDiamonds()));
        // Set both ways so a reused cell drops an earlier highlight.
        convertView.setBackgroundResource(getItemId(position) == selectedIndex
                ? R.drawable.ui_gift_selected_bg : R.drawable.ui_gift_normal_bg);
        return convertView;
    }
}
