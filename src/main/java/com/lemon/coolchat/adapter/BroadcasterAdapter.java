/*
 * Feeds a RecyclerView with an optional single banner row followed by one grid cell per
 * broadcaster. setData decides whether the banner row exists: bannerCount becomes 1 when the
 * banner list is non-empty and 0 otherwise. getItemCount, getItemViewType, isBannerPosition and
 * onBindViewHolder all shift positions by that count. View type 0 is a banner pager driven by a
 * BannerPagerAdapter, and type 1 is a square cell showing status, location, a new badge, nickname,
 * portrait and likes for one Broadcaster. A cell click reports the broadcaster index, not the
 * adapter position, and a banner click opens either a web page or an in-app jump.
 */
package com.lemon.coolchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.ConverWebActivity;
import com.lemon.coolchat.adapter.banner.BannerPagerAdapter;
import com.lemon.coolchat.entity.BannersEntity;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.model.AppJump;
import com.lemon.coolchat.model.LocationManager;
import com.lemon.coolchat.utils.ApplicationHelper;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.PrefsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播展开后列表页的适配器
 */
public class BroadcasterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Shared with setData, which replaces this reference, so the adapter reads whatever list the
     * caller last passed in.
     */
    private List<Broadcaster> broadcasters = new ArrayList<>();
    private List<BannersEntity> banners = new ArrayList<>();
    private OnBroadcasterClickListener listener;
    private static Context context;
    /**
     * Static, so every adapter instance shares these sizes; each BroadcasterViewHolder constructor
     * rewrites them as half the screen width.
     */
    private static int itemWidth;
    private static int    itemHeight;
    /**
     * Either 0 or 1: setData, which the constructor calls, overwrites this default from the banner
     * list.
     */
    private int bannerCount = 1; // 轮播条项
    private   BannerPagerAdapter bannerAdapter;

    public BroadcasterAdapter(Context context, List<Broadcaster> broadcasters, List<BannersEntity> banners) {
        this.context = context;
        this.broadcasters = broadcasters;
        this.inflater = LayoutInflater.from(context);
        context.getResources().getStringArray(R.array.countries_array);

        itemWidth = 0;
        itemHeight = 0;
        setData(broadcasters, banners);
        // Province data is read before any bind, because binding asks LocationManager for
        // province, city and country names.
        LocationManager.getInstance().readProvinceData();
    }

    @Override
    public int getItemCount() {
        // The banner row adds at most one item, for example 4 banners and 10 broadcasters give 11
        // items, and no banners give 10.
        return bannerCount + getBroadcasterCount();
    }

    @Override
    public int getItemViewType(int position) {
        getBroadcasterCount();
        // Type 0 is the banner and type 1 is a broadcaster; with a banner row only position 0 is
        // type 0.
        if (bannerCount == 0) {
            return 1;
        } else {
            if (position < bannerCount) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof BannerViewHolder) {
            BannerViewHolder holder = (BannerViewHolder)viewHolder;
            bindBanners(holder);
        } else if (viewHolder instanceof BroadcasterViewHolder) {
            // Broadcaster cells are only bound once a click listener is set; before that they keep
            // whatever content they were inflated or recycled with.
            if (listener == null) {
                return;
            }
            int pos = position;
            // The banner row takes position 0, so broadcaster indexes are shifted down by one, for
            // example adapter position 5 maps to broadcasters.get(4).
            if (bannerCount != 0) {
                pos = position - 1;
            }
            BroadcasterViewHolder holder = (BroadcasterViewHolder) viewHolder;
            // A final copy is needed because the anonymous click listener captures it.
            final int clickPosition = pos;
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onBroadcasterClick(clickPosition);
                }
            });
            if (broadcasters.size() > 0) {
                Broadcaster broadcaster = broadcasters.get(pos);
                String portrait = broadcaster.getPortrait();
                String nickname = broadcaster.getNickname();

                // CommonUtils decides whether the registration time falls within two weeks; only
                // then is the new badge shown.
                if (CommonUtils.isWithinTwoWeeks(context, broadcaster.getRegisterTime())){
                    holder.newBadgeView.setVisibility(View.VISIBLE);
                } else {
                    holder.newBadgeView.setVisibility(View.GONE);
                }

                int language = PrefsStore.getInstance().getIntOrZero("language");

                String broElapsedTime = CommonUtils.formatElapsed(context, broadcaster.getLastActiveAt());
                // formatElapsed returning "-1" is treated as currently active, and the DND flag
                // then chooses between online and offline. Every branch applies the same text
                // colour.
                if (broElapsedTime.equals("-1")) {
                    if (!broadcaster.isDND()) {
                        holder.statusView.setText(context.getString(R.string.online));
                        holder.onlineIcon.setVisibility(View.VISIBLE);
                        holder.statusView.setTextColor(context.getResources().getColor(R.color.online_color));
                    } else {
                        holder.statusView.setText(context.getString(R.string.b_offline));
                        holder.onlineIcon.setVisibility(View.GONE);
                        holder.statusView.setTextColor(context.getResources().getColor(R.color.online_color));
                    }
                } else {
                    holder.statusView.setText(context.getString(R.string.b_offline));
                    holder.onlineIcon.setVisibility(View.GONE);
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.online_color));
                }


                // Language 2 shows the country alone, and any other value shows province and city,
                // for example "A" and "B" become "A-B". When only one of them is non-empty the two
                // are appended with no hyphen.
                if (language == 2) {
                    String country = LocationManager.getInstance().getCountry(broadcaster.getCountry());
                    if (!TextUtils.isEmpty(country)) {
                        holder.locationContainer.setVisibility(View.VISIBLE);
                        holder.locationView.setText(country);
                    } else {
                        holder.locationContainer.setVisibility(View.GONE);
                    }
                } else {
                    String province = LocationManager.getInstance().getProvince(broadcaster.getProvince());
                    String city = LocationManager.getInstance().getCity(broadcaster.getProvince(), broadcaster.getCity());
                    if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)){
                        holder.locationContainer.setVisibility(View.GONE);
                    } else {
                        StringBuffer stringBuffer = new StringBuffer();
                        holder.locationContainer.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                            stringBuffer.append(province);
                            stringBuffer.append("-");
                            stringBuffer.append(city);
                        } else {
                            stringBuffer.append(province);
                            stringBuffer.append(city);
                        }
                        holder.locationView.setText(stringBuffer.toString());
                    }
                }

                holder.nicknameView.setText(nickname);
                // With an empty portrait the placeholder replaces whatever a recycled holder showed.
                if (!TextUtils.isEmpty(portrait)) {
                    GlideUtils.loadImageIfNotEmpty(portrait, holder.portraitView, R.drawable.avatar_placeholder);
                } else {
                    GlideUtils.loadImage(portrait, holder.portraitView, R.drawable.avatar_placeholder);
                }
                // Appending "" turns the count into a String, so setText takes it as text rather
                // than as a resource id.
                holder.likeCountView.setText(broadcaster.getLikeCount() + "");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 0 inflates the banner layout and type 1 the broadcaster grid cell.
        if (viewType == 0) {
            View rootView = inflater.inflate(R.layout.layout_banner, viewGroup, false);
            return new BannerViewHolder(rootView);
        } else if (viewType == 1) {
            View rootView = inflater.inflate(R.layout.list_item_broadcaster_grid, viewGroup, false);
            return new BroadcasterViewHolder(rootView);

        }
        return null;
    }

    /**
     * Both lists must be non-null, since banners.size() is read here and broadcasters.size() in
     * getBroadcasterCount. No change notification is sent, so callers must refresh the adapter
     * themselves.
     */
    public void setData(List<Broadcaster> broadcasters, List<BannersEntity> banners) {
        this.broadcasters = broadcasters;
        this.banners = banners;
        if (banners.size() > 0) {
            bannerCount = 1;
        }  else {
            bannerCount = 0;
        }
    }

    public int getBroadcasterCount() {
        return broadcasters.size();
    }

    /**
     * 判断某位置是否代表轮循广告 
     * @param position 刷新中列表显示的位置
     */
    public boolean isBannerPosition(int position) {
        // With a banner row only position 0 returns true; without one every position is a
        // broadcaster.
        if (bannerCount == 0) {
            return false;
        }
        return position < bannerCount;
    }

    private void bindBanners(BannerViewHolder holder) {

        // A pager adapter is created only the first time a ViewPager is bound. Later binds push
        // the current banner list into the existing bannerAdapter. With no banners on first bind
        // the pager is hidden instead.
        if (holder.viewPager.getAdapter() == null) {
            if (banners.size() == 0) {    // 无数据源时隐藏轮播页
                holder.viewPager.setVisibility(View.GONE);
            } else {
                 bannerAdapter = new BannerPagerAdapter(context, holder.viewPager, holder.indicatorContainer);
                holder.viewPager.setAdapter(bannerAdapter);
                holder.viewPager.addOnPageChangeListener(bannerAdapter);
                bannerAdapter.setBanners(banners);
            }
        } else {
            bannerAdapter.setBanners(banners);
        }

        // The click listener is set again on every bind so it always reads the adapter's current
        // banners list.
        bannerAdapter.setOnBannerClickListener(new BannerPagerAdapter.OnBannerClickListener() {
            @Override
            public void onBannerClick(View v, int position) {
                // The pager position indexes banners directly. An empty link or "#" does nothing,
                // target 0 opens ConverWebActivity with the link in the "intend_data" extra, and
                // any other target goes through AppJump.
                BannersEntity banner = banners.get(position);
                String link = banner.getLink();
                if (!TextUtils.isEmpty(link) && !link.equals("#")) {
                    if (banner.getTarget() == 0) {
                        Intent intent = new Intent(v.getContext(), ConverWebActivity.class);
                        intent.putExtra("intend_data", banner.getLink());
                        v.getContext().startActivity(intent);
                    } else {
                        new AppJump(context, banner.getLink(), "").jumpEvent();
                    }
                }
            }
        });
    }

    public void setOnBroadcasterClickListener(OnBroadcasterClickListener listener) {
        this.listener = listener;
    }


    /**
     * Sizes the pager to the full screen width and a third of it in height, for example 1080 px
     * wide gives 1080 by 360 px. The pager's parent must be a FrameLayout for the cast to hold.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder{
        ViewPager viewPager;
        ViewGroup   indicatorContainer;

        public BannerViewHolder(View itemView) {
            super(itemView);

            viewPager = itemView.findViewById(R.id.banner_pager);
            indicatorContainer = itemView.findViewById(R.id.indicator_container);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)viewPager.getLayoutParams();
            int screenWidth = ApplicationHelper.getInstance().screenWidth;
            lp.height = screenWidth / 3;
            lp.width= screenWidth;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            viewPager.setLayoutParams(lp);



        }
    }
    /**
     * Each cell is a square half the screen wide, for example a 1080 px screen gives a 540 by 540
     * px container and portrait. Its constructor also writes the adapter's shared static itemWidth
     * and itemHeight.
     */
    public static class BroadcasterViewHolder extends RecyclerView.ViewHolder {
        private TextView          statusView;        // 主播在线或离线显示的状态
        private TextView          likeCountView;   // 主播被赞总数
        private TextView          nicknameView;   // 用户名
        private TextView          locationView;    // 国家或省市地址
        private ImageView         portraitView;
        private ImageView         onlineIcon;
        private ImageView newBadgeView;
        private RelativeLayout    itemContainer;
        private LinearLayout      locationContainer;

        public BroadcasterViewHolder(View itemView) {
            super(itemView);

            statusView = itemView.findViewById(R.id.onlineInfoView);
            onlineIcon = itemView.findViewById(R.id.onlineFlag);
            likeCountView = itemView.findViewById(R.id.broadcasterLikeCount);
            nicknameView = itemView.findViewById(R.id.broadcasterName);
            locationView = itemView.findViewById(R.id.broadcasterLocation);
            portraitView = itemView.findViewById(R.id.broadcasterPortrait);
            newBadgeView = itemView.findViewById(R.id.is_new);
            itemContainer = itemView.findViewById(R.id.item_layout);
            locationContainer = itemView.findViewById(R.id.container_location);


            int screenWidth= ApplicationHelper.getInstance().screenWidth - 0;

            // The cast requires item_layout to sit inside a FrameLayout, and lp is changed in
            // place before the view is measured.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itemContainer.getLayoutParams();
            itemWidth = screenWidth/2;
            itemHeight = itemWidth;
            lp.width = itemWidth - 0;
            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) portraitView.getLayoutParams();
            imageLayoutParams.width = itemWidth;
            imageLayoutParams.height = itemHeight;
            portraitView.setLayoutParams(imageLayoutParams);
            lp.height = itemHeight;
        }

    }

    /**
     * Receives the index into the broadcaster list, with the banner row already subtracted.
     */
    public interface OnBroadcasterClickListener {
        void onBroadcasterClick(int position);
    }

}
