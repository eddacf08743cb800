/*
 * Process-wide holder created before any screen: onCreate stores the static instance, starts the
 * preference store, captures resources and configuration, applies the saved or device language,
 * and then registers cache folders, databases and analytics. It keeps the logged-in Broadcaster in
 * memory and as JSON under the cache key "account", a gift list cached in preferences for each
 * server country, and the RTC WorkerThread that BaseActivity starts once camera access is held.
 * The language choice is stored as an index under "language", with a "select_language" flag that
 * decides which branch applyLanguage takes. SDK setup methods take their keys from callers.
 */
package com.lemon.coolchat.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.database.dao.ChatRecordDao;
import com.lemon.coolchat.database.dao.OrderRecordDao;
import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.Gifts;
import com.lemon.coolchat.model.PowerManager;
import com.lemon.coolchat.model.SimpleInfoManager;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.GiftsResult;
import com.lemon.coolchat.server.RongCloudManager;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.ApplicationHelper;
import com.lemon.coolchat.utils.AppConstants;
import com.lemon.coolchat.utils.CacheUtil;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.CrashHandler;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.LoganUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.utils.SoundPlayer;
import com.niuniu.web.callback.HttpCallback;

import external.client.helper.ClientHelper;

import io.agora.openvcall.model.CurrentUserSettings;
import io.agora.openvcall.model.WorkerThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyApplication extends MultiDexApplication {
    /**
     * Filled by AppsFlyerListener when conversion data arrives; null until then.
     */
    public static Map<String, Object> attributionData =null;

    public static int defaultLanguageIndex = 1;
    public static String supportPhone = "00000000000000";
    public static String supportEmail = "support@mail.example";

    /**
     * Assigned outside this class; BaseActivity.logout checks it for null before signing out.
     */
    public static GoogleSignInClient googleSignInClient;
    /**
     * Set first in onCreate; getInstance returns null before that.
     */
    private static MyApplication instance;
    /**
     * Milliseconds since the epoch, refreshed on every saveBroadcaster call, including a reload
     * from the cache.
     */
    public static long lastLoginTime;
    private static Broadcaster currentBroadcaster;
    /**
     * Updates both the in-memory account and its JSON copy in the cache.
     */
    public static void saveBroadcaster(Broadcaster account) {
        lastLoginTime = new Date().getTime();
        currentBroadcaster = account;
        String data = JsonUtils.toJson(account);
        CacheUtil.put("account",data,0);
    }
    public static MyApplication getInstance() {
        return instance;
    }

    public static final CurrentUserSettings userSettings = new CurrentUserSettings();
    private Vibrator vibrator;
    SoundPlayer soundPlayer;
    private WorkerThread workerThread;
    private ClientHelper clientHelper;
    private Configuration configuration;
    private Resources resources;
    /**
     * Filled only through addActivity and emptied by finishAllActivities.
     */
    private List<Activity> activities = new ArrayList<>();

    /**
     * On the first call after startup, the account is rebuilt from the cached JSON and saved
     * again, which also resets lastLoginTime. If nothing is cached or parsing fails, it returns
     * null.
     */
    public static Broadcaster getBroadcaster(){
        if (currentBroadcaster == null){
            String data = CacheUtil.getString("account");
            if (!TextUtils.isEmpty(data)){
                Broadcaster broadcaster = JsonUtils.fromJson(data,Broadcaster.class);
                if (broadcaster!=null)saveBroadcaster(broadcaster);
            }
        }
        return currentBroadcaster;
    }
    /**
     * Once a language index has been saved (setLanguageIndex sets select_language to false), only
     * that index is reapplied and signalling is set up. Otherwise, a device language of in, id or
     * ms picks server country and index 1, and ar picks 2. The locale is then set from the stored
     * tag and the configuration is applied.
     */
    private void applyLanguage() {
        if (!PrefsStore.getInstance().getBooleanTrue("select_language")){
            setLanguageIndex(PrefsStore.getInstance().getIntOrZero("language"));
            AgoraSignalManager.getInstance().init(getApplicationContext());
            return;
        }
         String lang = Locale.getDefault().getLanguage();
        LogUtils.logError("select2","--init->"+lang);
            if (lang.toLowerCase().equals("in") ||lang.toLowerCase().equals("id") ||lang.toLowerCase().equals("ms")){
                PrefsStore.getInstance().putInt("serverCountry",1);
                setLanguageIndex(1);
            }
            if (lang.toLowerCase().equals("ar")){
                PrefsStore.getInstance().putInt("serverCountry",2);
                setLanguageIndex(2);
            }

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
         lang = getLanguageTag();
        LogUtils.logError("select","--initMyapp->"+lang);
        if (lang.equals("id-id")){
            setLocale(AppConstants.indonesianLocale,1);
        }else if (lang.equals("ar-sa")){
            setLocale(AppConstants.arabicLocale,2);
        }else {
            if (lang.equals("en-us")){
                setLocale(Locale.ENGLISH,3);
            }
        }
        resources.updateConfiguration(configuration,displayMetrics);
    }



    /**
     * Used only by getClientHelper, which creates it on first use.
     */
    private ClientHelper createClientHelper() {
        return new ClientHelper(this);
    }

    private void refreshLanguage() {
        applyLanguage();
    }

    /**
     * Uses the production environment with verbose logging. The lifecycle callbacks pass every
     * activity's resume and pause on to Adjust.
     */
    public void initAdjust(String appToken){
           Log.d("initAdjust", "initAdjust" + appToken);
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        registerActivityLifecycleCallbacks(new AdjustActivityCallbacks());
    }

    /**
     * Stores the raw response only when the result code is 0 and data is present. The key joins
     * the server country and a fixed suffix; for country 1 that gives "GIFT_LIST_159release".
     */
    public void fetchGifts(){
        ApiClient.getInstance().get(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.logError("gift3","response："+response);
                GiftsResult result = JsonUtils.fromJson(response,GiftsResult.class);
                if (result!=null && result.getResult() ==0 && result.getData()!=null){
                    LogUtils.logError("gift3","size："+result);
                      String version = "59release";
                        PrefsStore.getInstance().putString("GIFT_LIST_"+PrefsStore.getInstance().getIntOrZero("serverCountry")+version,response);
                }
            }
        });
    }
    /**
     * Returns the live list itself, so callers share and change the same instance.
     */
    public List<HashMap<String, String>> getNotifications() {
        return notifications;
    }
    private List<HashMap<String, String>> notifications = new ArrayList<>();
    /**
     * Reads the key that fetchGifts writes. If the cache is missing, unparsable, has a non-zero
     * code or holds no gifts, a fetch starts in the background and null is returned, so callers
     * must handle null and ask again later.
     */
    public List<Gifts> getGifts(){
        String version = "59release";
       String response = PrefsStore.getInstance().getString("GIFT_LIST_"+ PrefsStore.getInstance().getIntOrZero("serverCountry")+version);
        GiftsResult result = JsonUtils.fromJson(response,GiftsResult.class);
        if (result!=null && result.getResult() ==0 && result.getData()!=null && result.getData().getGifts().size()>0){
            LogUtils.logError("gift2","size："+result.getData().getGifts().size());
            return result.getData().getGifts();
        }
         fetchGifts();
        return null;
    }
    /**
     * Only indexes from 1 up to the last tag are used. Zero, a negative value (nothing stored) or
     * an out-of-range index all fall back to the first tag.
     */
    public String getLanguageTag(){
        int index = PrefsStore.getInstance().getIntOrNegative("language");
        if (index>0 && index<AppConstants.languageTags.length){
          return AppConstants.languageTags[index];
        }
        return AppConstants.languageTags[0];
    }



    public SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    /**
     * Synchronized together with startWorkerThread; returns null until that has run.
     */
    public synchronized WorkerThread getWorkerThread() {
        return this.workerThread;
    }

    /**
     * Creates the thread at most once; synchronized so two callers cannot both create one. The
     * caller blocks until the thread is ready, including the UI thread when this is called from
     * BaseActivity.
     */
    public synchronized void startWorkerThread() {
        if (this.workerThread == null) {
            this.workerThread = new WorkerThread(getApplicationContext());
            this.workerThread.start();
            this.workerThread.waitForReady();
        }
    }




    public boolean isArabic(){
        resources.getDisplayMetrics();
        // Any locale string containing "ar", ignoring case, counts; "ar_SA" gives true.
        String language = getResources().getConfiguration().locale.toString();
        if (language.toLowerCase().contains("ar")) {
          return true;
        }
        return false;

    }

    /**
     * Does nothing while no api key is stored. Otherwise it rechecks the messaging connection and
     * posts a heartbeat; failures are ignored.
     */
    public void sendHeartbeat(){
        if (!TextUtils.isEmpty(PrefsStore.getInstance().getString("apikey"))){
            RongCloudManager.InstanceHolder.getInstance().checkConnection();
                ApiClient.getInstance().post(ApiUrls.heartbeatUrl, null, new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logDefault("心跳包"+response);
                    }
                    @Override
                    public void onFailure(Map<String, ?> msg){
                    }
                });
        }
    }

    public void vibrateDevice(){
        // Wait 10 ms, vibrate 100 ms, pause 50 ms, vibrate 100 ms; a repeat index of -1 plays it
        // only once.
        long[] mVibratePattern = new long[]{10, 100, 50, 100};
        vibrator.vibrate(mVibratePattern, -1);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can reset the locale, so the language is applied again.
        refreshLanguage();
    }

    /**
     * Forwards only resume and pause to Adjust; the other callbacks do nothing.
     */
    private static final class AdjustActivityCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
        @Override
        public void onActivityStarted(Activity activity) { }
        @Override
        public void onActivityStopped(Activity activity) { }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override
        public void onActivityDestroyed(Activity activity) { }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so anything that follows can reach the instance through getInstance.
        instance = this;

        soundPlayer = new SoundPlayer(this);
        // Must run before applyLanguage, which reads the stored language settings.
        PrefsStore.getInstance().init(this);
        ApplicationHelper.getInstance().init(this);
        // These two fields must be set before applyLanguage, because it and the locale setters
        // write to them.
        resources= getApplicationContext().getResources();
         configuration= resources.getConfiguration();
        applyLanguage();

        CrashHandler.getInstance().init(this);
        CacheUtil.register(CommonUtils.rootDir);
        CacheUtil.register(CommonUtils.avatarDir);
        CacheUtil.register(CommonUtils.chatDir);
        CacheUtil.register(CommonUtils.videoDir);
        CacheUtil.register(CommonUtils.giftDir);
        CacheUtil.register(CommonUtils.crashDir);
        CacheUtil.register(CommonUtils.captureDir);
        SimpleInfoManager.getInstance().init(this);
        OrderRecordDao.getInstance().init(getApplicationContext());
        ChatRecordDao.getInstance().init(getApplicationContext());
        SimpleBroadcasterDao.getInstance().init(getApplicationContext());

        com.flurry.android.FlurryAgent.Builder flurryBuilder = new com.flurry.android.FlurryAgent.Builder();
        flurryBuilder.withLogEnabled(true);
        flurryBuilder.build(this, "YOUR_FLURRY_API_KEY");

        // Obtained only here, so vibrateDevice depends on onCreate having run.
        vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);

        LoganUtils.initLogan(getApplicationContext());
        PowerManager.getInstance().init(this);
    }

     /**
      * The key is stored before the message manager starts.
      */
     public void initRongCloud(String key){
             CommonUtils.defaultKey = key;
             MessageManager.init(this,key);
    }

    /**
     * Registers the conversion listener during init, then starts tracking.
     */
    public void initAppsFlyer(String key){
        Log.d("LOG_TAG" ,"init AF: "+key);
        AppsFlyerLib.getInstance().init(key, new AppsFlyerListener(), getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
       }

    /**
     * Clears chat and broadcaster records; order records are kept.
     */
    public void clearLocalRecords() {
       ChatRecordDao.getInstance().deleteAll();
       SimpleBroadcasterDao.getInstance().deleteAll();
    }

    /**
     * The application id is set before the SDK starts, then app events are activated with the same
     * id.
     */
    public  void initFacebook(String id, FacebookSdk.InitializeCallback callback){
        Log.d("LOG_TAG" ,"init FB: "+id);
         FacebookSdk.setApplicationId(id);
        FacebookSdk.sdkInitialize(this,callback);
        AppEventsLogger.activateApp(this,id);
    }


    /**
     * Keeps successful conversion data in the static attributionData and logs each attribute.
     */
    class AppsFlyerListener implements AppsFlyerConversionListener {

        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
       if (conversionData!=null) {
           attributionData = conversionData;
       }
            for (String attrName : conversionData.keySet()) {
                Log.d("LOG_TAG","attribute: " + attrName + " = " + conversionData.get(attrName) );
            }
        }
        @Override
        public void onConversionDataFail(String errorMessage) {
            Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
        }
        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            for (String attrName : attributionData.keySet()) {
                Log.d("LOG_TAG","attribute: " + attrName + " = " + attributionData.get(attrName) );
            }
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);

        }
    }


    /**
     * The helper is created on the first call and reused afterwards, stored on the application
     * object.
     */
    public static ClientHelper getClientHelper(Context context) {
        MyApplication application = (MyApplication) context.getApplicationContext();
        if (application.clientHelper == null) {
            application.clientHelper = application.createClientHelper();
        }
        return application.clientHelper;
    }

    /**
     * Only changes the configuration and stores the index; applyLanguage applies the configuration
     * afterwards.
     */
    private void setLocale(Locale locale, int languageIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        PrefsStore.getInstance().putInt("language",languageIndex);
    }
    /**
     * An index from 1 to the last supported locale picks that locale, and anything else picks
     * English; 0, for example, gives English. The index is stored as given even when out of range,
     * and the flag is cleared so the next applyLanguage reuses it.
     */
    public void setLanguageIndex(int index) {
         DisplayMetrics dm = resources.getDisplayMetrics();
         if (index >0 &&  index < AppConstants.supportedLocales.length){
             configuration.locale = AppConstants.supportedLocales[index] ;
         }else {
             configuration.locale =  Locale.ENGLISH;
         }
        resources.updateConfiguration(configuration, dm);
        PrefsStore.getInstance().putBoolean("select_language",false);
        PrefsStore.getInstance().putInt("language",index);
    }




    /**
     * Null is ignored.
     */
    public void addActivity(Activity act) {
        if (act != null) {
            activities.add(act);
        }
    }

    /**
     * Only activities that are not already finishing get finish called; the list is then emptied
     * either way.
     */
    public void finishAllActivities() {
        if (activities.size() > 0) {
            for (int i = 0; i < activities.size(); i++) {
                if (!activities.get(i).isFinishing()) {
                    activities.get(i).finish();
                }
            }
            activities.clear();
        }
    }






}
