/*
 * Static facade that checks Google Play purchases with the app's server and passes the results to
 * registered Handlers. init must run first: it stores the Activity and builds helper with a
 * PurchaseListener, and the other methods use these static fields. When setup finishes, owned
 * in-app purchases and then subscriptions go through notifyServer. New purchases arrive in
 * onPurchasesUpdated and take the same path. A server reply with result 0 or 60 leads to consume,
 * which messages the Handlers and, for in-app items, consumes the token.
 */
package com.lemon.coolchat.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.DataResult;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.niuniu.web.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GooglePlayBillingUtils {

    /**
     * Assigned only by init, so any call made before init finds it null.
     */
    private static BillingHelper helper;

    /**
     * Used for the helper calls, toasts and error dialogs; each init call replaces it.
     */
    private static Activity activity;
    /**
     * Handlers that receive billing messages; addListener keeps each Handler in the list at most
     * once.
     */
    private static ArrayList<Handler> listeners = new ArrayList<>();

    //内购服务连接成功之后进行查询操作
    static void onStart() {
        queryPurchases();
    }

    public static List<Purchase> queryPurchases(Activity activity) {
        return helper.queryInAppPurchases(activity);
    }

    //查询消耗商品
    private static void queryPurchases() {
        LogUtils.logError("GooglePlayUtils", "queryPurchasesInApp");
        //获取需要消耗的商品
        List<Purchase> pays = queryPurchases(activity);
        // A null or empty result is skipped, so handlePurchases is never called with an empty
        // list.
        if (pays != null && pays.size() > 0) {
            handlePurchases(pays);
        }
    }

    public static void removeListener(Handler handler) {
        listeners.remove(handler);
    }


    //检查订阅消耗
    public static void checkSubscriptions() {
        //获取需要消耗的订阅
        List<Purchase> pays = helper.querySubscriptions(activity);
        if (pays != null && pays.size() > 0) {
            for (Purchase purchase : pays) {
                //检查订阅
                LogUtils.logError("GooglePlayUtils", "检查订阅：" + purchase.getProducts().get(0));
                // The server is told about each subscription only while the broadcaster's
                // getIsValid() is not 1; when it is 1, nothing is sent for any of them.
                if (MyApplication.getBroadcaster().getIsValid() != 1) {
                    // Only the first product of each purchase is reported, and its auto-renew flag
                    // picks the notify URL inside notifyServer.
                    notifyServer(purchase.getProducts().get(0),
                            purchase.getPurchaseToken(),
                            purchase.getOrderId(), purchase.isAutoRenewing());
                }
            }

        }
    }

    private static void notifyListeners(int what, Object object) {
        for (Handler handler : listeners) {
            // Each handler gets its own Message, because one Message instance can be queued only
            // once.
            Message message = Message.obtain();
            message.what = what;
            message.obj = object;
            handler.sendMessage(message);
        }
    }

    public static void init(Activity activity) {
        GooglePlayBillingUtils.activity = activity;
        BillingHelper buildHelper = BillingHelper.getInstance();
        buildHelper.init(GooglePlayBillingUtils.activity, new PurchaseListener());
        helper = buildHelper.build(GooglePlayBillingUtils.activity);
    }

    public static void disconnect(Activity activity) {
        helper.endConnection(activity);
    }

    public static void addListener(Handler handler) {
        if (!listeners.contains(handler)) {
            listeners.add(handler);
        }
    }

    /**
     * 消耗商品
     *
     * @param purchaseToken 购买令牌
     */
    private static void consume(final String purchaseToken, boolean isSubscribes) {
        // Handlers get event 24093 after every accepted server notification, subscriptions
        // included; only non-subscription tokens go on to helper.consume.
        notifyEvent(24093);
        if (!isSubscribes) {
            LogUtils.logError("GooglePlayUtils", "开始消耗" + purchaseToken);
            helper.consume(activity, purchaseToken);
        }
    }

    private static void notifyEvent(int what) {
        for (Handler handler : listeners) {
            Message message = Message.obtain();
            message.what = what;
            handler.sendMessage(message);
        }
    }

    public static void showToast(final String message) {
        // A Toast has to be shown from the main thread, so the call is posted there through the
        // stored activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }


    private static class PurchaseListener extends BillingListener {

        @Override
        public void onSkuDetailsLoaded(String skuType, List<SkuDetails> skuList,
                                       boolean success) {
            // The list goes to the handlers under code 24091 whatever the success flag says, so
            // receivers must handle a failed load themselves.
            notifyListeners(24091, skuList);
        }

        @Override
        public void onSetupFinished(boolean success) {
            LogUtils.logError("GooglePlayUtils", "初始化成功");
            GooglePlayBillingUtils.onStart();
            // In-app purchases are handled first through onStart, then subscriptions are checked;
            // both run even when success is false.
            checkSubscriptions();
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> list, boolean success) {
            for (Purchase purchase : list) {
                LogUtils.logError("GooglePlayUtils", "purchase" + purchase.toString());
                // Purchases in any state other than PURCHASED are skipped, so only completed ones
                // reach the server.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                notifyServer(purchase.getProducts().get(0),
                        purchase.getPurchaseToken(),
                        purchase.getOrderId(), purchase.isAutoRenewing());
            }
        }

        @Override
        public void onPurchaseConfirmed(boolean success) {
            LogUtils.logError("GooglePlayUtils", "确认购买成功");
        }

        @Override
        public void onConsumed(String token, boolean success) {
            //消耗商品成功
            LogUtils.logError("GooglePlayUtils", "消耗商品成功" + token);
        }

        @Override
        public void onOperationFailed(BillingHelper.BillingErrorType type, int errorCode, boolean fatal) {
            LogUtils.logError("GooglePlayUtils", "操作失败" + type.name() + errorCode);
            // Error code 1 is only logged; any other code opens a dialog whose text puts the code
            // right after the type name, with no separator.
            if (errorCode != 1) {
                showErrorDialog(activity, type.name() + errorCode);
            }
        }

        @Override
        public void onPaymentFailed(BillingHelper.BillingErrorType type, boolean fatal) {
            // A non-fatal payment failure is dropped without logging or a dialog.
            if (!fatal) {
                return;
            }
            LogUtils.logError("GooglePlayUtils", "支付失败" + type.name());
            showErrorDialog(activity, type.name());
        }
    }

    private static void showErrorDialog(Activity activity, String error) {
        // The message is the payment-error text, then the error in parentheses, then a support
        // phone line. The strings come from the static activity, while the dialog uses the passed
        // one, and the button listener is empty.
        DialogUtils.showConfirmDialog(activity, GooglePlayBillingUtils.activity.getString(R.string.payment_failed), GooglePlayBillingUtils.activity.getString(R.string.pay_error_message) + "(" + error + ")\n" + GooglePlayBillingUtils.activity.getString(R.string.phone_text, MyApplication.supportPhone), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }, null);
    }

    //验证者购买
    public static boolean verifyPurchase(Activity activity, String signedData, String signature) {
        // Verification is handed to the helper, with the broadcaster's uid passed as extra input.
        return helper.verifyPurchase(activity, signedData, signature,
                MyApplication.getBroadcaster().getUid());
    }

    public static void purchaseProduct(Activity activity, String productId, String masterId, String pay_channel) {
        helper.purchase(activity, productId, masterId, pay_channel);
    }

    //支付商品
    public static void handlePurchases(List<Purchase> payPurchases) {
        LogUtils.logError("GooglePlayUtils", "payPurchases" + payPurchases.size());
        for (int i = 0; i < payPurchases.size(); i++) {
            LogUtils.logError("GooglePlayUtils", "消耗和验证订单 返回商品" + payPurchases.get(i).getProducts().get(0));
            // This if covers only the notifyServer call below it; the state check after it runs
            // for every purchase in the list.
            if (payPurchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            notifyServer(payPurchases.get(i).getProducts().get(0),
                    payPurchases.get(i).getPurchaseToken(),
                    payPurchases.get(i).getOrderId(), payPurchases.get(i).isAutoRenewing());
            //订单尚未完成支付
            if (payPurchases.get(i).getPurchaseState() != 1) {
                // One toast is shown for each purchase whose state is not 1, so two pending orders
                // give two toasts.
                showToast("You have an order waiting for payment.");
            }
        }

    }


    public static void notifyServer(final String productId, final String purchaseToken, final String orderId, boolean subscribes) {
        // The subscribes flag picks the URL. Only productId and orderId are sent; purchaseToken is
        // kept in the closure for consume after a successful reply.
        ApiClient.getInstance().notifyGooglePay(subscribes ? ApiUrls.gpPaySubscriptionNotifyUrl : ApiUrls.gpPayNotifyUrl, productId, orderId, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logError("GooglePlayUtils", "payNotify:" + result);
                DataResult pay = JsonUtils.fromJson(result, DataResult.class);
                //如果是支付成功请求返回结果表示
                if (pay != null && (pay.getResult() == 0 || pay.getResult() == 60)) {
                    consume(purchaseToken, subscribes);
                }

            }

            @Override
            public void onFailure(Map<String, ?> map) {
            }
        });

    }
}
