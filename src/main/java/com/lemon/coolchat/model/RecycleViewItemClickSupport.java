/*
 * Adds item click and long-click callbacks to a RecyclerView without changing the adapter. addTo
 * stores one instance in the view's tag and registers a child-attach listener. Each time a child
 * view attaches, the shared view listeners are set on it, but only for the item listeners already
 * set at that moment. Those shared listeners find the child's ViewHolder and pass its adapter
 * position on. Item listeners should therefore be set right after addTo. removeFrom unregisters
 * the attach listener and clears the tag, but listeners already set on child views stay.
 */
package com.lemon.coolchat.model;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lemon.coolchat.R;

public class RecycleViewItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    /**
     * Storing itself in the tag lets addTo find this instance again, so repeated calls never
     * register a second attach listener.
     */
    private RecycleViewItemClickSupport(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
        // The attach listener used here is already built: Java runs field initializers, including
        // those declared below, before the constructor body.
        this.mRecyclerView.setTag(R.id.item_click_support, this);
        this.mRecyclerView.addOnChildAttachStateChangeListener(this.mAttachListener);
    }

    /**
     * Returns the existing instance when the tag holds one, so addTo(rv) twice yields the same
     * object and its listeners.
     */
    public static RecycleViewItemClickSupport addTo(RecyclerView recyclerView){
        RecycleViewItemClickSupport itemClickSupport = (RecycleViewItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if(itemClickSupport == null){
            itemClickSupport = new RecycleViewItemClickSupport(recyclerView);
        }
        return itemClickSupport;
    }

    private void detach(RecyclerView view){
        view.removeOnChildAttachStateChangeListener(this.mAttachListener);
        view.setTag(R.id.item_click_support, null);
    }

    /**
     * Returns null when nothing was attached. Click listeners already set on child views are not
     * removed.
     */
    public static RecycleViewItemClickSupport removeFrom(RecyclerView view){
        RecycleViewItemClickSupport support = (RecycleViewItemClickSupport) view.getTag(R.id.item_click_support);
        if(support != null){
            support.detach(view);
        }
        return support;
    }

    /**
     * Returns this for chaining, e.g. addTo(rv).setOnItemClickListener(l). Only children attached
     * afterwards get the click handler.
     */
    public RecycleViewItemClickSupport setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }

    public RecycleViewItemClickSupport setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        this.mOnItemLongClickListener = onItemLongClickListener;
        return this;
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * A single listener is shared by every child and finds the position of the clicked view at
     * click time.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mOnItemClickListener != null){
                RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(v);
                // The adapter position may be RecyclerView.NO_POSITION (-1) while adapter updates
                // are pending; it is passed through unchanged.
                mOnItemClickListener.onItemClicked(mRecyclerView, viewHolder.getAdapterPosition(), v);
            }
        }
    };

    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(mOnItemLongClickListener != null){
                RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(v);
                // The item listener's return value decides whether the long press is consumed;
                // true stops a click from also firing.
                return mOnItemLongClickListener.onItemLongClicked(mRecyclerView, viewHolder.getAdapterPosition(), v);
            }
            // With no item listener, false leaves the long press unconsumed.
            return false;
        }
    };

    /**
     * Runs for every child attached to the window, including recycled views that attach again.
     */
    private RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if(mOnItemClickListener != null){
                view.setOnClickListener(mOnClickListener);
            }
            if(mOnItemLongClickListener != null){
                view.setOnLongClickListener(mOnLongClickListener);
            }
        }

        // Nothing is cleared here, so a detached view keeps its listeners when it is reused.
        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };
}
