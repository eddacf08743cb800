package com.lemon.coolchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.entity.Page;

import java.util.List;

/**
 * The quick replies of the chat screen. A tap marks that reply selected (and the others not) and
 * reports its position.
 */
public class QuickReplyAdapter extends RecyclerView.Adapter<QuickReplyAdapter.ReplyHolder> {

    /**
     * Receives the adapter position current at tap time, never NO_POSITION.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<Page> pages;
    private final Context context;
    private OnItemClickListener listener;

    public QuickReplyAdapter(List<Page> pages, Context context) {
        this.pages = pages;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty strip instead of failing.
        return pages == null ? 0 : pages.size();
    }

    @NonNull
    @Override
    public ReplyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReplyHolder(LayoutInflater.from(context).inflate(R.layout.item_quick_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ReplyHolder holder, int position) {
        Page page = pages.get(position);
        holder.text.setText(page.getText());
        holder.text.setSelected(page.isSelect());
        // The position is read again at tap time because the bound position goes stale once rows
        // are inserted or removed.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // NO_POSITION means the row is being removed or its layout is pending, so the tap is
            // ignored.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Exactly one entry ends up selected, and it is written into the caller's list because
            // the list is held, not copied.
            for (int i = 0; i < pages.size(); i++) {
                pages.get(i).setSelect(i == pos);
            }
            if (listener != null) {
                listener.onItemClick(pos);
            }
        });
    }

    static class ReplyHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ReplyHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.quick_reply_text);
        }
    }
}
