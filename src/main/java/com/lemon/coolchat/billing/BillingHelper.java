package com.lemon.coolchat.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lemon.coolchat.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Google Play 内购封装 (Play Billing Library 5.1.0)
 * 所有结果都回调给 init 时注册的 BillingListener
 */
public class BillingHelper {

    private static final String TAG = "BillingHelper";

    private static final BillingHelper instance = new BillingHelper();

    /**
     * Reported to onOperationFailed; only PURCHASE and ACKNOWLEDGE are raised here.
     */
    public enum BillingErrorType {
        SETUP, QUERY, PURCHASE, CONSUME, ACKNOWLEDGE
    }

    /**
     * 需要连接的请求: 连接可用时执行 run, 连接失败时执行 fail
     * run 的异步回调结束时必须调用 requestFinished()
     */
    private interface Request {
        void run(BillingClient client);

        void fail(int responseCode);
    }

    private BillingListener listener = new BillingListener();
    private Context context;
    private BillingClient billingClient;
    private boolean connecting = false;
    /**
     * Until a setup result arrives, launchPurchase reports SERVICE_DISCONNECTED.
     */
    private int setupResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
    // 等待连接成功后执行的请求
    private final List<Request> pendingRequests = new ArrayList<>();
    // 还没有回调的请求数, endConnection 会等它们结束后再断开
    private int runningRequests = 0;
    private boolean closeRequested = false;
    // 当前支付流程是否是订阅
    private boolean purchasingSubs = false;
    /**
     * Filled by every successful details query and read by launchPurchase, so a product queried
     * once can be bought without another query.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    // 最近一次查询到的已购买商品
    private List<Purchase> inAppPurchases = new ArrayList<>();
    private List<Purchase> subsPurchases = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingHelper() {
    }

    public static BillingHelper getInstance() {
        return instance;
    }

    public BillingHelper init(Activity activity, BillingListener billingListener) {
        setContext(activity);
        if (billingListener != null) {
            listener = billingListener;
        }
        return this;
    }

    //创建客户端并连接, 连接结果回调 onSetupFinished
    public BillingHelper build(Activity activity) {
        Context appContext = activity.getApplicationContext();
        // The old client's queued requests are dropped without fail() and the counter reset, so no
        // callback of theirs will arrive.
        if (context != null && context != appContext) {
            //换了 Application (只在测试里发生), 旧的客户端不再使用
            close();
            pendingRequests.clear();
            runningRequests = 0;
        }
        context = appContext;
        connect(true);
        return this;
    }

    private void setContext(Activity activity) {
        if (context == null && activity != null) {
            context = activity.getApplicationContext();
        }
    }

    private boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    private void connect(final boolean notifySetup) {
        // Without a context no client can be built; the connecting flag stops a second
        // startConnection while one is in flight.
        if (context == null || connecting) {
            return;
        }
        // An existing client is reused; close() nulls it so the next connect builds a new one.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        // Captured so callbacks from a client that close() or build() replaced are ignored.
        final BillingClient client = billingClient;
        connecting = true;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onSetupResult(client, billingResult, notifySetup);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (client != billingClient) {
                            return;
                        }
                        LogUtils.logError(TAG, "连接断开");
                        // No reconnect happens here; the next execute or launchPurchase starts one
                        // because isReady() is then false.
                        connecting = false;
                        failPendingRequests(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
                    }
                });
            }
        });
    }

    private void onSetupResult(BillingClient client, BillingResult billingResult, final boolean notifySetup) {
        if (client != billingClient) {
            return;
        }
        connecting = false;
        setupResponseCode = billingResult.getResponseCode();
        LogUtils.logError(TAG, "连接结果" + setupResponseCode + " " + billingResult.getDebugMessage());
        if (setupResponseCode == BillingClient.BillingResponseCode.OK) {
            // Queued requests run first, and the purchase queries below queue behind none of them
            // because the client is now ready.
            runPendingRequests();
            //先刷新已购买商品, 再通知连接成功
            queryPurchases(BillingClient.ProductType.INAPP, new Runnable() {
                @Override
                public void run() {
                    // The subscription query runs only after the in-app one ends; both also
                    // continue on failure, so setup is always reported.
                    queryPurchases(BillingClient.ProductType.SUBS, new Runnable() {
                        @Override
                        public void run() {
                            if (notifySetup) {
                                notifySetupFinished(true);
                            }
                        }
                    });
                }
            });
        } else {
            // Queued requests get the setup code, such as BILLING_UNAVAILABLE, rather than a
            // generic disconnect.
            failPendingRequests(setupResponseCode);
            if (notifySetup) {
                notifySetupFinished(false);
            }
        }
    }

    //库的回调多在后台线程, 统一切回主线程
    private void runOnMain(Runnable runnable) {
        // Already on the main thread the runnable runs at once, keeping the order of state
        // changes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    //连接可能同步失败(设备没有 Play 商店), 调用者此时还没拿到 helper, 所以回调放到下一轮消息
    private void notifySetupFinished(final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(success);
            }
        });
    }

    private void execute(Request request) {
        if (context == null) {
            // This early failure happens before the counter is incremented, so no requestFinished
            // follows it.
            request.fail(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            return;
        }
        // A new request cancels a deferred close, so endConnection does not cut it off.
        closeRequested = false;
        runningRequests++;
        if (isReady()) {
            request.run(billingClient);
        } else {
            pendingRequests.add(request);
            connect(false);
        }
    }

    private void runPendingRequests() {
        // Copied first because a request may call execute and queue more; those stay for the next
        // connection.
        List<Request> requests = new ArrayList<>(pendingRequests);
        pendingRequests.clear();
        for (Request request : requests) {
            request.run(billingClient);
        }
    }

    private void failPendingRequests(int responseCode) {
        // Copied for the same reason; requests queued during the loop wait for the next connect.
        List<Request> requests = new ArrayList<>(pendingRequests);
        pendingRequests.clear();
        for (Request request : requests) {
            request.fail(responseCode);
            requestFinished();
        }
    }

    private void requestFinished() {
        runningRequests--;
        // Clamped at zero so a stray extra call cannot leave the counter negative and block a
        // later close.
        if (runningRequests <= 0) {
            runningRequests = 0;
            if (closeRequested) {
                close();
            }
        }
    }

    private void close() {
        closeRequested = false;
        connecting = false;
        if (billingClient != null) {
            LogUtils.logError(TAG, "断开连接");
            billingClient.endConnection();
            billingClient = null;
        }
    }

    //断开连接; 还有请求没有回调时, 等它们结束后再断开. 之后的调用会重新连接
    public void endConnection(Activity activity) {
        // The close is deferred until the last running request calls requestFinished.
        if (runningRequests > 0) {
            closeRequested = true;
            return;
        }
        close();
    }

    //查询商品详情, 结果回调 onSkuDetailsLoaded
    public static void queryProductDetails(String[] inAppIds, String[] subsIds) {
        // Null or empty arrays make no query, so that type gets no onSkuDetailsLoaded.
        if (inAppIds != null && inAppIds.length > 0) {
            instance.queryProductDetails(BillingClient.SkuType.INAPP, Arrays.asList(inAppIds));
        }
        if (subsIds != null && subsIds.length > 0) {
            instance.queryProductDetails(BillingClient.SkuType.SUBS, Arrays.asList(subsIds));
        }
    }

    private void queryProductDetails(final String skuType, List<String> skuIds) {
        querySkuDetails(skuType, skuIds, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    listener.onSkuDetailsLoaded(skuType, list, true);
                } else {
                    // On failure the listener gets an empty list and false, never null.
                    listener.onSkuDetailsLoaded(skuType, new ArrayList<SkuDetails>(), false);
                }
            }
        });
    }

    private void querySkuDetails(final String skuType, final List<String> skuIds, final SkuDetailsResponseListener callback) {
        execute(new Request() {
            @Override
            public void run(BillingClient client) {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(new ArrayList<>(skuIds))
                        .setType(skuType)
                        .build();
                client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> list) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.logError(TAG, "查询商品" + skuType + " " + billingResult.getResponseCode());
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                    for (SkuDetails skuDetails : list) {
                                        // Details are cached before the callback runs, so
                                        // launchPurchase's callback finds them in the map.
                                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                    }
                                }
                                callback.onSkuDetailsResponse(billingResult, list);
                                requestFinished();
                            }
                        });
                    }
                });
            }

            @Override
            public void fail(int responseCode) {
                // Failure passes a null list along with the response code.
                callback.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(responseCode).build(), null);
            }
        });
    }

    //已购买的内购商品: 返回最近一次查询的结果, 并重新查询
    public List<Purchase> queryInAppPurchases(Activity activity) {
        // The returned copy is the cached result; the refresh below updates only the cache, not
        // this return value.
        List<Purchase> purchases = new ArrayList<>(inAppPurchases);
        if (isReady()) {
            queryPurchases(BillingClient.ProductType.INAPP, null);
        }
        return purchases;
    }

    //已购买的订阅: 返回最近一次查询的结果, 并重新查询
    public List<Purchase> querySubscriptions(Activity activity) {
        List<Purchase> purchases = new ArrayList<>(subsPurchases);
        if (isReady()) {
            queryPurchases(BillingClient.ProductType.SUBS, null);
        }
        return purchases;
    }

    private void queryPurchases(final String productType, final Runnable then) {
        execute(new Request() {
            @Override
            public void run(BillingClient client) {
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> list) {
                                runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                            if (BillingClient.ProductType.SUBS.equals(productType)) {
                                                subsPurchases = new ArrayList<>(list);
                                            } else {
                                                inAppPurchases = new ArrayList<>(list);
                                            }
                                        } else {
                                            LogUtils.logError(TAG, "查询已购买商品失败" + productType + " " + billingResult.getResponseCode());
                                        }
                                        if (then != null) {
                                            then.run();
                                        }
                                        requestFinished();
                                    }
                                });
                            }
                        });
            }

            @Override
            public void fail(int responseCode) {
                // then still runs on failure, so a chain waiting on it continues.
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    //发起内购支付, 返回支付流程是否已发起
    public boolean verifyPurchase(Activity activity, String productId, String serverOrderId, String userUid) {
        return launchPurchase(activity, BillingClient.SkuType.INAPP, productId, serverOrderId, userUid)
                == BillingClient.BillingResponseCode.OK;
    }

    //发起订阅支付
    public void purchase(Activity activity, String productId, String serverOrderId, String userUid) {
        int responseCode = launchPurchase(activity, BillingClient.SkuType.SUBS, productId, serverOrderId, userUid);
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            listener.onOperationFailed(BillingErrorType.PURCHASE, responseCode, true);
        }
    }

    private int launchPurchase(final Activity activity, final String skuType, final String productId,
                               final String serverOrderId, final String userUid) {
        setContext(activity);
        if (!isReady()) {
            connect(false);
            // After connect, neither ready nor connecting means setup has already failed, possibly
            // synchronously; an OK code left over from an earlier connection is turned into
            // SERVICE_DISCONNECTED so callers never see OK here.
            if (!isReady() && !connecting) {
                //连接已经失败, 例如设备没有 Google Play
                LogUtils.logError(TAG, "支付不可用" + setupResponseCode);
                return setupResponseCode == BillingClient.BillingResponseCode.OK
                        ? BillingClient.BillingResponseCode.SERVICE_DISCONNECTED : setupResponseCode;
            }
        }
        SkuDetails skuDetails = skuDetailsMap.get(productId);
        if (skuDetails != null && isReady()) {
            return launchBillingFlow(activity, skuType, skuDetails, serverOrderId, userUid);
        }
        //没有商品详情时先查询, 再发起支付
        querySkuDetails(skuType, Collections.singletonList(productId), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    SkuDetails details = skuDetailsMap.get(productId);
                    responseCode = details == null ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
                            : launchBillingFlow(activity, skuType, details, serverOrderId, userUid);
                }
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    listener.onOperationFailed(BillingErrorType.PURCHASE, responseCode, true);
                }
            }
        });
        // OK here means the query was started; a later failure reaches onOperationFailed instead
        // of this return value.
        return BillingClient.BillingResponseCode.OK;
    }

    private int launchBillingFlow(Activity activity, String skuType, SkuDetails skuDetails,
                                  String serverOrderId, String userUid) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(userUid)
                .setObfuscatedProfileId(serverOrderId)
                .build();
        // Set before launching because the result arrives through purchasesUpdatedListener without
        // the product type.
        purchasingSubs = BillingClient.SkuType.SUBS.equals(skuType);
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        LogUtils.logError(TAG, "发起支付" + skuDetails.getSku() + " " + billingResult.getResponseCode()
                + " " + billingResult.getDebugMessage());
        return billingResult.getResponseCode();
    }

    //支付结果
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> list) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    onPurchaseResult(billingResult, list);
                }
            });
        }
    };

    private void onPurchaseResult(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        LogUtils.logError(TAG, "支付结果" + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchases = list != null ? list : new ArrayList<Purchase>();
            // Only the most recent flow's type decides, so every purchase in this result is
            // acknowledged only if that flow was a subscription.
            if (purchasingSubs) {
                for (Purchase purchase : purchases) {
                    acknowledge(purchase);
                }
            }
            listener.onPurchasesUpdated(purchases, true);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The flag passed to onOperationFailed is false only for a cancellation.
            listener.onOperationFailed(BillingErrorType.PURCHASE, responseCode, false);
        } else {
            listener.onOperationFailed(BillingErrorType.PURCHASE, responseCode, true);
        }
    }

    //订阅需要确认, 否则 Google 三天后退款
    private void acknowledge(final Purchase purchase) {
        // Pending purchases cannot be acknowledged yet, and already-acknowledged ones need no
        // call.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
            return;
        }
        execute(new Request() {
            @Override
            public void run(BillingClient client) {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                boolean success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                                listener.onPurchaseConfirmed(success);
                                // A failed acknowledgement reports both onPurchaseConfirmed(false)
                                // and onOperationFailed.
                                if (!success) {
                                    listener.onOperationFailed(BillingErrorType.ACKNOWLEDGE, billingResult.getResponseCode(), false);
                                }
                                requestFinished();
                            }
                        });
                    }
                });
            }

            @Override
            public void fail(int responseCode) {
                // Without a connection only onPurchaseConfirmed(false) is reported.
                listener.onPurchaseConfirmed(false);
            }
        });
    }

    //消耗商品(服务器确认到账之后), 结果回调 onConsumed
    public void consume(Activity activity, final String purchaseToken) {
        setContext(activity);
        execute(new Request() {
            @Override
            public void run(BillingClient client) {
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(final BillingResult billingResult, String token) {
                                runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                                        if (success) {
                                            // Dropped from the cache so queryInAppPurchases stops
                                            // returning it before the next refresh.
                                            removePurchase(purchaseToken);
                                        } else {
                                            LogUtils.logError(TAG, "消耗失败" + billingResult.getResponseCode());
                                        }
                                        listener.onConsumed(purchaseToken, success);
                                        requestFinished();
                                    }
                                });
                            }
                        });
            }

            @Override
            public void fail(int responseCode) {
                LogUtils.logError(TAG, "消耗失败" + responseCode);
                listener.onConsumed(purchaseToken, false);
            }
        });
    }

    private void removePurchase(String purchaseToken) {
        // Every cached purchase with this token is removed.
        Iterator<Purchase> iterator = inAppPurchases.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getPurchaseToken().equals(purchaseToken)) {
                iterator.remove();
            }
        }
    }
}
