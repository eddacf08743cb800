/*
 * Stand-in for fishwjy VideoCompressor's com.vincent.videocompressor.VideoCompress: no transcoding - each
 * quality copies the source file to the destination path, reporting onStart, onProgress (0..100) and then
 * onSuccess or onFail on the main thread, as the library's AsyncTask does.
 */
package com.vincent.videocompressor;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {
    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static VideoCompressTask compressVideoHigh(String srcPath, String destPath, CompressListener listener) {
        return start(srcPath, destPath, listener);
    }

    public static VideoCompressTask compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        return start(srcPath, destPath, listener);
    }

    public static VideoCompressTask compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        return start(srcPath, destPath, listener);
    }

    private static VideoCompressTask start(String srcPath, String destPath, CompressListener listener) {
        VideoCompressTask task = new VideoCompressTask(listener);
        task.execute(srcPath, destPath);
        return task;
    }

    public static class VideoCompressTask extends AsyncTask<String, Float, Boolean> {
        private final CompressListener listener;

        public VideoCompressTask(CompressListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onStart();
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            File src = new File(String.valueOf(paths[0])), dest = new File(String.valueOf(paths[1]));
            if (!src.isFile() || src.getAbsoluteFile().equals(dest.getAbsoluteFile())) return src.isFile();
            File dir = dest.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return false;
            long total = Math.max(1, src.length()), done = 0;
            float reported = -1;
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[256 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    float percent = done * 100f / total;
                    if (percent - reported >= 1 || done == total) publishProgress(reported = percent);
                }
                return true;
            } catch (Exception e) {
                dest.delete();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Float... percent) {
            if (listener != null) listener.onProgress(percent[0]);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (listener == null) return;
            if (ok) listener.onSuccess();
            else listener.onFail();
        }
    }
}
