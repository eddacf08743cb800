/*
 * Sets up the Logan logging library, writes tagged lines to it and uploads the stored logs,
 * deleting a local log file after a successful upload. initLogan must run first, because it sets
 * logDirectory, which the upload callback uses to locate the file to delete. Lines arrive from
 * LogUtils and also from Logan's own protocol-status hook, which routes back through
 * LogUtils.logDebug.
 */
package com.lemon.coolchat.utils;

import android.content.Context;
import android.util.Log;

import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;
import com.dianping.logan.SendLogCallback;
import com.lemon.coolchat.base.MyApplication;

import java.io.File;
import java.sql.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoganUtils {

    /**
     * Empty until initLogan, so a deletion before then looks for the file directly under the root
     * separator path.
     */
    private static String logDirectory = "";

    /**
     * Only HTTP 200 triggers a deletion, and the file name comes from the response body: a body
     * containing 1234567890123 deletes logDirectory/1234567890123.
     */
    static SendLogCallback uploadCallback = (statusCode, responseData) -> {
        String response = (responseData != null) ? new String(responseData) : "";
        Log.d("Logan", "日志上传结果, http状态码: " + statusCode + ", 详细: " + response);

        if (statusCode == 200) {
            String timestamp = extractTimestamp(response);
            deleteLogFile(timestamp);
        }
    };

    public static void initLogan(Context context) {
        // Log files go under logan_v1 in the app's external files directory, while the cache path
        // is on internal storage.
        logDirectory = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "logan_v1";

        LoganConfig.Builder logConfig = new LoganConfig.Builder();
        logConfig.setCachePath(context.getFilesDir().getAbsolutePath());
        logConfig.setPath(logDirectory);
        logConfig.setEncryptKey16("0123456789012345".getBytes());
        logConfig.setEncryptIV16("0123456789012345".getBytes());

        Logan.init(logConfig.build());
        Logan.setDebug(false);

        Logan.setOnLoganProtocolStatus((String cmd, int code) ->
                LogUtils.logDebug("application", "clogan > cmd : " + cmd + " | code : " + code));
    }

    /**
     * Returns the first run of 13 consecutive digits, or the whole input when there is none, in
     * which case the whole body is used as the file name.
     */
    private static String extractTimestamp(String input) {
        Pattern pattern = Pattern.compile("\\d{13}");
        Matcher matcher = pattern.matcher(input);
        return matcher.find() ? matcher.group(0) : input;
    }




    public static void uploadLogs() {
        // java.sql.Date.toString renders the day as yyyy-mm-dd, the form passed to Logan.s.
        String currentDate = new Date((new java.util.Date()).getTime()).toString();
        Log.d("Logan", "date:" + currentDate);

        // Falls back to a fixed id string when no broadcaster is set.
        String userId = MyApplication.getBroadcaster() != null ?
                MyApplication.getBroadcaster().getUid() : "logan-test-unionid";

        Logan.s(
                ApiUrls.logUploadUrl,
                currentDate,
                "APP_ID_PLACEHOLDER",
                ApplicationHelper.getInstance().getChannel(),
                userId,
                String.valueOf(ApplicationHelper.getInstance().getVersionCode()),
                ApplicationHelper.getInstance().getDeviceId(),
                uploadCallback
        );
    }

    /**
     * Deletes only an existing regular file; a directory or a missing path is only logged.
     */
    private static void deleteLogFile(String filename) {
        File targetFile = new File(logDirectory + File.separator + filename);

        if (targetFile.exists() && targetFile.isFile()) {
            if (targetFile.delete()) {
                Log.e("Logan :", "删除成功");
            } else {
                Log.e("Logan :", "删除失败");
            }
        } else {
            Log.e("Logan :", "文件不存在");
        }
    }

    /**
     * Any Exception from Logan.w stays here and does not reach the caller.
     */
    public static void writeLog(String tag, String message, int logLevel) {
        try {
            Logan.w(tag + ":" + message, logLevel);
        } catch (Exception e) {
            // Failures are ignored
        }
    }

    // Convenience method for debug logs
    public static void logDebug(String tag, String message) {
        writeLog(tag, message, 2);
    }

    // Convenience method for error logs
    public static void logError(String tag, String message) {
        writeLog(tag, message, 3);
    }

    // Convenience method for verbose logs
    public static void logVerbose(String tag, String message) {
        writeLog(tag, message, 1);
    }
}
