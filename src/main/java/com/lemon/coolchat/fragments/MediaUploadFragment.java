/*
 * Shows a grid of video items for a broadcaster and drives the owner's video upload pipeline
 * through one Handler. A picked or recorded video gets a cover thumbnail and a placeholder entry
 * at index 0 of mediaList. It is then compressed and uploaded with a storage key fetched through
 * ApiClient, its cover is uploaded next, and finally both remote paths are submitted. Each stage
 * posts a message whose what code selects the next step in handleMessage, so earlier stages must
 * set the shared fields localPath, coverPath, videoName, aliyunKey, remotePath and remoteAuthPath
 * before later ones read them. Long-press actions (lock, set cover, remove) take the same route,
 * keeping the target index in selectedIndex until the reply message arrives.
 */
package com.lemon.coolchat.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.VideoViewPlayActivity;
import com.lemon.coolchat.adapter.MediaGridAdapter;
import com.lemon.coolchat.base.BaseFragment;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.dialog.ActionSheetDialog;
import com.lemon.coolchat.entity.AliyunKey;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.MediaEntity;
import com.lemon.coolchat.model.TakePhotosManager;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BaseResult;
import com.lemon.coolchat.result.MediaResult;
import com.lemon.coolchat.result.MediaSingleEntity;
import com.lemon.coolchat.result.StorageResult;
import com.lemon.coolchat.upload.UploadManager;
import com.lemon.coolchat.utils.CacheUtil;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.utils.ToastUtil;
import com.niuniu.web.callback.HttpCallback;
import com.vincent.videocompressor.VideoCompress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import vn.tungdx.mediapicker.activities.MediaPickerActivity;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

/**
 * Network callbacks mostly pass their result to handler as a message, and handleMessage does the
 * UI work on the shared mediaList and adapter.
 */
public class MediaUploadFragment extends BaseFragment {
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    protected Broadcaster broadcaster;
    private TakePhotosManager takePhotosManager;
    /**
     * Set true once the submit reply has arrived and cleared again by reloadMedia; case 9 reloads
     * the list only while it is true.
     */
    public Boolean uploadDone = false;
    //视频处理
    MediaEntity pendingEntity;
    /**
     * Starts as the picked or recorded file and is swapped for the compressed file in
     * compressVideo's onSuccess, so the upload in case 20107 sends the compressed copy.
     */
    private String localPath;
    /**
     * Local file holding the cover thumbnail; addPendingVideo also shows it as the placeholder's
     * image.
     */
    private String coverPath;
    private String coverName;
    /**
     * Video object name made of the time in milliseconds, an underscore and the own user id; for
     * example, 12345 and uid 42 give 12345_42.mp4.
     */
    private String videoName;
    private AliyunKey aliyunKey;
    /**
     * Object key of the uploaded cover image, set in uploadCover and sent by submitVideo.
     */
    private String remotePath;
    /**
     * Object key of the uploaded video, set in case 20107 and sent by submitVideo.
     */
    private String remoteAuthPath;
    private UploadManager uploader;
    private List<MediaItem> selectedMedia;
    //当前uid
    private String currentUid;
    private MediaGridAdapter adapter;

    ImageView addButton;
    RelativeLayout emptyView;
    //  删除，锁定某张图片，选中为 封面
    private int selectedIndex;
    /**
     * Action URL of the last operateMedia call; case 10101 compares it with ApiUrls.mediaCoverUrl
     * to tell a cover change from a removal.
     */
    private String operation;
    /**
     * This fragment's own media; the pending upload sits at index 0.
     */
    private List<MediaEntity> mediaList;
    /**
     * Last progress value drawn; starting at -1 lets the first value pass the repeat check in case
     * 20106.
     */
    private int lastProgress = -1;
    /**
     * Set true by loadMediaForBroadcaster when the broadcaster's uid equals the stored own uid;
     * passed to MediaGridAdapter when the adapter is created.
     */
    public boolean isSelf;
    /**
     * Used both as the GridLayoutManager column count and as an adapter argument, so the two stay
     * in step.
     */
    public int spanCount = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media_upload;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 ) {
                // Only the first item is used, since the picker was opened with
                // canSelectMultiVideo(false).
                selectedMedia = MediaPickerActivity.getMediaItemSelected(data);
                if (selectedMedia != null && selectedMedia.size() > 0) {
                    MediaItem mediaItem = selectedMedia.get(0);
                    localPath = mediaItem.getPathOrigin(getActivity());
                    mediaItem.getPathOrigin(getActivity());
                    coverName = new Date().getTime() + ".png";
                    coverPath = CommonUtils.getVideoPath(coverName);
                    String myUid = PrefsStore.getInstance().getString("my_userid");
                    videoName = new Date().getTime() + "_" + myUid + ".mp4";
                    // FULL_SCREEN_KIND asks ThumbnailUtils for a full-size frame. On null the
                    // second attempt below runs, and if that is also null no cover file is saved.
                    Bitmap originThum = createThumbnail(localPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    LogUtils.logDefault(localPath+"=====>"+originThum);
                    if (originThum != null) {
                        CacheUtil.saveFile(coverPath, CommonUtils.bitmapToBytes(originThum));
                        LogUtils.logError("缩略图"+coverPath,"sizi"+originThum.getByteCount());

                    } else {
                        LogUtils.logDefault("原图获取图片失败");
                        originThum = createThumbnail(coverPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                        if (originThum != null)
                            CacheUtil.saveFile(coverPath, CommonUtils.bitmapToBytes(originThum));
                    }

                    // Compression runs only when media was returned.
                    compressVideo(getActivity(), localPath,  CommonUtils.videoDir + "/compress_" + takePhotosManager.getStrVideoName(), 0);
                }
            } else if (requestCode == TakePhotosManager.VIDEO_REQUEST_CODE ) {
                final String tempvideoName = takePhotosManager.getStrVideoName();
                // The camera writes into videoDir under the name TakePhotosManager generated, so
                // the source path is rebuilt from that name.
                localPath = CommonUtils.videoDir + "/" + tempvideoName;

                String videoPath = CommonUtils.videoDir + "/" + tempvideoName;
                coverName = new Date().getTime() + ".png";
                LogUtils.logError("缩略图1",coverName);
                coverPath = CommonUtils.getVideoPath(coverName);
                LogUtils.logError("缩略图2",coverPath);
                String myUid = PrefsStore.getInstance().getString("my_userid");
                videoName = new Date().getTime() + "_" + myUid + ".mp4";
                Bitmap originThum = createThumbnail(localPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                LogUtils.logDefault(localPath+"=====>"+originThum);
                if (originThum != null) {
                    CacheUtil.saveFile(coverPath, CommonUtils.bitmapToBytes(originThum));
                    LogUtils.logError("缩略图"+coverPath,"sizi"+originThum.getByteCount());
                } else {
                    LogUtils.logDefault("原图获取图片失败");
                    originThum = createThumbnail(coverPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    if (originThum != null)
                        CacheUtil.saveFile(coverPath, CommonUtils.bitmapToBytes(originThum));
                }

                // The target name is the recorded name with a millisecond timestamp in front of
                // it, inside videoDir.
                compressVideo(getActivity(), localPath,  CommonUtils.videoDir + "/compress_" + new Date().getTime() + tempvideoName, 0);

            }
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addButton) {
            if (pendingEntity != null && !pendingEntity.isCanBt()) {
                showToast(getString(R.string.media_handling));
                return;
            }
            onAddClick();
        }
    }

    /**
     * 重新加载媒体信息
     */
    private void reloadMedia(String uid) {
        // Replaces mediaList wholesale with the server list, which drops any local placeholder;
        // pendingEntity is cleared and uploadDone reset so that case 9 can't fire again for a
        // finished upload. Success posts 101, which refreshes the adapter, while a failure, a
        // nonzero result or unparsable JSON posts 104 with a message.
        LogUtils.logDefault("重新获取媒体信息");
        // The loading dialog is shown only when the fragment is attached and resumed.
        if (isAdded()&&isResumed()) {
            DialogUtils.showLoading(getActivity(), true);
        }
        uploadDone = false;
        if (pendingEntity != null) {
            pendingEntity = null;
        }
        // Kept so that case 9 can reload the same user's list after an upload.
        currentUid = uid;
        ApiClient.getInstance().getMediaList("video", uid, true, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                if (isAdded())
                    handler.obtainMessage(104, getString(R.string.err_network)).sendToTarget();

            }

            @Override
            public void onSuccess(String content) {
                LogUtils.logDefault("重新获取媒体信息" + content);
                try {
                    MediaResult media = JsonUtils.fromJson(content, MediaResult.class);
                    if (media == null || media.getResult() != 0) {
                        if (media != null)
                            handler.obtainMessage(104, media.getMessage()).sendToTarget();
                        else
                            handler.obtainMessage(104, getString(R.string.err_network)).sendToTarget();
                    } else {
                        mediaList = media.getData();
                        handler.obtainMessage(101).sendToTarget();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    handler.obtainMessage(104, getString(R.string.err_network)).sendToTarget();

                }
            }
        });
    }


    /**
     * Creates the placeholder for the upload in progress. canBt false keeps clicks, long presses,
     * new picks and loadMediaForBroadcaster away from it, and its image is the local cover file.
     */
    private void addPendingVideo() {
        emptyView.setVisibility(View.GONE);
        pendingEntity = new MediaEntity();
        pendingEntity.setCanBt(false);
        pendingEntity.setUrl(coverPath);
        pendingEntity.setVideo(true);
        addMediaEntity(pendingEntity);
    }


    /**
     * The camera option hands off to TakePhotosManager. The album option opens the picker with
     * request code 1 for a single video only, which matches the first branch of onActivityResult.
     */
    private void showPickerDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
        dialog.builder();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);

        dialog.addSheetItem("" + getResources().getString(R.string.take_photos_video), ActionSheetDialog.SheetItemColor.Blue,
                which -> takePhotosManager.takeVideoEvent(this));
        dialog.addSheetItem("" + getResources().getText(R.string.album), ActionSheetDialog.SheetItemColor.Blue,
                which -> {
                        try {
                            MediaOptions.Builder builder = new MediaOptions.Builder();
                            builder.selectVideo();
                            builder.canSelectMultiVideo(false);
                            MediaPickerActivity.open(this, 1, builder.build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                });
        dialog.show();
    }




    /**
     * 上传视频封面
     */
    private void uploadCover() {
        // The cover goes under the same key path and /auth/ folder as the video, named by
        // coverName. UploadManager is created with type 2, and case 1200 with arg1 2 is treated as
        // this step finishing.
        remotePath = aliyunKey.getPath() + "/auth/" + coverName;
        uploader = new UploadManager(handler, getActivity(), aliyunKey, 2);
        uploader.setShowProgress(false);
        uploader.setUploadType(2);
        LogUtils.logError("upload_img", coverPath);
        uploader.startUpload(coverPath, remotePath);
    }

    /**
     * Last stage: it sends the cover key (remotePath), the video key (remoteAuthPath) and
     * videoName. The reply body goes to case 20103 and a transport failure to case 20104.
     */
    private void submitVideo() {
        LogUtils.logError("upload", "uploadToServer");
        ApiClient.getInstance().submitMedia("video", remotePath, remoteAuthPath, videoName, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                LogUtils.logError("upload", "提交失败");
                if (isAdded())
                    handler.obtainMessage(20104, getString(R.string.err_network)).sendToTarget();
            }

            @Override
            public void onSuccess(String content) {
                LogUtils.logError("upload", "uploadToServer");
                handler.obtainMessage(20103, content).sendToTarget();
            }
        });
    }



    @Override
    protected void initData() {
        initCamera();
    }

    /**
     * Creates the adapter on first use, otherwise hands the current mediaList to it, and
     * reattaches both listeners each time. The listeners act only on items whose canBt is true, so
     * the upload placeholder can't be played or opened in the item menu. mediaList must be
     * non-null here.
     */
    public void refreshAdapter() {
        if (adapter == null) {
            adapter = new MediaGridAdapter(getActivity(), mediaList, isSelf,spanCount);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setMediaList(mediaList);
        }
        adapter.setOnItemLongClickListener(position -> {
            if (mediaList.get(position).isCanBt())
                showItemMenu(position, mediaList.get(position));
        });
        adapter.setOnItemClickListener(position -> {
            if (mediaList.get(position).isCanBt() && position < mediaList.size() && position >= 0)
                playVideo(mediaList.get(position).getUrl(), mediaList.get(position).getCover());
        });
        if (mediaList.size() > 0)
            emptyView.setVisibility(View.GONE);
        else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The add button is shown only for a broadcaster account, meaning auth 2 or isValid 1 on
     * MyApplication's broadcaster; other users can view but not upload. It uses addButton, so
     * initViews must already have found it.
     */
    public void initCamera() {
        takePhotosManager = new TakePhotosManager(getActivity(), handler);
        if (MyApplication.getBroadcaster().getAuth() == 2 || MyApplication.getBroadcaster().getIsValid() == 1) { // 主播

            addButton.setVisibility(View.VISIBLE);
        } else {//普通用户

            addButton.setVisibility(View.GONE);
        }
    }


    /**
     * Chooses whose list to load: the own uid when the stored uid matches the broadcaster, else
     * the broadcaster's uid. It does nothing without a broadcaster, and it skips the reload while
     * item 0 has canBt false, because reloadMedia would replace the list and drop the upload
     * placeholder.
     */
    public void loadMediaForBroadcaster() {
        if (broadcaster == null)
            return;
        String myUid = PrefsStore.getInstance().getString("my_userid");
        if (myUid.equals(broadcaster.getUid())) {
            isSelf = true;
        }
        if (mediaList != null && mediaList.size() > 0) {
            if (!mediaList.get(0).isCanBt()) {
                return;
            }
        }
        if (isSelf) {
            reloadMedia(myUid);
        } else {
            reloadMedia(broadcaster.getUid());

        }
    }

    protected void onAddClick() {
        showPickerDialog();
    }
    /**
     * 上传失败时，从列表中移除待上传的视频
     */
    void removePendingEntity() {
        // Assumes the placeholder sits at index 0, where addMediaEntity puts it. The pendingEntity
        // check makes repeated failure messages harmless: once the first call clears it, later
        // calls remove nothing.
        if (mediaList != null && mediaList.size() > 0 && pendingEntity != null) {
            pendingEntity = null;
            mediaList.remove(0);
            adapter.setMediaList(mediaList);
            if (mediaList.size() == 0) {
                getActivity().runOnUiThread(() -> emptyView.setVisibility(View.VISIBLE));

            } else {
                getActivity().runOnUiThread(() -> emptyView.setVisibility(View.GONE));

            }
        }
    }
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        addButton = rootView.findViewById(R.id.addButton);
        emptyView = rootView.findViewById(R.id.emptyLayout);
        addButton.setOnClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        MessageManager.addHandler(handler);
    }

    public void setBroadcaster(Broadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    private void playVideo(String path, String cover) {
        // Asks the client helper to preload the URL, then starts the player with the URL as
        // intend_data and the cover as thumbnail.
        Intent intent = new Intent(getActivity(), VideoViewPlayActivity.class);
        MyApplication.getClientHelper(getActivity()).preload(path);
        intent.putExtra("intend_data", path);
        intent.putExtra("thumbnail", cover);
        startActivity(intent);
    }


    private void updateProgress(int progress) {
        LogUtils.logDefault("当前进度------>" + progress);
        // Only the placeholder shows progress, and it sits at index 0, so only that row is
        // redrawn; without a placeholder the value is only logged.
        if (pendingEntity != null) {
            LogUtils.logDefault("====>刷新" + progress);
            pendingEntity.setProgressBar(progress);
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    protected void initListeners() {

        MessageManager.addHandler(handler);
    }


    /**
     * Locked items offer only unlock. Unlocked items always offer remove, and also offer lock and
     * set cover unless they are already the selected cover. Each choice starts a request that
     * keeps the index for the reply.
     */
    private void showItemMenu(int index, MediaEntity entity) {
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
        dialog.builder();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        if (entity.isLocked()) {
            dialog.addSheetItem("" + getResources().getString(R.string.un_lock), ActionSheetDialog.SheetItemColor.Blue,
                    which -> lockMedia(index, entity.getUid(), 0));
        } else {
            if (!entity.isSelected()) {
                dialog.addSheetItem("" + getResources().getString(R.string.lock), ActionSheetDialog.SheetItemColor.Blue,
                        which -> lockMedia(index, entity.getUid(), 1));
                dialog.addSheetItem("" + getResources().getString(R.string.set_cover), ActionSheetDialog.SheetItemColor.Blue,
                        which -> operateMedia(index, entity, ApiUrls.mediaCoverUrl));
            }
            dialog.addSheetItem("" + getResources().getText(R.string.remove), ActionSheetDialog.SheetItemColor.Blue,
                    which -> operateMedia(index, entity, ApiUrls.mediaRemoveUrl));
        }
        dialog.show();
    }

    /**
     * Sends the action URL with the item's uid. Success posts 10101, where operation decides
     * between marking a new cover and removing the item; errors post 104 with the server message
     * or a network error.
     */
    public void operateMedia(int index, MediaEntity entity, String url) {
        selectedIndex = index;
        operation = url;
        DialogUtils.showLoading(getActivity(), true);
        ApiClient.getInstance().mediaAction(url, String.valueOf(entity.getUid()), new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                LogUtils.logError("media", "err");
                if (isAdded())
                    handler.obtainMessage(104, getString(R.string.err_network)).sendToTarget();
            }

            @Override
            public void onSuccess(String content) {
                LogUtils.logError("media",  content);
                BaseResult baseResult = JsonUtils.fromJson(content, BaseResult.class);
                if (baseResult != null && baseResult.getResult() == 0) {
                    handler.obtainMessage(10101).sendToTarget();
                } else if (baseResult != null) {
                    handler.obtainMessage(104, baseResult.getMessage()).sendToTarget();
                } else {
                    handler.obtainMessage(104, getString(R.string.err_network)).sendToTarget();

                }
            }
        });
    }

    /**
     * op is 1 to lock and 0 to unlock, as chosen in showItemMenu. Success posts 20102, which flips
     * the local locked flag of the item at selectedIndex instead of reloading the list.
     */
    public void lockMedia(int index, int uid, int op) {
        DialogUtils.showLoading(getActivity(), true);
        selectedIndex = index;
        ApiClient.getInstance().lockMedia(String.valueOf(uid), String.valueOf(op), new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                if (isAdded())
                    handler.obtainMessage(104, getString(R.string.err_network)).sendToTarget();

            }

            @Override
            public void onSuccess(String content) {
                LogUtils.logError("aaa", "lock:" + content);
                BaseResult baseResult = JsonUtils.fromJson(content, BaseResult.class);
                if (baseResult != null && baseResult.getResult() == 0) {
                    handler.obtainMessage(20102).sendToTarget();
                } else if (baseResult != null) {
                    handler.obtainMessage(104, baseResult.getMessage()).sendToTarget();
                } else {
                    handler.obtainMessage(104, getString(R.string.err_network)).sendToTarget();

                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        StorageResult storageResult;
        MediaSingleEntity mediaEntity;
        switch (msg.what) {
            case 1:
                if (msg.arg1 > 0) {
                    // Maps arg1 onto the upper half of the bar, after compression has filled 0 to
                    // 50: arg1 40 gives 40/2+50 = 70, and 100 gives 100.
                    handler.obtainMessage(20106, msg.arg1 / 2 + 50).sendToTarget();
                }
                break;
            case 1200:
                // arg1 tells which upload finished: 1 for the video, 2 for the cover.
                if (msg.arg1 == 1) {
                    //--- 上传视频 完成后 上传视频的封面
                    LogUtils.logError("videoUpload", "-- 上传视频成功- 马上上传图片>>>");
                    if (progressDialog != null)
                        progressDialog.hide();
                    uploadCover();
                } else if (msg.arg1 == 2) {
                    //-------- 上传图片 完成后 提交到服务器
                    LogUtils.logError("ImageUpload", "图片上传成功-- 链接地址提交到服务器 >>>");
                    submitVideo();
                }
                break;
            case 4:
                // Drops the placeholder and tells the user the upload failed.
                removePendingEntity();
                if (isAdded())
                    ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.upload_failed));
                break;
            case 20102:// 锁定视频更新
                DialogUtils.dismissLoading();
                mediaList.get(selectedIndex).setLocked(!mediaList.get(selectedIndex).isLocked());
                adapter.setMediaList(mediaList);
                break;
            case 20106:
                int value = (int) msg.obj;
                // Repeated values above 49 are skipped, while values of 49 or less always redraw;
                // for example, 70 arriving twice redraws once.
                if (lastProgress == value && lastProgress > 49) {
                    return;
                }
                lastProgress = value;
                updateProgress(lastProgress);
                break;
            case 20103: // 提交视频到服务器--成功
                LogUtils.logError("upload2", (String) msg.obj);
                // Lets case 9 reload the list once the placeholder has also reached 100.
                uploadDone = true;
                if (progressDialog != null)
                    progressDialog.dismiss();
                DialogUtils.dismissLoading();
                mediaEntity = JsonUtils.fromJson((String) msg.obj, MediaSingleEntity.class);
                if (mediaEntity != null) {
                    // Result 0 keeps the placeholder until the list is reloaded, and 35 keeps it
                    // and shows the review notice. Any other code removes it and shows the server
                    // message.
                    switch (mediaEntity.getResult()) {
                        case 0:
                            break;
                        case 35:
                            //视频审核中
                            DialogUtils.showMessage(getActivity(), R.string.err_media_review);
                            break;
                        default:
                            removePendingEntity();
                            showToast(mediaEntity.getMessage());
                            break;

                    }
                } else {
                    removePendingEntity();
                    if (isAdded())
                        ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.upload_failed));
                }

                break;
            case 20104://提交视频到服务器失败
                if (progressDialog != null)
                    progressDialog.dismiss();
                removePendingEntity();
                DialogUtils.dismissLoading();
                showToast((String) msg.obj);
                break;
            // The storage key is requested with an empty argument. A network failure goes to
            // 20104, which removes the placeholder, and any reply body goes to 20107 for parsing.
            case 20105://压缩成功 发起请求
                //压缩成功以后 获取oos数据 然后 上传
                ApiClient.getInstance().getStorageKey("", new HttpCallback() {
                    @Override
                    public void onFailure(Map<String, ?> headers) {
                        if (isAdded())
                            handler.obtainMessage(20104, getString(R.string.err_network)).sendToTarget();
                    }

                    @Override
                    public void onSuccess(String content) {
                        handler.obtainMessage(20107, content).sendToTarget();

                    }
                });
                break;
            case 20107:
                // 获取ossKey成功 直接上传 视频
                storageResult = JsonUtils.fromJson((String) msg.obj, StorageResult.class);
                // On failure the pending placeholder is removed, which frees the add button.
                if (storageResult == null || storageResult.getResult() != 0) {
                    removePendingEntity();
                    showToast(getString(R.string.err_network));
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else {
                    // The key supplies the folder: the video goes to its path plus /auth/ plus
                    // videoName, sent by UploadManager type 1 with progress shown.
                    aliyunKey = storageResult.getData();
                    remoteAuthPath = aliyunKey.getPath() + "/auth/" + videoName;
                    uploader = new UploadManager(handler, getActivity(), aliyunKey, 1);
                    uploader.setShowProgress(true);
                    uploader.startUpload(localPath, remoteAuthPath);
                }
                break;
            case 9:
                // 上传完成且进度已满时，重新加载媒体列表
                if (uploadDone) {
                    // Requiring progress 100 as well as the submit reply means the reload waits
                    // until both have arrived.
                    if (pendingEntity != null && pendingEntity.getProgressBar() == 100) {
                        reloadMedia(currentUid);
                    }
                }
                break;
            case 101:
                DialogUtils.dismissLoading();
                refreshAdapter();
                break;
            case 10101:
                DialogUtils.dismissLoading();
                if (operation.equals(ApiUrls.mediaCoverUrl)) {
                    // The cover is exclusive: only the item at selectedIndex ends up selected and
                    // every other item is cleared.
                    for (int i = 0; i < mediaList.size(); i++) {
                        if (selectedIndex == i) {
                            mediaList.get(i).setSelected(true);
                        } else {
                            mediaList.get(i).setSelected(false);
                        }
                    }
                    adapter.setMediaList(mediaList);
                } else {
                    // A removal is applied locally instead of reloading, and emptyView follows the
                    // new size.
                    mediaList.remove(mediaList.get(selectedIndex));
                    if(mediaList.size() ==0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.setMediaList(mediaList);
                }
                break;
            case 104:
                if (progressDialog != null)
                    progressDialog.dismiss();
                DialogUtils.dismissLoading();
                showToast((String) msg.obj);

                break;
            default:
                break;
        }
    }

    public void addMediaEntity(MediaEntity entity) {
        // Creates mediaList and the adapter when nothing has been loaded yet, so an upload
        // placeholder can appear before any list has arrived.
        if (adapter == null) {
            if (mediaList == null) mediaList = new ArrayList<>();
            adapter = new MediaGridAdapter(getActivity(), mediaList, isSelf,spanCount);
            recyclerView.setAdapter(adapter);
        }
        // New entities always go to the front, which keeps the pending upload at index 0.
        mediaList.add(0, entity);
        adapter.notifyDataSetChanged();
    }

    private void compressVideo(Context context, String sourcePath, String targetPath, int type) {
        // Adds the placeholder first so that progress has a row to draw on. Success swaps
        // localPath to the compressed file and posts 20105, while failure removes the placeholder
        // at index 0 directly and shows the upload failed toast.
        addPendingVideo();
        VideoCompress.compressVideoLow(sourcePath, targetPath, new VideoCompress.CompressListener() {
            @Override
            public void onFail() {
                LogUtils.logError("压缩失败","-------");
                if (pendingEntity != null) {
                    pendingEntity = null;
                    mediaList.remove(0);
                    adapter.notifyItemRemoved(0);
                    if (isAdded())
                        ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.upload_failed));
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                LogUtils.logError("压缩成功","-------压缩成功后的路径"+localPath+"-------压缩成功前的路径"+sourcePath);
                localPath = targetPath;
                handler.obtainMessage(20105).sendToTarget();
            }

            @Override
            public void onProgress(float percent) {
                LogUtils.logError("压缩进度",percent+"");
                // Halves the compressor's percent, so 80.0 becomes 40; compression fills 0 to 50
                // and case 1 fills 50 to 100.
                handler.obtainMessage(20106, (int) (percent * 0.5f)).sendToTarget();

            }

        });
    }

    //生成视频缩略图
    private Bitmap createThumbnail(String path, int type) {
        // Returns null when ThumbnailUtils can't read a frame, and both callers check for that.
        return ThumbnailUtils.createVideoThumbnail(path,
                type);
    }
}
