/*
 * Shows one user's photos in a three-column grid and lets the user add, set as cover or remove
 * photos. A photo taken or picked is decoded and compressed to a file by CompressImageTask, which
 * passes it to photoManager.UploadImageAvatar. Meanwhile a local placeholder with isCanBt false is
 * shown at index 0; messages 1 update its progress. When MESSAGE_UPDATE_AVATAR arrives,
 * uploadPhoto registers the file with the server, and reply 20103 swaps the placeholder for the
 * server entity or drops it through removeFirstItem. Every network callback only posts a message
 * to handler, and handleMessage changes the list and views. setBroadcaster must be called before
 * refreshMedia, which loads the list unless an unfinished placeholder is at the top.
 */
package com.lemon.coolchat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.lemon.coolchat.R;
import com.lemon.coolchat.adapter.MediaGridAdapter;
import com.lemon.coolchat.base.BaseFragment;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.dialog.ActionSheetDialog;
import com.lemon.coolchat.dialog.ActionSheetDialog.SheetItemColor;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.MediaEntity;
import com.lemon.coolchat.model.TakePhotosManager;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BaseResult;
import com.lemon.coolchat.result.MediaResult;
import com.lemon.coolchat.result.MediaSingleEntity;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.BitmapUtil;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.utils.ToastUtil;
import com.niuniu.web.callback.HttpCallback;
import com.photoview.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GalleryFragment extends BaseFragment {
    /**
     * The adapter, the preview entry at index 0 and removeFirstItem all work on this same list.
     */
    private List<MediaEntity> galleryItems = new ArrayList<>();
    RecyclerView recyclerView;
    ImageView uploadButton;
    RelativeLayout emptyView;

    private MediaGridAdapter adapter;
    /**
     * Remembers which item and which action URL the last applyMediaAction targeted, so message
     * 10101 can apply the result to the right item.
     */
    private int selectedIndex;
    private String selectedAction;

    /**
     * Only ever set to true (in refreshMedia), and the adapter reads it only when it is
     * constructed.
     */
    private boolean isSelf;
    protected Broadcaster broadcaster;
    private int spanCount = 3;

    private TakePhotosManager photoManager;
    /**
     * The placeholder of the upload in progress; onClick refuses a new pick while its isCanBt is
     * false, and removeFirstItem acts only while it is non-null.
     */
    MediaEntity pendingEntity;
    private String imagePath = "";

    /**
     * Set to true on reply 20103 and back to false by loadMedia; message 9 refreshes only while it
     * is true.
     */
    public Boolean uploadDone = false;
    /**
     * Reset to -1 for each new placeholder so that the first progress value is always applied.
     */
    private int lastProgress = -1;

    /**
     * The two items start the camera or the gallery; onActivityResult handles CAMERA_REQUEST_CODE
     * and GALLERY_REQUEST_CODE.
     */
    private void showPhotoChooser() {
        final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity());
        actionSheetDialog.builder();
        actionSheetDialog.setCancelable(false);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem("" + getResources().getString(R.string.take_photos),
                SheetItemColor.Blue, which -> photoManager.takePhotoEvent(GalleryFragment.this));
        actionSheetDialog.addSheetItem("" + getResources().getText(R.string.open_gallery),
                SheetItemColor.Blue, which -> photoManager.openGalleryEvent(GalleryFragment.this));
        actionSheetDialog.show();
    }

    /**
     * Reads the file name and remote path from photoManager, so it runs only after
     * MESSAGE_UPDATE_AVATAR; failure posts 20104 and success posts 20103 with the body.
     */
    private void uploadPhoto() {
        String fileName = photoManager.getLocalImageName();
        String savedPath = photoManager.getAliyunPath();
        DialogUtils.showDefaultLoading(getActivity());
        ApiClient.getInstance().submitMedia("photo", "", savedPath, fileName, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                LogUtils.logError("GalleryFragment","onFailure " + map.toString());
                handler.obtainMessage(20104, getString(R.string.network_err)).sendToTarget();
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.logError("GalleryFragment","uploadToServer " + s);
                handler.obtainMessage(20103, s).sendToTarget();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery result adds no placeholder and starts no compression.
        if (resultCode == Activity.RESULT_CANCELED) return;
        if ( requestCode == TakePhotosManager.CAMERA_REQUEST_CODE){
            //拍照返回
            String fileName = photoManager.getLocalImageName();
            // The camera file is located by the manager's image directory plus its local name.
            imagePath = photoManager.getImagePath() + "/" + fileName;
            new CompressImageTask(BitmapUtil.decodeFile(imagePath)).execute("");
            // The placeholder is added while compression runs in the background, and its URL is
            // the original file path, not the compressed copy.
            showLocalPreview();
        }else if ( requestCode == TakePhotosManager.GALLERY_REQUEST_CODE){
            // A gallery result without a URI is ignored.
            if (data.getData() != null) {
                LogUtils.logError("imgpath", photoManager.getFilePath(data.getData()));
                imagePath = photoManager.getFilePath(data.getData());
                new CompressImageTask(BitmapUtil.decodeFile(imagePath)).execute("");
                showLocalPreview();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_video_upload) {
            // Blocks a second pick while the current placeholder is unfinished.
            if (pendingEntity != null && !pendingEntity.isCanBt()) {
                showToast(getString(R.string.wait_upload_end));
            } else {
                showPhotoChooser();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the addHandler call in initListeners.
        MessageManager.removeHandler(handler);
    }

    /**
     * Every item URL is passed in list order, together with the tapped index, so the pager opens
     * on that photo.
     */
    private void openPreview(int index) {
        String[] urls = new String[galleryItems.size()];
        for (int i = 0; i < galleryItems.size(); i++) {
            urls[i] = galleryItems.get(i).getUrl();
            LogUtils.logDefault("imgurl:" + galleryItems.get(i).getUrl());
        }
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", index);
        startActivity(intent);
    }


    /**
     * The adapter is built only once and keeps the list; later calls rebind it to the
     * recycler and refresh. Taps and long presses on items whose isCanBt is false, such as an
     * unfinished preview, are ignored.
     */
    private void setupList() {
        if (adapter == null) {
            adapter = new MediaGridAdapter(getActivity(), galleryItems, isSelf, spanCount);
        }
        // Setting the adapter again makes the recycler rebind from the current list.
        recyclerView.setAdapter(adapter);
        adapter.setOnItemLongClickListener(position -> {
            if (galleryItems.get(position).isCanBt()) {
                showMediaOptions(position, galleryItems.get(position));
            }
        });
        adapter.setOnItemClickListener(position -> {
            if (galleryItems.get(position).isCanBt()) {
                openPreview(position);
            }
        });
        if (galleryItems.size() > 0) {
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void updateUploadButton() {
        // Visibility depends only on the app's current broadcaster having auth 2, not on isSelf.
        if (MyApplication.getBroadcaster().getAuth() == 2) {
            uploadButton.setVisibility(View.VISIBLE);
        } else {
            uploadButton.setVisibility(View.GONE);
        }
    }

    //在列表顶部插入本地预览
    private void showLocalPreview() {
        // isCanBt false marks the entry as unfinished, which blocks taps, long presses, new picks
        // and refreshMedia until it is replaced or removed.
        emptyView.setVisibility(View.GONE);
        pendingEntity = new MediaEntity();
        pendingEntity.setCanBt(false);
        pendingEntity.setUrl(imagePath);
        pendingEntity.setVideo(false);
        lastProgress = -1;
        addEntity(pendingEntity);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.right_recycler_view);
        uploadButton = view.findViewById(R.id.iv_video_upload);
        emptyView = view.findViewById(R.id.take_photos);
        uploadButton.setOnClickListener(this);
        photoManager = new TakePhotosManager(getActivity(), handler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
    }

    @Override
    protected void initListeners() {
        MessageManager.addHandler(handler);
    }

    @Override
    protected void initData() {
        updateUploadButton();
    }

    public void refreshMedia() {
        // Without a broadcaster set through setBroadcaster, nothing is loaded.
        if (broadcaster == null) return;
        String uid = PrefsStore.getInstance().getString("my_userid");
        if (uid.equals(broadcaster.getUid())) {
            isSelf = true;
        }
        // The third clause is covered by the second, so the list loads when it is empty or when
        // its first item is finished, and is skipped while an unfinished placeholder sits at the
        // top.
        if (galleryItems == null || galleryItems.size() <= 0 ||
                galleryItems.get(0).isCanBt() ||
                (galleryItems.get(0).isCanBt() && galleryItems.get(0).getProgressBar() == 100)) {
            if (isSelf) {
                loadMedia(uid);
            } else {
                loadMedia(broadcaster.getUid());
            }
        }
    }

    //当上传失败的时候删除第一条预览数据
    void removeFirstItem() {
        // Clearing pendingEntity means that a second call removes nothing, so at most one entry is
        // dropped per upload.
        if (pendingEntity != null && galleryItems != null && galleryItems.size() > 0) {
            pendingEntity = null;
            galleryItems.remove(0);
            adapter.setMediaList(galleryItems);
            if (galleryItems.size() == 0) {
                // The empty view visibility is changed through runOnUiThread.
                getActivity().runOnUiThread(() ->emptyView.setVisibility(View.VISIBLE));
            } else {
                getActivity().runOnUiThread(() ->emptyView.setVisibility(View.GONE));
            }
        }
    }

    /**
     * Only position 0 is redrawn, because the placeholder is always inserted there.
     */
    private void updateProgress(int progress) {
        if (pendingEntity != null) {
            LogUtils.logDefault("====>刷新" + progress);
            pendingEntity.setProgressBar(progress);
            adapter.notifyItemChanged(0);
        }
    }


    /**
     * Dropping pendingEntity here ends placeholder tracking, so later 104 messages from this
     * request do not remove an item.
     */
    private void loadMedia(String uid) {
        LogUtils.logError("GalleryFragment", "getMedia photo");
        // 显示加载动画
        DialogUtils.showDefaultLoading(getActivity());
        uploadDone = false;
        if (pendingEntity != null) {
            pendingEntity = null;
        }

        ApiClient.getInstance().getMediaList("photo", uid, false, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                handler.obtainMessage(104, getString(R.string.network_err)).sendToTarget();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    MediaResult data = JsonUtils.fromJson(s, MediaResult.class);
                    if (data != null && data.getResult() == 0) {
                        // A successful reply with no data keeps the current list but still posts
                        // 101.
                        if (data.getData() != null) {
                            galleryItems.clear();
                            galleryItems.addAll(data.getData());
                        }
                        handler.obtainMessage(101).sendToTarget();
                    } else if (data != null) {
                        handler.obtainMessage(104, data.getMessage()).sendToTarget();
                    } else {
                        handler.obtainMessage(104, getString(R.string.network_err)).sendToTarget();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    handler.obtainMessage(104, getString(R.string.network_err)).sendToTarget();
                }
            }
        });
    }

    public void setBroadcaster(Broadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    /**
     * If there is no adapter yet, it is created first; the entity always goes to index 0.
     */
    private void addEntity(MediaEntity data) {
        LogUtils.logError("GalleryFragment", data.toString());
        if (adapter == null) {
            adapter = new MediaGridAdapter(getActivity(), galleryItems, isSelf, spanCount);
        }
        // The newest item always goes first, which is why the placeholder code works on index 0.
        galleryItems.add(0, data);
        adapter.notifyDataSetChanged();
    }


    //封面设置等操作
    private void applyMediaAction(int index, MediaEntity entity, String url) {
        selectedIndex = index;
        selectedAction = url;

        DialogUtils.showLoading(getActivity(), true);
        ApiClient.getInstance().mediaAction(url, String.valueOf(entity.getUid()), new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                LogUtils.logError("media", "err");
                handler.obtainMessage(104, getString(R.string.network_err)).sendToTarget();
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.logError("media", s);
                BaseResult result = JsonUtils.fromJson(s, BaseResult.class);
                if (result != null && result.getResult() == 0) {
                    handler.obtainMessage(10101).sendToTarget();
                } else if (result != null) {
                    handler.obtainMessage(104, result.getMessage()).sendToTarget();
                } else {
                    handler.obtainMessage(104, getString(R.string.network_err)).sendToTarget();
                }
            }
        });
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 9://上传完成之后刷新
                // All three are needed: the server accepted the upload, a placeholder is still
                // tracked, and its progress reached 100.
                if (uploadDone && pendingEntity != null && pendingEntity.getProgressBar() == 100) {
                    refreshMedia();
                }
                break;
            case 101://获取图片信息成功
                DialogUtils.dismissLoading();
                setupList(); //通知ui界面刷新
                break;
            case 104:
                // Shared by list, action and upload failures; removeFirstItem only acts if a
                // placeholder is tracked.
                DialogUtils.dismissLoading();
                removeFirstItem();
                showToast((String) msg.obj); // 显示错误信息
                break;
            case TakePhotosManager.MESSAGE_UPDATE_AVATAR:
                LogUtils.logError("GalleryFragment", "上传成功");
                // The file upload has finished, so it is now registered with the server.
                uploadPhoto();
                break;
            case 10101:
                DialogUtils.dismissLoading();
                // For a cover, only selectedIndex is marked selected and every other item is
                // cleared; for example, choosing index 2 leaves 0, 1 and 3 onward unselected.
                if (selectedAction.equals(ApiUrls.mediaCoverUrl)) {
                    for (int i = 0; i < galleryItems.size(); i++) {
                        if (selectedIndex == i) {
                            galleryItems.get(i).setSelected(true);
                        } else {
                            galleryItems.get(i).setSelected(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Any action URL other than the cover URL is treated as a removal of the
                    // remembered index.
                    galleryItems.remove(selectedIndex);
                    if (galleryItems.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
                adapter.notifyDataSetChanged();
                break;
            case 20103: //上传成功
                DialogUtils.dismissLoading();
                LogUtils.logError("GalleryFragment", (String) msg.obj);
                // Set before parsing, so message 9 can refresh whatever result follows.
                uploadDone = true;
                MediaSingleEntity mediaSingleEntity = JsonUtils.fromJson((String) msg.obj, MediaSingleEntity.class);
                if (mediaSingleEntity != null) {
                    switch (mediaSingleEntity.getResult()) {
                        case 0:
                            // Swaps the local preview for the server entity.
                            if (galleryItems != null && galleryItems.size() > 0 && !galleryItems.get(0).isCanBt()) {
                                galleryItems.remove(0);
                            }
                            addEntity(mediaSingleEntity.getData());
                            break;

                        // Result 35 drops the preview and shows a dialog.
                        case 35:
                           removeFirstItem();
                           DialogUtils.showMessage(getActivity(),R.string.upload_not_clear);
                            break;

                        default:
                            // Any other result drops the placeholder and shows the server message.
                            removeFirstItem();
                            showToast(mediaSingleEntity.getMessage());
                            break;
                    }
                }else {
                    // An unparseable reply drops the preview before 20104 is sent.
                    removeFirstItem();
                    handler.obtainMessage(20104,getString(R.string.network_err)).sendToTarget();
                }
                break;
            case 1:
                LogUtils.logError("GalleryFragment", "-- 上传进度->>>" + msg.arg1);
                // Non-positive values are skipped, and a repeat of the last value returns early;
                // progress 40, 40, 55 redraws at 40 and 55 only.
                if (msg.arg1 > 0) {
                    if (lastProgress != msg.arg1) {
                        lastProgress = msg.arg1;
                        updateProgress(lastProgress);
                    } else {
                        return;
                    }
                }
                break;
            case 4://当展示出第一条本地资源时,如果上传失败后去删除该记录
            case TakePhotosManager.MESSAGE_UPDATE_ERR:
                // Shows a toast only while the fragment is attached.
                removeFirstItem();
                if (isAdded()) {
                    ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.upload_file_err));
                }
                break;
            case 20104://上传失败
                // The later removeFirstItem call finds pendingEntity already null and removes
                // nothing; both a generic toast and the message text are shown.
                removeFirstItem();
                if (isAdded()) {
                    ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.upload_file_err));
                }
                DialogUtils.dismissLoading();
                removeFirstItem();
                showToast((String) msg.obj);
                break;
        }
    }

    /**
     * Reached only for finished items; each sheet item calls applyMediaAction with its own action
     * URL.
     */
    private void showMediaOptions(final int index, MediaEntity entity) {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity());
        actionSheetDialog.builder();
        actionSheetDialog.setCancelable(false);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem(getString(R.string.set_cover), SheetItemColor.Blue,
                which -> applyMediaAction(index, entity, ApiUrls.mediaCoverUrl));

        actionSheetDialog.addSheetItem(getString(R.string.remove_btn), SheetItemColor.Blue,
                which -> applyMediaAction(index, entity, ApiUrls.mediaRemoveUrl));
        actionSheetDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallery;
    }

    /**
     * Turns a decoded bitmap into a compressed file in the background and hands the file to
     * photoManager for upload.
     */
    class CompressImageTask extends AsyncTask<String, Integer, Boolean> {
        private String savedPath;
        private Bitmap bitmap;

        private CompressImageTask(Bitmap mbitmap) {
            bitmap = mbitmap;
            // The target file is named after the current broadcaster's uid, so each compression
            // writes to the same path.
            savedPath = CommonUtils.captureDir + "/" + MyApplication.getBroadcaster().getUid() + "_crop.jpeg";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                return BitmapUtil.compressAndSave(bitmap, savedPath, 200);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning null makes onPostExecute treat the attempt as failed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The upload starts only on an explicit true result; null or false just logs.
            DialogUtils.dismissLoading();
            if (Boolean.TRUE.equals(aBoolean)) {
                LogUtils.logError("GalleryFragment", "上传图片 压缩图片：" + savedPath);
                photoManager.UploadImageAvatar(savedPath);
            } else {
                LogUtils.logDefault("图片保存失败");
            }
        }
    }
}
