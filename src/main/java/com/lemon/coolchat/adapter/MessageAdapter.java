package com.lemon.coolchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.entity.ExtraEntity;
import com.lemon.coolchat.entity.SimpleBroadcaster;
import com.lemon.coolchat.model.ChatRecordModel;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.JsonUtils;

import java.util.List;

/**
 * The conversation list: per peer its avatar and nickname (from the local SimpleBroadcaster
 * cache; the uid until it is known), the latest message (media shown as a label), its time and the
 * unread count. Tapping the avatar reports the peer's uid; row taps are the screen's.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ConversationHolder> {

    public interface OnAvatarClickListener {
        void onAvatarClick(String uid);
    }

    private final Context context;
    private List<ChatRecordModel> records;
    private OnAvatarClickListener avatarClickListener;

    public MessageAdapter(Context context, List<ChatRecordModel> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * Does not notify; the caller must.
     */
    public void setData(List<ChatRecordModel> records) {
        this.records = records;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        this.avatarClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    @NonNull
    @Override
    public ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ConversationHolder(LayoutInflater.from(context).inflate(R.layout.item_message_conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationHolder holder, int position) {
        final ChatRecordModel record = records.get(position);
        // A DAO lookup on every bind; a null uid skips it.
        SimpleBroadcaster peer = record.getUid() == null ? null : SimpleBroadcasterDao.getInstance().findByUid(record.getUid());
        if (peer != null && !TextUtils.isEmpty(peer.getNickname())) {
            holder.name.setText(peer.getNickname());
        } else {
            // Until the peer is cached with a nickname, the uid stands as the name.
            holder.name.setText(record.getUid());
        }
        GlideUtils.loadPlaceholderImage(peer == null ? null : peer.getPortrait(), holder.avatar);
        holder.content.setText(describe(record));
        // A send time of zero or less leaves the time blank.
        holder.time.setText(record.getSendTime() > 0 ? CommonUtils.formatMessageTime(context, record.getSendTime()) : "");
        if (record.getUnreadNum() > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            // Capped: 99 shows "99", 100 shows "99+".
            holder.unread.setText(record.getUnreadNum() > 99 ? "99+" : String.valueOf(record.getUnreadNum()));
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        // The record is captured at bind; the listener is read at click time.
        holder.avatar.setOnClickListener(v -> {
            if (avatarClickListener != null) {
                avatarClickListener.onAvatarClick(record.getUid());
            }
        });
    }

    /**
     * Only images, videos and calls get a label. Any other type, missing extra or bad JSON shows
     * the last content, "" when null.
     */
    private String describe(ChatRecordModel record) {
        int type = 1;
        if (!TextUtils.isEmpty(record.getExtra())) {
            try {
                ExtraEntity extra = JsonUtils.fromJson(record.getExtra(), ExtraEntity.class);
                if (extra != null) {
                    type = extra.getMessageType();
                }
            } catch (RuntimeException ignored) {
            }
        }
        switch (type) {
            case 2:
                return context.getString(R.string.ui_message_image);
            case 14:
                return context.getString(R.string.ui_message_video);
            case 18:
                return context.getString(R.string.ui_chat_video_call);
            default:
                return record.getLastContent() == null ? "" : record.getLastContent();
        }
    }

    static class ConversationHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView content;
        final TextView time;
        final TextView unread;

        ConversationHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.conv_avatar);
            name = itemView.findViewById(R.id.conv_name);
            content = itemView.findViewById(R.id.conv_content);
            time = itemView.findViewById(R.id.conv_time);
            unread = itemView.findViewById(R.id.conv_unread);
        }
    }
}
