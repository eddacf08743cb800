package com.lemon.coolchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.ConverWebActivity;
import com.lemon.coolchat.adapter.banner.BannerPagerAdapter;
import com.lemon.coolchat.entity.BannersEntity;
import com.lemon.coolchat.entity.User;
import com.lemon.coolchat.model.AppJump;
import com.lemon.coolchat.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The online users: a banner carousel first (when there are banners), then one row per user with
 * avatar, nickname, a chat button and a call button. The buttons report the user's uid and
 * nickname. A banner opens its link like the home grid does: target 0 in the in-app web page,
 * other targets through {@link AppJump}.
 */
public class OnlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnChatClickListener {
        void onChatClick(String uid, String nickName);
    }

    public interface OnCallClickListener {
        void onCallClick(String uid, String nickName);
    }

    private static final int TYPE_BANNER = 0;
    private static final int TYPE_USER = 1;

    private final Context context;
    private List<User> users = new ArrayList<>();
    private List<BannersEntity> banners = new ArrayList<>();
    private OnChatClickListener chatClickListener;
    private OnCallClickListener callClickListener;

    /**
     * setData notifies, which is harmless before the adapter is attached.
     */
    public OnlineAdapter(Context context, List<User> users, List<BannersEntity> banners) {
        this.context = context;
        setData(users, banners);
    }

    public void setData(List<User> users, List<BannersEntity> banners) {
        // Null lists become empty ones, so counts and isEmpty never meet null.
        this.users = users == null ? new ArrayList<>() : users;
        this.banners = banners == null ? new ArrayList<>() : banners;
        notifyDataSetChanged();
    }

    public void setOnChatClickListener(OnChatClickListener listener) {
        this.chatClickListener = listener;
    }

    public void setOnCallClickListener(OnCallClickListener listener) {
        this.callClickListener = listener;
    }

    /**
     * All banners share one row at position 0, present only when there is at least one banner.
     */
    private int bannerRows() {
        return banners.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return bannerRows() + users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Users start at 1 when the banner row exists, otherwise at 0.
        return position < bannerRows() ? TYPE_BANNER : TYPE_USER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(inflater.inflate(R.layout.item_online_banner, parent, false));
        }
        return new UserHolder(inflater.inflate(R.layout.item_online_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            bindBanners((BannerHolder) holder);
            return;
        }
        // With banners, position 3 is users[2].
        final User user = users.get(position - bannerRows());
        UserHolder h = (UserHolder) holder;
        h.nickname.setText(user.getNickname());
        GlideUtils.loadPlaceholderImage(user.getPortrait(), h.avatar);
        h.chat.setOnClickListener(v -> {
            if (chatClickListener != null) {
                chatClickListener.onChatClick(user.getUid(), user.getNickname());
            }
        });
        h.call.setOnClickListener(v -> {
            if (callClickListener != null) {
                callClickListener.onCallClick(user.getUid(), user.getNickname());
            }
        });
    }

    private void bindBanners(BannerHolder holder) {
        // The pager adapter and its page listener are set up once per holder; later binds only
        // pass new banners, so no duplicate page-change callbacks pile up.
        if (holder.adapter == null) {
            holder.adapter = new BannerPagerAdapter(context, holder.pager, holder.indicators);
            holder.pager.setAdapter(holder.adapter);
            holder.pager.addOnPageChangeListener(holder.adapter);
        }
        holder.adapter.setBanners(banners);
        // The lambda reads the current banner list at tap time; the size check guards a list
        // swapped for a shorter one.
        holder.adapter.setOnBannerClickListener((v, position) -> {
            if (position >= banners.size()) {
                return;
            }
            BannersEntity banner = banners.get(position);
            String link = banner.getLink();
            // An empty link or "#" does nothing.
            if (TextUtils.isEmpty(link) || link.equals("#")) {
                return;
            }
            if (banner.getTarget() == 0) {
                Intent intent = new Intent(v.getContext(), ConverWebActivity.class);
                intent.putExtra("intend_data", link);
                v.getContext().startActivity(intent);
            } else {
                new AppJump(v.getContext(), link, "").jumpEvent();
            }
        });
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        final ViewPager pager;
        final LinearLayout indicators;
        BannerPagerAdapter adapter;

        BannerHolder(View itemView) {
            super(itemView);
            pager = itemView.findViewById(R.id.online_banner_pager);
            indicators = itemView.findViewById(R.id.online_banner_indicators);
        }
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView nickname;
        final View chat;
        final View call;

        UserHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.online_avatar);
            nickname = itemView.findViewById(R.id.online_nickname);
            chat = itemView.findViewById(R.id.online_chat);
            call = itemView.findViewById(R.id.online_call);
        }
    }
}
