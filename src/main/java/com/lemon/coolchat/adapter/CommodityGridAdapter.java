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
import com.lemon.coolchat.entity.Commodities;
import com.lemon.coolchat.utils.GlideUtils;

import java.util.List;

/**
 * The coin packs of the shop: icon, coin amount (value), bonus coins, the price and a "VIP" badge
 * for packs that give VIP on the first top-up. The price is the Google Play one (showPrice) when
 * the pack is bought through Google Play only, otherwise the pack's name as the server gives it.
 */
public class CommodityGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Commodities> commodities;
    private final boolean hasPaymentChoice;

    public CommodityGridAdapter(Context context, List<Commodities> commodities, boolean hasPaymentChoice) {
        this.context = context;
        this.commodities = commodities;
        this.hasPaymentChoice = hasPaymentChoice;
    }

    @Override
    public int getCount() {
        return commodities == null ? 0 : commodities.size();
    }

    @Override
    public Commodities getItem(int position) {
        return commodities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every field is set on each call, both ways, so a reused convertView keeps nothing from
        // its earlier pack.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_commodity_grid, parent, false);
        }
        Commodities item = getItem(position);
        ImageView icon = convertView.findViewById(R.id.commodity_icon);
        TextView value = convertView.findViewById(R.id.commodity_value);
        TextView bonus = convertView.findViewById(R.id.commodity_bonus);
        TextView price = convertView.findViewById(R.id.commodity_price);
        TextView vip = convertView.findViewById(R.id.commodity_vip);
        // Clearing cancels a pending load so an earlier pack's icon cannot land here later.
        if (TextUtils.isEmpty(item.getIcon())) {
            Glide.with(context).clear(icon);
            icon.setImageDrawable(null);
        } else {
            GlideUtils.loadPlainImageIfNotEmpty(item.getIcon(), icon);
        }
        value.setText(item.getValue());
        if (item.getBonus() > 0) {
            bonus.setVisibility(View.VISIBLE);
            // Shown only above zero, as "+50" for a bonus of 50.
            bonus.setText("+" + item.getBonus());
        } else {
            bonus.setVisibility(View.GONE);
        }
        String googlePrice = item.getShowPrice();
        // showPrice is used only without a payment choice and when it is not empty; otherwise the
        // name stands as the price.
        price.setText(!hasPaymentChoice && !TextUtils.isEmpty(googlePrice) ? googlePrice : item.getName());
        vip.setVisibility(item.isVipForFirstTopUp() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
