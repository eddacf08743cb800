/*
 * Fills a two-column album preview grid from a list of MediaEntity. The constructor computes one
 * square cell size from the screen width and spacing into static fields shared by every instance.
 * getView inflates and sizes a row once, then bindMedia fills it. Entries with uid -1000 become
 * inert placeholder cells. Real entries load a photo URL or video cover, blur locked unpaid videos
 * unless the current broadcaster passes the membership check, and show a paid icon. Clicks report
 * the position together with the constructor's mode.
 */
package com.lemon.coolchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.entity.MediaEntity;
import com.lemon.coolchat.utils.ApplicationHelper;
import com.lemon.coolchat.utils.DensityUtils;
import com.lemon.coolchat.utils.GlideUtils;

import java.util.List;

/**
 *  相册预览页面的适配器
 */
public class MediaPreviewAdapter extends BaseAdapter {
    private Context context;
    private List<MediaEntity>   mediaList;
    private int spacing;
    /**
     * Static, so a new adapter resizes the cells of every instance.
     */
    private static int cellWidth;
    private static int cellHeight;
    private ImageView measureView;
    /**
     * Passed back unchanged with every click so the listener can tell which preview screen was
     * tapped.
     */
    private int     mode;
    private OnMediaClickListener listener;


    public interface OnMediaClickListener {
        void onMediaClick(int position, int mode);
    }

    public MediaPreviewAdapter(Context context, List<MediaEntity> medias, int mode) {
        this.context = context;
        this.mediaList = medias;
        LayoutInflater.from(context);

        spacing = DensityUtils.dp2px(context, 4.0F);
        // For example a 1080 px screen with 4 dp spacing at density 3, which is 12 px, gives 540 -
        // 24 = 516 px square cells.
        cellWidth = ApplicationHelper.getInstance().screenWidth / 2 - spacing * 2;
        cellHeight = cellWidth;
        this.mode = mode;
        measureView = new ImageView(context);
        measureView.buildDrawingCache(true);
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public MediaEntity getItem(int position) {
        // Returns the entity itself, unlike getItemId, which is always 0.
        return mediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaPreviewViewHolder  holder = new MediaPreviewViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_priview_media, null);
            holder.addMask = convertView.findViewById(R.id.mask_layer);
            holder.thumbnailView = convertView.findViewById(R.id.thumbnail);
            holder.videoIcon = convertView.findViewById(R.id.video_icon);
            holder.container = convertView.findViewById(R.id.item_container);
            holder.label = convertView.findViewById(R.id.item_label);
            holder.paidIcon = convertView.findViewById(R.id.ic_paid);
            holder.lockMask = convertView.findViewById(R.id.layer_locked);
            holder.thumbnailView.setDrawingCacheEnabled(true);

            // The container must sit inside a LinearLayout for this cast. The size is applied only
            // when a row is first inflated, because recycled rows already carry it.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
            lp.height = cellHeight;
            lp.width = cellWidth;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            holder.container.setLayoutParams(lp);

            convertView.setTag(holder);
        } else {
            holder = (MediaPreviewViewHolder)convertView.getTag();
        }
        bindMedia(position, holder);
        return convertView;
    }

    private void bindMedia(final int position,final MediaPreviewViewHolder  holder) {
        MediaEntity media = mediaList.get(position);
        // A uid of -1000 marks a placeholder cell. It shows a default cover for its type, with no
        // click listener, lock mask or paid icon.
        if (media.getUid() == -1000) {
            holder.container.setOnClickListener(null);
            holder.lockMask.setVisibility(View.GONE);
            holder.paidIcon.setVisibility(View.GONE);
            holder.addMask.setVisibility(View.INVISIBLE);
            if ("photo".equals(media.getType())) {
                holder.thumbnailView.setImageResource(R.drawable.default_live_cover);
            } else {
                holder.thumbnailView.setImageResource(R.drawable.default_video_cover);
            }
            holder.label.setVisibility(View.INVISIBLE);
            holder.videoIcon.setVisibility(View.INVISIBLE);
        } else {
            // The listener field is read at click time, not bind time, so
            // clearOnMediaClickListener also silences cells that are already bound.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMediaClick(position, mode);
                    }
                }
            });
            String url;
            if (media.getType().equals("photo")){
                url = media.getUrl();
            }else {
                url = media.getCover();
            }

            // With an empty URL the thumbnail, lock mask and paid icon are left as the recycled
            // row had them.
            if (!TextUtils.isEmpty(url)) {
                // Only type "video" can be blurred; photos and other types always load clear
                // through the same transformed load.
                if (media.getType().equals("video")) {
                    //锁定且未付费的视频，在会员无效或等级低于2时加密显示
                    if (media.isLocked() && !media.isPay() && (!(MyApplication.getBroadcaster().getIsValid() != 0 && MyApplication.getBroadcaster().getLevel() >= 2))) {
                        GlideUtils.loadDefaultBlurredImage(url, holder.thumbnailView);
                        holder.lockMask.setVisibility(View.VISIBLE);  //显示加密遮罩
                    } else {
                        GlideUtils.loadTransformedImage(url, 1, holder.thumbnailView, R.drawable.default_live_cover);
                        holder.lockMask.setVisibility(View.GONE);  //隐藏加密遮罩
                    }
                } else {
                    GlideUtils.loadTransformedImage(url, 1, holder.thumbnailView, R.drawable.default_live_cover);
                    holder.lockMask.setVisibility(View.GONE);  //隐藏加密遮罩
                }
                // The paid icon follows isPay only when there is a URL to show.
                if (media.isPay()) {
                    holder.paidIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.paidIcon.setVisibility(View.GONE);
                }
            }

            // The add mask stays hidden on every real media cell.
            holder.addMask.setVisibility(View.INVISIBLE);

            if ("photo".equals(media.getType())) {
                holder.videoIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.VISIBLE);
            }
        }
    }
    public void setOnMediaClickListener(OnMediaClickListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener, the null check in the click handler makes later taps do nothing.
     */
    public void clearOnMediaClickListener() {
        if (listener != null) {
            listener = null;
        }
    }

    public static class MediaPreviewViewHolder {
        private LinearLayout addMask;
        private LinearLayout lockMask;
        private ImageView thumbnailView;
        private ImageView videoIcon;
        private RelativeLayout container;
        private TextView label;
        private ImageView paidIcon;
    }

   
}
