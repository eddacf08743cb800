/*
 * Supplies gift files as text through a callback and keeps a local copy in CommonUtils.giftDir,
 * named after the last URL segment. loadGift reads an existing copy on a new thread. Otherwise it
 * downloads the file asynchronously with OkHttp, writes it, and reads it back the same way. The
 * callback runs on that reader thread, and the static content field holds the latest text read by
 * any reader. A failed download, unmounted storage or an empty file produces no callback.
 */
package com.lemon.coolchat.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GiftDownloader {
    /**
     * Every reader thread shares this field: it is cleared when a reader is constructed and set
     * when the reader gets non-empty text, so overlapping loads overwrite each other's value.
     */
    public static  String content;

    private void startDownload(String url,DownloadCallback callback) {
        downloadFile(url,callback);
    }

    public interface DownloadCallback {
        /**
         * 文件已下载成功，并将文件以字符串的形式回调。
         *
         * @param content
         *            文件内容
         */
        public void onLoaded(String content);

    }

    /**
     * Always reads on a fresh thread, so the callback never runs on the caller's thread.
     */
    private static void readCachedFile(String name,DownloadCallback callback) {
        LogUtils.logDefault("gift3||"+name);
        new FileReadThread(CommonUtils.giftDir+"/"+name, callback).start();
    }

    private static class FileReadThread extends Thread {

        private String filePath;
        private DownloadCallback cb;

        /**
         * Clearing content happens here on the caller's thread, before the read starts.
         */
        public FileReadThread(String path, DownloadCallback cb) {
            this.filePath = path;
            this.cb = cb;
            content = null;
        }

        @Override
        public void run() {

            try {
                // Unmounted external storage ends the thread silently, without a callback.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return;
                }

                StringBuilder builder = new StringBuilder();
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    FileInputStream inputStream = new FileInputStream(filePath);
                    byte[] buffer = new byte[1024];
                    // Reads in 1024-byte chunks, decoding each with the platform default charset,
                    // until read returns -1 at end of file.
                    int len = inputStream.read(buffer);
                    // 读取缓存传递回调方法。
                    while (len > 0) {
                        builder.append(new String(buffer, 0, len));
                        len = inputStream.read(buffer);
                    }
                    // 关闭输入流
                    inputStream.close();

                    // An empty file gives no callback, the same as a failed read.
                    if (builder.length() > 0) {
                        content = builder.toString();
                        LogUtils.logDefault("gift999:==>"+content);
                        cb.onLoaded(builder.toString());
                    }

                }
            } catch (MalformedURLException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * An empty or null URL is ignored and no callback follows. The local name is the text after
     * the last slash, so "x/y/heart.svga" becomes "heart.svga"; a URL without a slash is used
     * whole, since lastIndexOf gives -1.
     */
    public static void loadGift(String url, DownloadCallback callback) {
        LogUtils.logDefault("gift3"+url);
        if(!TextUtils.isEmpty(url)){
            String name = url.substring(url.lastIndexOf("/") + 1);
            if(new File(CommonUtils.giftDir, name).exists()){
                readCachedFile(name,callback);
            }else{
                new GiftDownloader().startDownload(url,callback);
            }
        }

    }

    /**
     * The file is named the same way loadGift checks for it, so a later load of the same URL finds
     * this copy.
     */
    public void downloadFile(String url,DownloadCallback callback) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        File file = new File(CommonUtils.giftDir,name);
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue runs the call on OkHttp's dispatcher thread, and both callbacks below run there
        // rather than on the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                e.printStackTrace();
                LogUtils.logError("TAG", "download failed");
                if (file.exists()) {
                    file.delete();
                }

            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[4096];
                int len = 0;
                FileOutputStream fos = null;

                String savePath = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)?CommonUtils.giftDir:CommonUtils.giftDir;

                try {
                    is = response.body().byteStream();
                    // The body stream is opened first. A non-2xx status then becomes an
                    // IOException, so the catch removes the file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                } catch (Exception e) {

                    // Deleting on any error keeps loadGift from later treating a truncated file as
                    // a cached gift.
                    if (file.exists()) {
                        file.delete();
                    }
                    e.printStackTrace();

                } finally {
                    try {
                        // The read-back starts only when a body stream was opened and the file
                        // survived the catch, so a failed write reports nothing.
                        if (is != null && file.exists()) {
                           // Reads the saved file back through the callback.
                           readCachedFile(name,callback);
                        }
                        is.close();
                    } catch (IOException e) {
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        });

    }

}
