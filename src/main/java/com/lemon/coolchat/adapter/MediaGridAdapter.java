/*
 * Shows media thumbnails in a RecyclerView grid of square cells, sized from the screen width and
 * column count. Each bind follows one of three paths. Entries with no type are shown as
 * in-progress items with a progress ring. Typed entries show the photo URL or the video cover, and
 * in fullImage mode locked ones are blurred behind a lock layer. Click and long click both report
 * the bound position to listeners, and setMediaList swaps the list and refreshes every cell.
 */
package com.lemon.coolchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lemon.coolchat.R;
import com.lemon.coolchat.entity.MediaEntity;
import com.lemon.coolchat.utils.ApplicationHelper;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.view.CompletedView;

import java.util.List;

/**
 * 媒体网格
 */
public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaGridViewHolder> {
    /**
     * Subtracted on both sides of each column when the cell width is computed.
     */
    private int padding;
    private int itemWidth;
    private int itemHeight;
    /**
     * Picks the bind path: true adds lock handling and a default cover for empty URLs, false loads
     * the URL directly.
     */
    private boolean fullImage;
    private Context context;
    private List<MediaEntity> mediaList;
    private OnItemLongClickListener longClickListener;
    private OnItemClickListener clickListener;

    public MediaGridAdapter(Context context, List<MediaEntity> mediaList, boolean fullImage, int column) {
        this.context = context;
        this.fullImage = fullImage;
        this.mediaList = mediaList;

        int screenWidth = ApplicationHelper.getInstance().screenWidth;
        // For example a 1080 px screen with 3 columns and padding 0 gives 360 by 360 px cells. The
        // holders read these values, so they must be set before any holder is created.
        itemWidth = (screenWidth / column) - padding * 2;
        itemHeight = itemWidth;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return mediaList == null? 0 : mediaList.size();
    }

    public void setMediaList(List<MediaEntity> mediaList) {
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    @Override
    public MediaGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.grid_item_media_layout, parent, false);
        return new MediaGridViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(MediaGridViewHolder holder, final int position) {
        MediaEntity entity = mediaList.get(position);
        // An entry with no type is shown as in progress: no selection mark, no lock layer, and the
        // progress ring visible.
        if (entity == null || entity.getType() == null){
            Glide.with(context).load(mediaList.get(position).getUrl()).into(holder.thumbnailView);
            holder.selectedMark.setVisibility(View.INVISIBLE);
            holder.lockLayer.setVisibility(View.INVISIBLE);
            holder.progressView.setVisibility(View.VISIBLE);
            // A reported 100 is displayed as 99, while any other value is shown as is, for example
            // 57 stays 57.
            if (mediaList.get(position).getProgressBar() == 100){
                holder.progressView.setProgress(99);
            }else{
                holder.progressView.setProgress(mediaList.get(position).getProgressBar());
            }
            if(entity.isVideo()){
                holder.videoIcon.setVisibility(View.VISIBLE);
            }else{
                holder.videoIcon.setVisibility(View.GONE);
            }
        } else {
            // fullImage mode blurs locked items and shows the lock layer. Unlocked items with an
            // empty URL show the default live cover.
            if (fullImage) {
                String url;
                // Type "photo" shows the media URL itself, and every other type shows its cover
                // image.
                if (entity.getType().equals("photo")) {
                    url = entity.getUrl();
                }else{
                    url= entity.getCover();
                }

                if (entity.isLocked()) {
                    holder.lockLayer.setVisibility(View.VISIBLE);
                    GlideUtils.loadDefaultBlurredImage(url, holder.thumbnailView);
                }else {
                    holder.lockLayer.setVisibility(View.GONE);
                    if(TextUtils.isEmpty(url)){
                        Glide.with(context).load(R.drawable.default_live_cover).into(holder.thumbnailView);
                    }else{
                        GlideUtils.loadImage(url, holder.thumbnailView, R.drawable.default_live_cover);
                    }
                }
                if (entity.isSelected()) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedMark.setVisibility(View.INVISIBLE);
                }

                if ("photo".equals(entity.getType())) {
                    holder.videoIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                }
            } else {
                // This path never changes the lock layer, so a recycled cell keeps the visibility
                // it last had.
                String url;
                if (entity.getType().equals("photo")){
                    url = entity.getUrl();
                }else {
                    url = entity.getCover();
                }

                GlideUtils.loadImage(url, holder.thumbnailView, R.drawable.default_live_cover);
                if (entity.isSelected()) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedMark.setVisibility(View.INVISIBLE);
                }
                if ("photo".equals(entity.getType())) {
                    holder.videoIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                }
            }

            // Typed entries are finished, so the progress ring is hidden on both display paths.
            holder.progressView.setVisibility(View.GONE);
        }

        // Both listeners capture the position at bind time and are called without a null check, so
        // they must be set before a cell can be tapped or pressed.
        holder.itemContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onItemLongClick(position);
                // Returning true consumes the long press, so the click listener does not also fire.
                return true;
            }
        });

        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position);
            }
        });

    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Not static, because it reads the enclosing adapter's itemWidth and itemHeight.
     */
    class MediaGridViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout selectedMark;
        private ImageView thumbnailView;
        private LinearLayout lockLayer;
        private ImageView videoIcon;
        private CompletedView progressView;
        private RelativeLayout itemContainer;

        public MediaGridViewHolder(View itemView) {
            super(itemView);

            selectedMark = itemView.findViewById(R.id.mask_layer);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
            lockLayer = itemView.findViewById(R.id.layer_locked);
            videoIcon = itemView.findViewById(R.id.video_icon);
            itemContainer = itemView.findViewById(R.id.item_container);
            progressView = itemView.findViewById(R.id.completed_view);
            // 缩略图与进度视图按列宽设置为正方形

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnailView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;

            // The progress ring gets the same square size so it covers the thumbnail exactly.
            RelativeLayout.LayoutParams rlayoutParams = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
            rlayoutParams.width = itemWidth;
            rlayoutParams.height = itemHeight;

            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) thumbnailView.getLayoutParams();
            imageLayoutParams.width = itemWidth;
            imageLayoutParams.height = itemHeight;
            thumbnailView.setLayoutParams(imageLayoutParams);


        }
    }

    /**
     * Receives the adapter position of the long-pressed cell.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
