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

import com.bumptech.glide.Glide;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.entity.ChatRecord;
import com.lemon.coolchat.entity.ExtraEntity;
import com.lemon.coolchat.entity.MediaEntity;
import com.lemon.coolchat.entity.SimpleBroadcaster;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of a private chat. A record with chat type 1 is the user's own (right side, own avatar,
 * sending spinner while send state is 2, resend button when it is 1, failed); any other record is the
 * peer's (left side). The record's extra (an ExtraEntity) picks the content: 2 image, 8 gift
 * (text plus the gift picture), 10 tip (centred line), 14 video (cover with a play mark, a lock
 * while locked), 15 room card, 18 call status (tapping it starts a video call); anything else is
 * text. A time line is shown above a record more than five minutes after the previous one.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ChatViewHolder> {

    /**
     * Callbacks get the adapter position at the moment of the tap, so they stay right after rows
     * are inserted above.
     */
    public interface ChatItemListener {
        void onImageClick(int position);

        void onResendClick(int position);

        void onVideoClick(int position);

        void onVideoChatClick(int position);
    }

    private static final int TYPE_PEER = 0;
    private static final int TYPE_MINE = 1;
    private static final int TYPE_TIP = 2;
    /**
     * Record times are compared in milliseconds: 5 * 60 * 1000 = 300000 ms.
     */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    private final Context context;
    private List<ChatRecord> records;
    private ChatItemListener listener;
    /** Peer portraits already found in the local cache, by uid. */
    private final Map<String, String> peerPortraits = new HashMap<>();

    public ChatMessageAdapter(Context context, List<ChatRecord> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged or a finer notify after swapping
     * the list.
     */
    public void setData(List<ChatRecord> records) {
        this.records = records;
    }

    public void setChatItemListener(ChatItemListener listener) {
        this.listener = listener;
    }

    /**
     * Null means no usable extra, either empty or not parseable as an ExtraEntity; callers treat
     * that as plain text (type 1). It parses again on every call.
     */
    private static ExtraEntity extraOf(ChatRecord record) {
        if (TextUtils.isEmpty(record.getExtra())) {
            return null;
        }
        try {
            return JsonUtils.fromJson(record.getExtra(), ExtraEntity.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int messageTypeOf(ChatRecord record) {
        ExtraEntity extra = extraOf(record);
        return extra == null ? 1 : extra.getMessageType();
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatRecord record = records.get(position);
        // The tip check comes before the chat type, so a tip from either side gets the centred
        // layout.
        if (messageTypeOf(record) == 10) {
            return TYPE_TIP;
        }
        return record.getChatType() == 1 ? TYPE_MINE : TYPE_PEER;
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_TIP ? R.layout.item_chat_tips
                : viewType == TYPE_MINE ? R.layout.item_chat_right : R.layout.item_chat_left;
        return new ChatViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        ChatRecord record = records.get(position);
        bindTime(holder, position, record);
        // Tip rows have no avatar, content or send-state views, so binding stops here.
        if (getItemViewType(position) == TYPE_TIP) {
            holder.text.setText(record.getMessage());
            return;
        }
        bindAvatar(holder, record);
        bindContent(holder, record, extraOf(record));
        // findViewById gives null where a layout lacks the view, so only layouts that have it get
        // the send state.
        if (holder.sending != null) {
            holder.sending.setVisibility(record.getSendState() == 2 ? View.VISIBLE : View.GONE);
        }
        if (holder.resend != null) {
            holder.resend.setVisibility(record.getSendState() == 1 ? View.VISIBLE : View.GONE);
            holder.resend.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onResendClick(pos);
                }
            });
        }
    }

    private void bindTime(ChatViewHolder holder, int position, ChatRecord record) {
        // Strictly greater than the gap: records at 10:00:00 and 10:05:00 differ by 300000 ms, so
        // the second gets no time line. Row 0 always shows one.
        boolean show = position == 0 || record.getLtime() - records.get(position - 1).getLtime() > TIME_GAP;
        holder.time.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            holder.time.setText(CommonUtils.formatMessageTime(context, record.getLtime()));
        }
    }

    /**
     * Only found portraits are memoised, so an unknown peer is looked up in the DAO again on every
     * bind until it is stored.
     */
    private void bindAvatar(ChatViewHolder holder, ChatRecord record) {
        String portrait = null;
        if (record.getChatType() == 1) {
            if (MyApplication.getBroadcaster() != null) {
                portrait = MyApplication.getBroadcaster().getPortrait();
            }
        } else {
            portrait = peerPortraits.get(record.getUid());
            if (portrait == null) {
                SimpleBroadcaster peer = SimpleBroadcasterDao.getInstance().findByUid(record.getUid());
                if (peer != null && peer.getPortrait() != null) {
                    portrait = peer.getPortrait();
                    peerPortraits.put(record.getUid(), portrait);
                }
            }
        }
        GlideUtils.loadPlaceholderImage(portrait, holder.avatar);
    }

    private void bindContent(final ChatViewHolder holder, ChatRecord record, ExtraEntity extra) {
        // Holders are reused across types, so every view is reset first; otherwise a recycled
        // image row would keep its picture, play mark or lock on a text row.
        int type = extra == null ? 1 : extra.getMessageType();
        holder.text.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.GONE);
        holder.play.setVisibility(View.GONE);
        holder.lock.setVisibility(View.GONE);
        holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.content.setOnClickListener(null);
        switch (type) {
            case 2:
                holder.text.setVisibility(View.GONE);
                showImage(holder, record.getMessage());
                holder.content.setOnClickListener(v -> click(holder, 2));
                break;
            case 8:
                holder.text.setText(record.getMessage());
                // Types 8, 14, 15 and 18 can only come from a parsed extra, so extra is not null
                // in these cases.
                showImage(holder, extra.getExtra());
                break;
            case 14: {
                holder.text.setVisibility(View.GONE);
                MediaEntity media = null;
                try {
                    // Bad media JSON still gives a video row: no cover, but the play mark and the
                    // click.
                    media = JsonUtils.fromJson(extra.getExtra(), MediaEntity.class);
                } catch (RuntimeException ignored) {
                }
                showImage(holder, media == null ? null : media.getCover());
                holder.play.setVisibility(View.VISIBLE);
                // The lock shows only on the peer's videos, never on the user's own.
                if (media != null && media.isLocked() && record.getChatType() != 1) {
                    holder.lock.setVisibility(View.VISIBLE);
                    holder.lock.setText(context.getString(R.string.ui_chat_video_locked, media.getDiamonds()));
                }
                holder.content.setOnClickListener(v -> click(holder, 14));
                break;
            }
            case 15:
                // The room card uses the extra's own message when it has one, otherwise the
                // record's.
                holder.text.setText(TextUtils.isEmpty(extra.getMessage()) ? record.getMessage() : extra.getMessage());
                showImage(holder, extra.getExtra());
                break;
            case 18:
                // An empty message gives the plain call label; otherwise the message is put into
                // the duration text.
                holder.text.setText(TextUtils.isEmpty(record.getMessage())
                        ? context.getString(R.string.ui_chat_video_call)
                        : context.getString(R.string.ui_chat_video_call_duration, record.getMessage()));
                holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ui_ic_video_call, 0, 0, 0);
                holder.content.setOnClickListener(v -> click(holder, 18));
                break;
            default:
                holder.text.setText(record.getMessage());
                break;
        }
    }

    /**
     * An empty url clears any pending Glide load and the drawable, so a recycled view neither
     * keeps nor later receives the previous picture.
     */
    private void showImage(ChatViewHolder holder, String url) {
        holder.image.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(url)) {
            Glide.with(context).clear(holder.image);
            holder.image.setImageDrawable(null);
        } else {
            GlideUtils.loadPlainImageIfNotEmpty(url, holder.image);
        }
    }

    /**
     * Type 2 reports an image, 14 a video, anything else (18) a video call.
     */
    private void click(ChatViewHolder holder, int type) {
        int pos = holder.getAdapterPosition();
        if (listener == null || pos == RecyclerView.NO_POSITION) {
            return;
        }
        if (type == 2) {
            listener.onImageClick(pos);
        } else if (type == 14) {
            listener.onVideoClick(pos);
        } else {
            listener.onVideoChatClick(pos);
        }
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final ImageView avatar;
        final View content;
        final TextView text;
        final ImageView image;
        final ImageView play;
        final TextView lock;
        final View sending;
        final ImageView resend;

        ChatViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.chat_time);
            avatar = itemView.findViewById(R.id.chat_avatar);
            content = itemView.findViewById(R.id.chat_content);
            text = itemView.findViewById(R.id.chat_text);
            image = itemView.findViewById(R.id.chat_image);
            play = itemView.findViewById(R.id.chat_video_play);
            lock = itemView.findViewById(R.id.chat_video_lock);
            sending = itemView.findViewById(R.id.chat_sending);
            resend = itemView.findViewById(R.id.chat_resend);
        }
    }
}
