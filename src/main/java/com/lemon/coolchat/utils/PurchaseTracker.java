/*
 * Keeps purchase orders until the server confirms payment, then reports the revenue to Facebook,
 * AppsFlyer and Adjust. saveOrder stores an order through OrderRecordDao. reportOrders later sends
 * all stored order ids to ApiClient.queryOrderStatus; for each order the server marks paid it
 * reports the purchase and deletes the record, and it drops unpaid records older than a day. The
 * Facebook and AppsFlyer revenue multipliers start at 0.41 and 1, and AppConfigUtil can replace
 * them from remote config.
 */
package com.lemon.coolchat.utils;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.reflect.TypeToken;
import com.lemon.coolchat.database.dao.OrderRecordDao;
import com.lemon.coolchat.model.OrderRecordModel;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.CommonParseArryModel;
import com.lemon.coolchat.result.data.OrderStatusResult;
import com.niuniu.web.callback.HttpCallback;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PurchaseTracker {
    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static PurchaseTracker instance ;
    private float fbScale = 0.41f;
    private float afScale = 1f;

    public static PurchaseTracker getInstance() {
        if(instance!=null){
            return instance;
        }
        instance = new PurchaseTracker();
        return instance;
    }

    public float getFbScale() {
        return fbScale;
    }

    public void setFbScale(float fbScale) {
        this.fbScale = fbScale;
    }

    public void setAfScale(float afScale) {
        this.afScale = afScale;
    }

    /**
     * When the DAO holds no orders, this only logs. All follow-up work happens in the asynchronous
     * callback, which works from the order map fetched here.
     */
    public void reportOrders(){
        LogUtils.logError("OrderUtils","fb_scale:"+getFbScale());
        Map<Long, OrderRecordModel> orderMap = OrderRecordDao.getInstance().getOrderMap();
        if(orderMap!=null&&orderMap.size()>0){
            // Builds a comma-separated id list. The substring cuts the trailing comma, so ids 11
            // and 12 give "11,12".
            StringBuffer buffer = new StringBuffer();
            Iterator<Long> iterator = orderMap.keySet().iterator();
            while (iterator.hasNext()){
                buffer.append(iterator.next()+",");
            }
            LogUtils.logError("OrderUtils",buffer.substring(0,buffer.length()-1));
            ApiClient.getInstance().queryOrderStatus(buffer.substring(0,buffer.length()-1), new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> map) {
                    LogUtils.logError("OrderUtils",map.toString());
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.logError("OrderUtils",result);
                    CommonParseArryModel<OrderStatusResult> parseArryResult = JsonUtils.fromJson(result, new TypeToken<CommonParseArryModel<OrderStatusResult>>() {
                    }.getType());
                    // A response with a nonzero result, no data or an empty list changes nothing,
                    // so every record stays for the next call.
                    if(parseArryResult!=null&&parseArryResult.getResult()==0&&parseArryResult.getData()!=null&&parseArryResult.getData().size()>0){
                        for(OrderStatusResult status:parseArryResult.getData()){
                            if(status!=null){
                                LogUtils.logError("OrderUtils","order status"+status.toString());
                                // Statuses are matched to records by oid. Stored orders the server
                                // did not return, and statuses with no matching record, are left
                                // untouched.
                                OrderRecordModel model = orderMap.get(status.getOid());
                                if(model!=null){
                                    LogUtils.logError("OrderUtils",model.toString());
                                    if(status.getStatus()==1){
                                        // The stored account is divided by 100 before reporting,
                                        // so 499 is reported as 4.99. The record is then deleted
                                        // from the DAO.
                                        reportPurchase(model.getProductId(),String.valueOf(model.getPayType()),model.getAccount()/100f);
                                        LogUtils.logError("OrderUtils","abc"+OrderRecordDao.getInstance().delete(model)+model.getOid());
                                    }else{
                                        long now = TimeUtils.getCurrentTime();
                                        // unpaid orders older than one day are dropped
                                        if(now-model.getCreateTime()>1000*60*60*24){
                                            OrderRecordDao.getInstance().delete(model);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });

        }else{
            LogUtils.logError("OrderUtils","数据为空");
        }

    }

    /**
     * The creation time is stamped now so that reportOrders can expire orders still unpaid after a
     * day. account is stored as given and is divided by 100 only when it is reported.
     */
    public void saveOrder(long oid, String productId, int payType, String channelType, int account) {
        OrderRecordModel model = new OrderRecordModel();
        model.setOid(oid);
        model.setProductId(productId);
        model.setPayType(payType);
        model.setAccount(account);
        model.setChannelType(channelType);
        model.setCreateTime(TimeUtils.getCurrentTime());
        LogUtils.logError("OrderUtils",model.toString());
        OrderRecordDao.getInstance().insert(model);
    }

    /**
     * Each network gets its own scaled revenue. With the default scales and 4.99, Facebook logs
     * about 2.046 (0.41 times 4.99), while AppsFlyer and Adjust log 4.99. Every amount is reported
     * in USD.
     */
    public void reportPurchase(String productId,String payType,double account){
        Currency currency = Currency.getInstance("USD");
        LogUtils.logDefault("支付事件上报成功"+account + "|" + currency);
        // Facebook and AppsFlyer both take their context from FacebookSdk.getApplicationContext(),
        // which expects the Facebook SDK to be initialized already.
        AppEventsLogger event = AppEventsLogger.newLogger(FacebookSdk.getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", productId);
        bundle.putString("fb_content_type", payType);
        bundle.putInt("fb_num_items", 1);
        bundle.putInt("fb_payment_info_available", 1);
        event.logPurchase(BigDecimal.valueOf(getFbScale()*account), currency, bundle);

        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put(AFInAppEventParameterName.REVENUE, account*afScale);
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, payType);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, productId);
        eventValues.put(AFInAppEventParameterName.CURRENCY, "USD");
        AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), AFInAppEventType.PURCHASE, eventValues);

        // Adjust is skipped while its SDK reports itself disabled, but the Facebook and AppsFlyer
        // events above have already been sent.
        if (Adjust.isEnabled()) {
            AdjustEvent adjustEvent=new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
            adjustEvent.setRevenue(account*afScale,"USD");
            Adjust.trackEvent(adjustEvent);
        }
    }
}
