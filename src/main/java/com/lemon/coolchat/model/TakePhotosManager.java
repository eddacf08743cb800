/*
 * Helps an Activity or Fragment pick a gallery image, take a photo, record a video, crop an image
 * and upload the cropped image to Aliyun OSS. The open/take methods start activities with the
 * request codes below, and the caller's onActivityResult resolves the file path with getFilePath
 * and starts cropping with startImageZoom. After cropping, getClipImageUpload asks the server for
 * storage credentials. AliyunKeyAsync then builds the object path and starts an UploadManager that
 * reports back through ownHandler. ownHandler forwards progress (what 1), success
 * (MESSAGE_UPDATE_AVATAR, with local and remote paths) and failure (MESSAGE_UPDATE_ERR) to the
 * caller's handler. cropPicPath, aliyunHost and aliyunPath carry state between these asynchronous
 * steps.
 */
package com.lemon.coolchat.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.lemon.coolchat.upload.UploadManager;
import com.lemon.coolchat.entity.AliyunKey;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.StorageResult;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.view.clip.ClipImageActivity;
import com.niuniu.web.callback.HttpCallback;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotosManager {
    /**
     * Request codes passed to startActivityForResult; the caller's onActivityResult compares
     * against these to tell the flows apart.
     */
    public static final int CAMERA_REQUEST_CODE = 100; // 拍照
    public static final int VIDEO_REQUEST_CODE = 101; // 录像
    public static final int GALLERY_REQUEST_CODE = 200; // 相册选图标
    /**
     * Comes back when ClipImageActivity finishes a crop started by any startImageZoom overload.
     */
    public static final int RESULT_REQUEST_CODE = 301; // 结果
    public static final String SEND_IMAGE_KEY = "sendimg.png";

    //消息处理
    public final static int MESSAGE_UPDATE_AVATAR = 400;
    /**
     * Together with MESSAGE_UPDATE_AVATAR and progress code 1, this is one of the what values the
     * result handler receives.
     */
    public final static int MESSAGE_UPDATE_ERR = 40001;
    /**
     * Used as the camera file suffix and as the final part of the uploaded object name.
     */
    private String strImageName = "avatar.png";
    private String strVideoName = "mine.mp4";
    private String strImagePath = CommonUtils.avatarDir;
    /**
     * Empty until takePhotoEvent runs; afterwards it holds the name of the latest capture.
     */
    private String outImageName = "";
    private String strVideoPath = CommonUtils.videoDir;
    private String cropPicPath;
    private Activity mContext;
    private UploadManager manager;
    private String aliyunPath;
    private String aliyunHost;
    /**
     * Supplied by the caller; every upload result reaches the caller only through messages sent to
     * this handler.
     */
    private Handler resultHandler;

    public TakePhotosManager(Activity context, Handler eventHandler) {
        this.mContext = context;
        this.resultHandler = eventHandler;
    }

    /**
     * Reads the DATA column of the first row returned for the uri. getColumnIndexOrThrow throws
     * IllegalArgumentException when the query has no such column.
     */
    private String getFilePathByUri(Uri uri) {
        String path = null;
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        path = cursor.getString(columnIndex);
        cursor.close();
        return path;
    }

    @SuppressLint("HandlerLeak")
    private Handler ownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Forwards only arg1 under what 1; other fields of the upload message are
                    // dropped.
                    Message progress = resultHandler.obtainMessage(1);
                    progress.arg1 = msg.arg1;
                    progress.sendToTarget();
                    break;
                case 1200:
                    //上传图片成功返回
                    Bundle bundle = msg.getData();
                    Message uploaded = resultHandler.obtainMessage(MESSAGE_UPDATE_AVATAR);
                    Bundle paths = new Bundle();
                    LogUtils.logError("takePhoto", "上传图片成功 localpath" + bundle.getString("picpath"));
                    LogUtils.logError("takePhoto", "上传图片成功 ALIYUN_PATH_KEY" + aliyunHost + "/" + bundle.getString("aliyunpath"));
                    //图片原始路径 图片上传路径
                    paths.putString("picpath", bundle.getString("picpath"));
                    // The remote address is aliyunHost + "/" + object path, e.g.
                    // "<endpoint>/<bucket>/<path>". When aliyunHost was never set, concatenation
                    // gives "null/<path>".
                    paths.putString("aliyunpath", aliyunHost + "/" + bundle.getString("aliyunpath"));
                    uploaded.setData(paths);
                    uploaded.sendToTarget();
                    break;
                case 4:
                    // The upload's data bundle is passed on unchanged, so the caller sees whatever
                    // keys UploadManager put in it.
                    Message failed = resultHandler.obtainMessage(MESSAGE_UPDATE_ERR);
                    failed.setData(msg.getData());
                    failed.sendToTarget();
                    break;
                default:
                    LogUtils.logDefault("ownHandler" + msg.what);
            }
        }
    };

    //更换头像接口
    public void UploadImageAvatar(final String cropPic) {
        // Saved because the upload starts later, inside the async key callback. Only onSuccess is
        // overridden here.
        cropPicPath = cropPic;
        ApiClient.getInstance().post(ApiUrls.uploadApplyUrl, getPostFileKeyParams(), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // doInBackground returns the response unchanged, so all parsing and the upload
                // start happen in onPostExecute on the main thread.
                new AliyunKeyAsync().execute(response);
            }
        });
    }

    public String getAliyunPath() {
        return this.aliyunPath;
    }

    class AliyunKeyAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(String resultKey) {
            super.onPostExecute(resultKey);
            //拿取到key表示成功了
            StorageResult keyResult = JsonUtils.fromJson(resultKey, StorageResult.class);
            // Result 0 counts as success; any other result, or unparsable JSON, ends here without
            // a message to the caller.
            if (keyResult != null && keyResult.getResult() == 0) {
                LogUtils.logError("aliyun", resultKey);
                String[] schemes = {"http://", "https://"};
                //bucket 地址: <endpoint>/<bucket>, where the OSS client puts the objects
                for (String scheme : schemes) {
                    // The host is set only when the endpoint carries one of the two schemes; an
                    // endpoint without a scheme leaves the previous aliyunHost.
                    if (keyResult.getData().getEndpoint().contains(scheme)) {
                        aliyunHost = keyResult.getData().getEndpoint() + "/" + keyResult.getData().getBucket();
                    }
                }
                LogUtils.logError("aliyun host", aliyunHost);
                // An expire of "-1" stops here after aliyunHost is set, with no upload and no
                // message.
                if (keyResult.getData().getExpire().equals("-1")){
                    return;
                }
                //Upload aliyun
                String fileType = "media";
                String currentDate = CommonUtils.getCurrentDate();
                AliyunKey accessKey = keyResult.getData();
                String myUserId = PrefsStore.getInstance().getString("my_userid");
                // Builds <path>/media/<date>/<userId>_<millis>_avatar.png. The millisecond part
                // keeps two uploads by the same user on the same day from sharing a name.
                aliyunPath = accessKey.getPath()
                        + "/" + fileType + "/" + currentDate + "/" + myUserId + "_" + new Date().getTime() + "_" + strImageName;
                LogUtils.logError("takePhoto", "testObject  aliyunPath:" + aliyunPath);
                //异步 上传头像
                manager = new UploadManager(ownHandler, mContext, accessKey, 2);
                manager.setShowProgress(true);
                manager.startUpload(cropPicPath, aliyunPath);
            }
        }
    }

    /**
     * Sends the body {"private":false} to request credentials for a non-private bucket.
     */
    private String getPostFileKeyParams() {
        //配置是否是私有bucket
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("private", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj.toString();
    }

    /**
     * The caller joins getImagePath() with this name to find the photo from the last
     * takePhotoEvent.
     */
    public String getLocalImageName() {
        return outImageName;
    }

    public String getStrVideoName() {
        return strVideoName;
    }

    // Fragment调用必须使用fragment.startActivityForResul
    public void openGalleryEvent(Fragment fragment) {
        try {
            // Passing a fragment makes the result arrive in that fragment's onActivityResult
            // instead of the activity's. Any exception is only printed, so the caller gets no
            // result.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (fragment == null){
                mContext.startActivityForResult(intent, GALLERY_REQUEST_CODE);
            }
            else{
                fragment.startActivityForResult(intent, GALLERY_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fragment调用必须使用fragment.startActivityForResul
    public void takePhotoEvent(Fragment fragment) {
        try {
            // "android.media.action.IMAGE_CAPTURE"
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //必须配置android7.0 file provider content 权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // 防止由于重名导致问题 发送头像用的带上毫秒
            outImageName = new Date().getTime() + "_" + strImageName;
            File out = new File(strImagePath, outImageName);
            Uri uri;
            // 判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, "com.lemon.coolchat.fileprovider", out);
            } else {
                uri = Uri.fromFile(out);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); //把路径转成uri
            if (fragment == null){
                mContext.startActivityForResult(intent, CAMERA_REQUEST_CODE);
            }
            else{
                fragment.startActivityForResult(intent, CAMERA_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fragment调用必须使用fragment.startActivityForResul
    public void takeVideoEvent(Fragment fragment) {
        try {
            // Recording is limited to 20 seconds and 100 * 1024 * 1024 = 104857600 bytes.
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // 录像限制
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);
            // 视频大小限制
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100 * 1024 * 1024);
            // 是否全屏
            intent.putExtra(MediaStore.EXTRA_FULL_SCREEN, true);
            intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            // Every recording uses the fixed name mine.mp4, so a new video overwrites the previous
            // one.
            File out = new File(strVideoPath, strVideoName);
            Uri uri;
            // 判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 生成新的Uri
                uri = FileProvider.getUriForFile(mContext, "com.lemon.coolchat.fileprovider", out);
            } else {
                uri = Uri.fromFile(out);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); //把路径转成uri
            // Quality 1 asks the camera app for high quality; 0 would be low.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); //视频质量
            if(fragment == null){
                mContext.startActivityForResult(intent, VIDEO_REQUEST_CODE);
            }

            else{
                fragment.startActivityForResult(intent, VIDEO_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getImagePath() {
        return strImagePath;
    }

    /**
     * A "file" uri already holds the path; other schemes go through the content resolver. The uri
     * must have a scheme, or equals is called on null.
     */
    public String getFilePath(Uri uri) {
        String path = null;
        if (uri.getScheme().equals("file")) {
            //内置文件返回路径
            path = uri.getPath();
        } else {
            //返回路径
            path = getFilePathByUri(uri);
        }
        return path;
    }

    public void startImageZoom(String sourcePath) {
        // The cropped result comes back under RESULT_REQUEST_CODE; the caller then passes the
        // cropped path to getClipImageUpload.
        ClipImageActivity.startClipImage(mContext, sourcePath, RESULT_REQUEST_CODE);
    }

    // Fragment调用fragment.startActivityForResul
    public void startImageZoom(String sourcePath, Fragment fragment) {
        ClipImageActivity.startClipImage(fragment, sourcePath, RESULT_REQUEST_CODE);
    }

    // 上传裁剪后的图片
    public void getClipImageUpload(String sourcePath) {
        UploadImageAvatar(sourcePath);
    }

    /**
     * Wrapped in try because resolving a content uri can throw. A failure is only printed and no
     * crop starts.
     */
    public void startImageZoom(Uri uri) {
        try {
            ClipImageActivity.startClipImage(mContext, getFilePath(uri), RESULT_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
