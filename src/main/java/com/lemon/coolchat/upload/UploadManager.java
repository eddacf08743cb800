/*
 * Wraps OSS uploads for a caller that supplies a Handler, STS credentials and an upload type. The
 * constructor builds the OSS client. startUpload records the paths and runs a single-file
 * OssPutTask on a new thread, and uploadFiles runs a batch the same way. The task's messages land
 * on messageHandler, which updates the progress dialog and passes codes 1, 2 and 4 on to the
 * caller's Handler, renumbering success to 1200; code 3 is handled here only. setUploadType and
 * setShowProgress take effect only for uploads started after they are called.
 */
package com.lemon.coolchat.upload;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.lemon.coolchat.R;
import com.lemon.coolchat.entity.AliyunKey;

import java.io.File;
import java.util.List;

/**
 * 上传文件到阿里云，外部接口
 */
public class UploadManager {
    /**
     * Built once, in initOss, and only when the key is non-null.
     */
    private OSS oss;
    /**
     * 上传文件时的本地路径
     */
    private String filePath;
    /**
     * 上传阿里时的地址
     */
    private String objectKey;
    /**
     * Created for each single upload and set back to null when code 3 arrives; uploadFiles does
     * not create one.
     */
    private ProgressDialog progressDialog;
    private AliyunKey key;
    private Context context;
    /**
     * 得到最后阿里云上存储的地址的handler
     */
    private Handler resultHandler;
    /**
     * 执行阿里云上传为文件，如果是0图片 1视频
     */
    private int uploadType = 1;
    /**
     * Chooses between a horizontal 0–100 dialog with a title and a spinner. It also decides
     * whether code 1 is forwarded.
     */
    private boolean showProgress = true;

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * The Handler receives: what=1 with progress in arg1, only when showProgress is set;
     * what=1200 on success, with the type in arg1 and the paths in data; what=4 on failure, with
     * the local path as "picpath".
     */
    public UploadManager(Handler handler, Context context, AliyunKey key, int uploadType) {
        this.key = key;
        this.context = context;
        resultHandler = handler;
        this.uploadType = uploadType;
        // initOss reads key and context, so it must run after they are assigned.
        initOss();
    }

    /**
     * 创建进度条并在后台线程上传
     */
    private void showDialogAndUpload() {
        // A new dialog for each call. It can be cancelled with back, but not by touching outside
        // it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        if (showProgress) {
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(R.string.uploading);
        } else {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        // The task is built and started off the calling thread. Its messages still reach
        // messageHandler on that Handler's own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OssPutTask task = new OssPutTask(messageHandler, oss, key
                        .getBucket(), objectKey, filePath, uploadType);
                task.uploadSingle();
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int progress = msg.arg1;
                    // The dialog may already be null after code 3; late progress then skips it but
                    // is still forwarded.
                    if (progressDialog != null && showProgress) {
                        progressDialog.setProgress(progress);
                    }
                    if (showProgress) {
                        Message message = resultHandler.obtainMessage(1);
                        message.arg1 = progress;
                        message.sendToTarget();
                    }
                    break;
                case 2:
                    // The same Bundle object from OssPutTask is attached, so the caller reads
                    // "picpath" and "aliyunpath" from it under code 1200.
                    Message success = resultHandler.obtainMessage(1200);
                    success.arg1 = uploadType;
                    success.setData(msg.getData());
                    success.sendToTarget();
                    break;
                case 3:
                    // Dismissed only while showing. Clearing the field lets the next startUpload
                    // build a fresh dialog.
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog = null;
                    }
                    break;
                case 4:
                    Message failure = resultHandler.obtainMessage(4);
                    failure.arg1 = uploadType;
                    Bundle data = new Bundle();
                    // OssPutTask's failure message has no data, so the path comes from filePath.
                    // After uploadFiles, this is whatever startUpload last stored, or null.
                    data.putString("picpath", filePath);
                    failure.setData(data);
                    failure.sendToTarget();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化阿里云
     */
    private void initOss() {
        if (key != null) {
            OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                    key.getKey(), key.getSecret(), key.getToken());
            ClientConfiguration conf = new ClientConfiguration();
            // Both timeouts are 15 * 1000 = 15000 ms. A failed request is retried up to 2 more
            // times, and at most 5 requests run at once.
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxConcurrentRequest(5);
            conf.setMaxErrorRetry(2);
            // OSSLog is called statically, so SDK logging is turned off for every client in the
            // process.
            OSSLog.disableLog();
            // application context
            oss = new OSSClient(context.getApplicationContext(), key
                    .getEndpoint(), credentialProvider, conf);
        }
    }

    /**
     * 上传单个文件
     * @param path      上传文件本地地址
     * @param objectKey 上传到阿里云的地址
     */
    public void startUpload(String path, String objectKey) {
        this.objectKey = objectKey;
        this.filePath = path;
        showDialogAndUpload();
    }

    /**
     * 上传多个文件到给定的阿里云地址
     */
    public void uploadFiles(final String objectKey, final List<File> files) {
        // Unlike startUpload, this creates no dialog and leaves objectKey and filePath untouched.
        // The objectKey passed in is used as the prefix for each file name.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OssPutTask task = new OssPutTask(messageHandler, oss, key
                        .getBucket(), objectKey, uploadType, files);
                task.uploadBatch();
            }
        }).start();
    }
}
