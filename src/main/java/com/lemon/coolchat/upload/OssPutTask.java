/*
 * Uploads one file, or a list of files, to an OSS bucket with the SDK's asynchronous put. Results
 * come back only as Messages on the Handler given to the constructor. uploadSingle needs the
 * localPath set by the first constructor, and uploadBatch needs the files list set by the second,
 * so each must follow its matching constructor. Message codes: 1 carries progress percent in arg1;
 * 2 carries success with uploadType in arg1 and paths in its Bundle; 3 asks the receiver to close
 * its dialog; 4 reports a failure.
 */
package com.lemon.coolchat.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lemon.coolchat.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 阿里云执行上传
 */
@SuppressWarnings("WeakerAccess")
public class OssPutTask {
    /**
     * Bucket name, used unchanged for every request.
     */
    private String bucket;
    /**
     * uploadSingle uses this as the whole remote key. uploadBatch uses it as a prefix and appends
     * each file name, so "img/" plus "a.jpg" gives "img/a.jpg".
     */
    private String objectKey;
    /**
     * 本地路径
     */
    private String localPath;
    /**
     * Supplied by the caller; UploadManager builds it in initOss.
     */
    private OSS oss;
    /**
     * Messages are posted with obtainMessage and sendToTarget, so results sent from SDK callback
     * threads are handled on this Handler's own Looper thread.
     */
    private Handler resultHandler;
    /**
     * 上传阿里云的文件类型，如果是0图片 1视频
     */
    private int uploadType = 1;
    /**
     * Counts finished batch uploads; it is updated from the SDK's callback threads.
     */
    private final AtomicInteger successCount = new AtomicInteger();

    /**
     * 上传一个文件的时候
     */
    public OssPutTask(Handler resultHandler, OSS oss, String bucketName, String objectKey,
                      String uploadFilePath, int uploadType) {
        this.oss = oss;
        this.bucket = bucketName;
        this.objectKey = objectKey;
        this.localPath = uploadFilePath;
        this.resultHandler = resultHandler;
        this.uploadType = uploadType;
        LogUtils.logError("PutObject", "testBucket" + bucket);
        LogUtils.logError("PutObject", "testObject" + objectKey);
    }

    /**
     * 上传多个文件的时候
     */
    public OssPutTask(Handler resultHandler, OSS oss, String bucketName, String objectKey,
                      int uploadType, List<File> files) {
        this.oss = oss;
        this.bucket = bucketName;
        this.objectKey = objectKey;
        this.resultHandler = resultHandler;
        this.uploadType = uploadType;
        // The list is kept by reference. The loop and the success check both read its size, so it
        // must not change while uploads are running.
        this.files = files;

    }

    /**
     * 具体要上传多少个文件
     */
    private List<File> files;

    /**
     * Starts one asynchronous put of localPath to objectKey and returns at once. Progress, success
     * and failure all arrive later on resultHandler.
     */
    public void uploadSingle() {
        final PutObjectRequest put = new PutObjectRequest(bucket, objectKey,
                localPath);
        if (uploadType == 1) {
            ObjectMetadata meta = new ObjectMetadata();
            meta.setContentType("video/mp4");
            put.setMetadata(meta);
        }
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request,
                                   long currentSize, long totalSize) {
                LogUtils.logDebug("PutObject", "currentSize: " + currentSize
                        + " totalSize: " + totalSize);
                Message msg = resultHandler.obtainMessage(1);
                // The percent is computed as a float and then truncated, so 512 of 2048 bytes
                // gives 0.25 * 100 = 25. If both sizes are 0, the division gives NaN, which the
                // int cast turns into 0.
                msg.arg1 = (int) (currentSize / (float) totalSize * 100);
                msg.sendToTarget();
            }
        });
        oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request,
                                          PutObjectResult result) {
                        LogUtils.logError("PutObject",
                                "上传图片成功 UploadSuccess getUploadFilePath"
                                        + request.getUploadFilePath());
                        LogUtils.logError("PutObject",
                                "上传图片成功 UploadSuccess getObjectKey" + request.getObjectKey());
                        LogUtils.logIgnored("ETag", result.getETag());
                        LogUtils.logIgnored("RequestId", result.getRequestId());
                        Message msg = resultHandler.obtainMessage(2);
                        msg.arg1 = uploadType;
                        Bundle bundle = new Bundle();
                        bundle.putString("picpath", request.getUploadFilePath());
                        bundle.putString("aliyunpath", request.getObjectKey());
                        msg.setData(bundle);
                        // The result message is queued before the close request. Messages from one
                        // thread to one Handler are delivered in order, so the receiver sees code
                        // 2 before code 3.
                        msg.sendToTarget();
                        // 通知dismiss dialog
                        resultHandler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                                          ClientException clientExcepion,
                                          ServiceException serviceException) {
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        // The two exception kinds are checked separately, since either may be
                        // null. Whatever they hold, the code then sends 4 followed by 3, so the
                        // dialog is closed on the failure path too.
                        if (serviceException != null) {
                            // 服务异常
                            LogUtils.logIgnored("ErrorCode",
                                    serviceException.getErrorCode());
                            LogUtils.logIgnored("RequestId",
                                    serviceException.getRequestId());
                            LogUtils.logIgnored("HostId",
                                    serviceException.getHostId());
                            LogUtils.logIgnored("RawMessage",
                                    serviceException.getRawMessage());
                        }
                        // 上传失败
                        resultHandler.sendEmptyMessage(4);
                        // 通知dismiss dialog
                        resultHandler.sendEmptyMessage(3);
                    }
                });
    }

    /**
     * Starts one asynchronous put for each file in the list, all from this loop without waiting.
     * With an empty list, no request starts and no message is ever sent.
     */
    public void uploadBatch() {
        for (int i = 0; i < files.size(); i++) {
            // Two files with the same name get the same remote key.
            final PutObjectRequest put = new PutObjectRequest(bucket,
                    objectKey + files.get(i).getName(), files.get(i)
                    .getAbsolutePath());
            LogUtils.logError("阿里云上传的图片地址"+objectKey+files.get(i).getName(),"本地图片地址"+files.get(i).getAbsolutePath());
            if (uploadType == 1) {
                ObjectMetadata meta = new ObjectMetadata();
                meta.setContentType("video/mp4");
                put.setMetadata(meta);
            }
            // Progress for each file is not reported, so a batch never sends code 1.
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request,
                                       long currentSize, long totalSize) {
                }
            });
            oss.asyncPutObject(put,
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request,
                                              PutObjectResult result) {
                            LogUtils.logDebug("PutObject 1", "UploadSuccess");
                            LogUtils.logDebug("ETag", result.getETag());
                            LogUtils.logDebug("RequestId", result.getRequestId());
                            // 上传成功
                            if (successCount.incrementAndGet() == files.size()) {
                                Message msg = resultHandler.obtainMessage(2);
                                msg.arg1 = uploadType;
                                Bundle bundle = new Bundle();
                                bundle.putString("picpath", request.getUploadFilePath());
                                bundle.putString("aliyunpath", request.getObjectKey());
                                msg.setData(bundle);
                                msg.sendToTarget();
                                // 通知dismiss dialog
                                resultHandler.sendEmptyMessage(3);
                            }
                        }

                        @Override
                        public void onFailure(PutObjectRequest request,
                                              ClientException clientExcepion,
                                              ServiceException serviceException) {
                            // 请求异常
                            if (clientExcepion != null) {
                                // 本地异常如网络异常等
                                clientExcepion.printStackTrace();
                            }
                            // Each failing file sends its own 4 and 3, so two failed files produce
                            // two of each message.
                            if (serviceException != null) {
                                // 服务异常
                                LogUtils.logError("ErrorCode",
                                               serviceException.getErrorCode());
                                LogUtils.logError("RequestId",
                                                serviceException.getRequestId());
                                LogUtils.logError("HostId",
                                                serviceException.getHostId());
                                LogUtils.logError("RawMessage",
                                              serviceException.getRawMessage());
                            }
                            // 上传失败
                            resultHandler.sendEmptyMessage(4);
                            // 通知dismiss dialog
                            resultHandler.sendEmptyMessage(3);
                        }
                    });
        }
    }
}
