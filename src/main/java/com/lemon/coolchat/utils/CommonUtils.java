/*
 * Static helpers: storage paths under a "LEMON" folder on external storage, formatting of
 * durations, elapsed times and message timestamps, calendar field extraction, toasts,
 * bitmap-to-PNG conversion and building a JSON object from Params key/value pairs. The methods do
 * not depend on one another, and the only state is the public static path and key fields, whose
 * values are computed once when the class loads.
 */
package com.lemon.coolchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.entity.Params;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    public static String defaultKey = "YOUR_APP_KEY" ;
    /**
     * These paths are built from the external storage root at class load and are not recomputed
     * later. No directory is created here.
     */
    public static String rootDir = Environment.getExternalStorageDirectory().getPath()+"/LEMON";
    public static String avatarDir = rootDir + "/avatar";
    public static String chatDir = rootDir + "/chat";
    public final static String videoDir = rootDir + "/video";
    public static String externalRoot = Environment.getExternalStorageDirectory().getPath();
    public static String deviceIdPath = "/system_android_ds_drveid";
    public final static String giftDir = rootDir + "/gift";
    public static String pendingKey = "";
    public static String openChatPeerId = "";
    public final static String crashDir = rootDir+"/crash";
    public final static String captureDir = rootDir+"/capture";

    /**
     * Joins the given name onto videoDir, so "a.mp4" gives videoDir + "/a.mp4".
     */
    public static String getVideoPath(String url) {
        return videoDir +"/"+url;
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds, so 3725 gives "01:02:05". Hours
     * do not wrap at 24, so 90000 gives "25:00:00".
     */
    public static String formatDuration(int totalSecs) {
        int hours = totalSecs / (60 * 60);
        int minutes = (totalSecs / 60) % 60;
        int seconds = totalSecs % 60;
        String h = (hours == 0 ? "00" : hours <= 9 ? "0" + hours : ("" + hours));
        String m = (minutes == 0 ? "00" : minutes <= 9 ? "0" + minutes : ("" + minutes));
        String s = (seconds == 0 ? "00" : seconds <= 9 ? "0" + seconds : ("" + seconds));
        return h + ":" + m + ":" + s;
    }

    /**
     * 设置语言
     *
     * @param index
     */
    public static void setLanguage(int index) {
        MyApplication.getInstance().setLanguageIndex(index);
    }
    /**
     * Like the other Calendar helpers, this reads fields in the device's default time zone.
     */
    public static int getYear(long time){
        Calendar targetCal  = Calendar.getInstance();
        targetCal.setTimeInMillis(time);
        return targetCal.get(Calendar.YEAR);
    }
    public static void  showToast(Context context,String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Calendar.MONTH is zero-based, so January returns 0.
     */
    public static int getMonth(long time){
        Calendar targetCal  = Calendar.getInstance();
        targetCal.setTimeInMillis(time);
        return targetCal.get(Calendar.MONTH);
    }
    /**
     * Only 0 and 1 are matched. Every other value, including negatives, maps to the week_wensday
     * string.
     */
    public static String getWeekLabel(Context context, int num){
        if(num ==0){
            return context.getString(R.string.week_monday);
        }else if(num ==1){
            return context.getString(R.string.week_teusday);
        }else {
            return context.getString(R.string.week_wensday);
        }
    }

    /**
     * A null bitmap yields an empty array rather than an exception. PNG is lossless, so the
     * quality argument 100 does not change the output.
     */
    public static byte[] bitmapToBytes(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if(bmp!=null)
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);//压缩为PNG格式。
        return baos.toByteArray();
    }

    /**
     *   时间戳转换为时间
     *
     @param timeStamp //传入的时间戳，不能为null，否则异常
     *@return
     */
    public static  String formatDate(String pattern, Long timeStamp){
        // A new formatter is built on each call with the default locale and time zone, so an
        // invalid pattern throws IllegalArgumentException here.
        SimpleDateFormat sdf =new SimpleDateFormat(pattern);
        return sdf.format(new Date(timeStamp));
    }
    public static int getDayOfMonth(long time){
        Calendar targetCal  = Calendar.getInstance();
        targetCal.setTimeInMillis(time);
        return targetCal.get(Calendar.DAY_OF_MONTH);
    }
    /**
     * Uses the deprecated Date getters: the year is offset by 1900 and the month by one, and
     * neither month nor day is zero-padded.
     */
    public static String getCurrentDate(){
        Date now = new Date();
        return ""+(now.getYear()+1900)+"-"+(now.getMonth()+1)+"-"+now.getDate();
    }

    /**
     * Unlike formatDuration, this puts minutes and seconds in the first two fields and appends a
     * fixed "00", so 125 gives "02:05:00". Minutes are not capped, so 3725 gives "62:05:00".
     */
    public static String formatSeconds(int totalSecs) {
        int minutes = (totalSecs / 60);
        int seconds = totalSecs % 60;
        String m = (minutes == 0 ? "00" : minutes <= 9 ? "0" + minutes : ("" + minutes));
        String s = (seconds == 0 ? "00" : seconds <= 9 ? "0" + seconds : ("" + seconds));
        String time = m + ":" + s + ":" + "00";
        LogUtils.logError("broad","----->>>"+time);
        return time;
    }

    /**
     * Deltas under 600000 ms, including negatives, return the marker "-1". From there up to an
     * hour the result is whole minutes, so 700000 gives 11 plus the minutes_ago string. Below one
     * day it gives whole hours, and beyond that whole days.
     */
    public static String formatElapsed(Context context,long delta) {
        if (delta < 600000) return "-1";
        if (delta >= 60000 && delta < 3600000) {
            long minutes = delta / 60000;
            return minutes + context.getResources().getString(R.string.minutes_ago);
        }
        if (delta >= 3600000 && delta < 86400000) {
            long hours = delta / 3600000;
            return hours + context.getResources().getString(R.string.hour_ago);
        }
        if (delta >= 86400000) {
            long days = delta / 86400000;
            return days + context.getResources().getString(R.string.day_ago);
        }
        return "";
    }

    /**
     * The output follows the formatter's own time zone; the Calendar step only turns the millis
     * into a Date.
     */
    public static String formatTime(SimpleDateFormat dateFormat, long timeStamp){
        Calendar targetCal  = Calendar.getInstance();
        targetCal.setTimeInMillis(timeStamp);
        return dateFormat.format(targetCal.getTime());
    }

    /**
     * Subtracts calendar years only, not full years elapsed, so a timestamp from late last
     * December gives 1 a few days later.
     */
    public static int yearsSince(long timeStamp) {
        int targetYear = getYear(timeStamp);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return year-targetYear;
    }
    /**
     * Whether a timestamp counts as today is decided by day of month alone. On a match only the
     * time is shown; otherwise an "MM-dd" prefix is added.
     */
    public static String formatMessageTime(Context context,long timeStamp) {
        Calendar targetCal  = Calendar.getInstance();
        targetCal.setTimeInMillis(timeStamp);
        int day = targetCal.get(Calendar.DAY_OF_MONTH);
        int hr  = targetCal.get(Calendar.HOUR_OF_DAY);
        int min = targetCal.get(Calendar.MINUTE);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        String minute = min + "";

        // Pads single-digit minutes, so 5 becomes "05". Hours are never padded.
        if (min < 10) {
            minute = 0 + minute;
        }
        if (currentDay == day) {
            // Afternoon hours use Calendar.HOUR, so 15:05 shows as PM 3:05. Noon is written as 12
            // because HOUR reads 0 then. Morning hours print HOUR_OF_DAY, so 00:30 shows as AM
            // 0:30.
            if (hr > 12) {
                return context.getString(R.string.PM)+" "+targetCal.get(Calendar.HOUR)+":"+minute;
            } else if (hr == 12) {
                return context.getString(R.string.PM)+" " + "12" + ":"+ minute;
            } else {
                return context.getString(R.string.AM)+" "+targetCal.get(Calendar.HOUR_OF_DAY) + ":" + minute;
            }
        }else {
            // The date prefix is joined directly to the AM/PM label, with no space between them.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
            String time = formatTime(dateFormat, timeStamp);
            if (hr > 12){
                return time + context.getString(R.string.PM)+" "+targetCal.get(Calendar.HOUR)+":"+minute;
            }else if (hr == 12) {
                return time + context.getString(R.string.PM)+" " + "12" + ":"+ minute;
            }else {
                return time +context.getString(R.string.AM)+" "+targetCal.get(Calendar.HOUR_OF_DAY) + ":" + minute;
            }
        }
    }

    /**
     * 判断是否在一段时间内（相差一分钟以内）
     * @param timeA
     * @param timeB
     * @return true 在 | fasle 不在
     */
    public static boolean isWithinMinute(final long timeA, final long timeB) {
        // Argument order does not matter, and two times exactly 60000 ms apart still count as
        // within a minute.
        long interval = Math.abs(timeA - timeB);
        return interval <= 1000 * 60;
    }



    /**
     * Each Params key becomes a top-level name, and a repeated key keeps its last value. A
     * JSONException ends the loop, and the entries added so far are still returned.
     */
    public static String toJsonString(List<Params> paramsList) {
        //第一级
        JSONObject jsonObject = new JSONObject();

        try {
            for (Params p : paramsList) {
                jsonObject.put(p.getKey(), p.getValues());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Tests the value itself, not its distance from now. It is true only for 1 through 1209599999,
     * which is positive and under 14 days in milliseconds.
     */
    public static boolean isWithinTwoWeeks(Context context,long targetTimeStamp){
        return (targetTimeStamp<1000*60*60*24*14)&&targetTimeStamp>0;
    }

}
