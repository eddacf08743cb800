/*
 * Fills a ListView with invitation records, one row per InviteDetailEntity. getView reuses the
 * holder tagged on a recycled row, or inflates the row and tags a new holder. It then sets the
 * avatar, a message whose template and colour depend on the category, the nickname, the score and
 * the formatted creation time. getItem returns null and getItemId returns 0, so callers read row
 * data from their own list.
 */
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
import com.lemon.coolchat.entity.InviteDetailEntity;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.DensityUtils;
import com.lemon.coolchat.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友明细列表的适配器
 */
public class InviteDetailAdapter extends BaseAdapter {

    private Context context;
    private List<InviteDetailEntity> invites = new ArrayList<>();

    public InviteDetailAdapter(Context context, List<InviteDetailEntity> invites) {
        this.context = context;
        // The list is kept by reference, so getCount and getView see later changes to the caller's
        // list.
        this.invites = invites;
        LayoutInflater.from(context);
        DensityUtils.dp2px(context, 60.0F);
    }

    @Override
    public int getCount() {
        return invites.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        // A fresh holder is allocated on every call, but on a recycled row it is replaced by the
        // one stored in the tag.
        InviteViewHolder holder = new InviteViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_invite_detail, null);
            holder.avatarView = convertView.findViewById(R.id.avatar);
            holder.nicknameView = convertView.findViewById(R.id.nickname);
            holder.messageView = convertView.findViewById(R.id.message);
            holder.timeView = convertView.findViewById(R.id.time);
            holder.scoreView = convertView.findViewById(R.id.score);
            convertView.setTag(holder);
        } else {
            holder = (InviteViewHolder) convertView.getTag();
        }
        InviteDetailEntity invite = invites.get(position);
        // A null entry returns the row unchanged, so a recycled row keeps its previous content.
        if (invite == null) {
            return convertView;
        }
        // An empty portrait shows the bundled default head image instead of a remote load.
        if (!TextUtils.isEmpty(invite.getPortrait())) {
               GlideUtils.loadPlaceholderImage(invite.getPortrait(), holder.avatarView);
        } else {
            Glide.with(context).load(R.drawable.head_default).into(holder.avatarView);
        }

        // Category 0 formats invite_friends_hint with the nickname in a grey tone. Any other
        // category formats invite_again_hint with the nickname and the value in a highlight
        // colour.
        if (invite.getCategoryId() == 0) {
            String message = String.format(context.getString(R.string.invite_friends_hint), invite.getNickname());
            holder.messageView.setText(message);
            holder.messageView.setTextColor(context.getResources().getColor(R.color.new_text_666666));
        } else {
            String message = String.format(context.getString(R.string.invite_again_hint), invite.getNickname(), invite.getValue() + "");
            holder.messageView.setText(message);
            holder.messageView.setTextColor(context.getResources().getColor(R.color.new_ffad10));
        }
        holder.nicknameView.setText(invite.getNickname());
        // Appending "" makes the score a String, so setText does not treat it as a resource id.
        holder.scoreView.setText(invite.getScore() + "");
        // The creation time goes through Long.valueOf before being formatted as yyyy-MM-dd
        // HH:mm:ss, so it has to hold a whole number.
        holder.timeView.setText(CommonUtils.formatDate("yyyy-MM-dd HH:mm:ss", Long.valueOf(invite.getCreatedAt())));
        return convertView;
    }

    public static class InviteViewHolder {
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView messageView;
        private TextView timeView;
        private TextView scoreView;
    }
}
