/*
 * Sells VIP subscriptions through Google Play. It loads the subscription commodities from the
 * server, shows the first two prices on the week and month buttons, and asks the store for their
 * details. A button tap creates a server subscription order, records it, and starts the store
 * purchase with that order id and the user's uid. The billing success message then refreshes the
 * profile, and saving the refreshed profile closes the screen. All server and billing results
 * arrive as Messages in onHandlerMessage, where every failure is mapped to message 104.
 */
package com.lemon.coolchat.activity.recharge;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.billing.BillingHelper;
import com.lemon.coolchat.billing.GooglePlayBillingUtils;
import com.lemon.coolchat.entity.Subscribe;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.result.SubscribeResult;
import com.lemon.coolchat.result.SubscribeOrderResult;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PurchaseTracker;
import com.niuniu.web.callback.HttpCallback;

import com.lemon.coolchat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会员充值界面
 */
public class AccountVipActivity extends BaseActivity {

    @BindView(R.id.topbar_back_img)
    ImageView topBarBackImg;
    @BindView(R.id.topbar_title_tv)
    TextView topBarTitleTv;
    @BindView(R.id.rl_topbar)
    RelativeLayout topbarLayout;
    // 产品ID
    static String selectedCommodityId = "";
    @BindView(R.id.txt_week)
    TextView txt_week;
    @BindView(R.id.txt_month)
    TextView txt_month;
    /**
     * Index 0 is the weekly plan and index 1 the monthly plan. The list starts empty, so button
     * taps before the list loads do nothing.
     */
    private List<Subscribe> subscriptions=new ArrayList<>();
    private String vipOrderId = "";


    @Override
    protected void preInit() {

    }


    @Override
    protected void initData() {

        topBarTitleTv.setText(getString(R.string.vip_purchase_title));
        // Only applies the transparent status bar. The subscription list then loads asynchronously
        // and arrives as 30001 or 104.
        initPurchase();
        // 获取产品列表
        loadSubscriptions();
        GooglePlayBillingUtils.init(this);
        GooglePlayBillingUtils.addListener(handler);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_vip;
    }

    @Override
    public void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 101: {
                // 更新个人信息返回
                DialogUtils.dismissLoading();
                BroadcasterInfoResult resultResponse = JsonUtils.fromJson((String) msg.obj, BroadcasterInfoResult.class);
                if (resultResponse != null && resultResponse.getResult() == 0 && resultResponse.getData() != null) {
                    MyApplication.saveBroadcaster(resultResponse.getData());
                    // The screen closes only after a refreshed profile has been saved; a failed
                    // parse leaves it open with a toast.
                    finish();
                } else {
                    if (resultResponse != null) {
                        showToast(resultResponse.getMessage());
                    } else {
                        showToast(getString(R.string.data_empty_tips));
                    }
                }
            }
            break;
            case 24093: {
                DialogUtils.dismissLoading();
                // The success message is shown at once, before the profile refresh returns.
                loadSelfInfo();
                showMessage(getString(R.string.vip_purchase_success));
            }
            break;
            case 104: {
                DialogUtils.dismissLoading();
                // The same toast covers a failed or empty subscription list, a failed profile
                // refresh and a failed order.
                showToast("Failed purchase \n" + getString(R.string.contact_service, MyApplication.supportPhone));
            }
            break;
            case 10202: { //创建订单成功
                DialogUtils.dismissLoading();
                SubscribeOrderResult subscribeOrderResult = JsonUtils.fromJson((String) msg.obj, SubscribeOrderResult.class);
                if (subscribeOrderResult != null && subscribeOrderResult.getResult() == 0) {
                    // The order's oid becomes vipOrderId. saveOrder records it with the selected
                    // commodity id and totalFee before the store purchase starts.
                    vipOrderId = String.valueOf(subscribeOrderResult.getData().getOid());
                    PurchaseTracker.getInstance().saveOrder(subscribeOrderResult.getData().getOid() , selectedCommodityId, 0, "0", subscribeOrderResult.getData().getTotalFee());
                    LogUtils.logError("AccountVipActivity", "创建订单 ID:"+vipOrderId+" 商品ID"+selectedCommodityId);
                    // getBroadcaster is called without a null check, and its uid is passed on to
                    // the store purchase.
                    GooglePlayBillingUtils.purchaseProduct(this,selectedCommodityId,vipOrderId,MyApplication.getBroadcaster().getUid());
                }  else {
                    handler.obtainMessage(104).sendToTarget();

                }
            }
            break;
            case 30001: {
                // At least two subscriptions are needed; with only one, the buttons keep their
                // layout text and no store query is made.
                if (subscriptions != null && subscriptions.size() >= 2) {
                    // The price is divided by 100 before formatting. For example, 499 becomes
                    // 4.99, which is inserted into week_price.
                    txt_week.setText(String.format(getString(R.string.week_price),(double)subscriptions.get(0).getPrice()/100));
                    txt_month.setText(String.format(getString(R.string.month_price),(double)subscriptions.get(1).getPrice()/100));

                    // The cids are passed in the second array, with null as the first array, which
                    // is the reverse of the in-app query in AccountActivity.
                    BillingHelper.queryProductDetails(null,new String[]{
                            String.valueOf(subscriptions.get(0).getCid()),
                            String.valueOf(subscriptions.get(1).getCid())});
                }
            }
            break;

        }
    }


    @OnClick({ R.id.topbar_back_img, R.id.btn_week, R.id.btn_month})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back_img:
                finish();
                break;
            case R.id.btn_month:{
                if (subscriptions != null && subscriptions.size() > 1) {
                    selectedCommodityId =String.valueOf(subscriptions.get(1).getCid());
                    createVipOrder();
                }
            }
            break;
            case R.id.btn_week:{
                if (subscriptions != null && subscriptions.size() > 0) {
                    selectedCommodityId =String.valueOf(subscriptions.get(0).getCid());
                    createVipOrder();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void releaseResources() {
        DialogUtils.dismissLoading();
        GooglePlayBillingUtils.removeListener(handler);
    }

    /**
     * 查询自己的个人信息更新
     */
    private void loadSelfInfo() {

        ApiClient.getInstance().getSelfInfo(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> errorList) {
                handler.obtainMessage(104).sendToTarget();
            }

            @Override
            public void onSuccess(String response) {
                handler.obtainMessage(101, response).sendToTarget();

            }
        });

    }

    /**
     * 初始化
     */
    private void initPurchase() {
        setupTransparentStatusBar();
    }

    /**
     * 创建订单
     */
    private void createVipOrder() {
        // A value of 1 from getIsValid blocks a new order and shows the vip_time_over toast
        // instead.
        if (MyApplication.getBroadcaster().getIsValid()==1){
            showToast(getString(R.string.vip_time_over));
            return;
        }
        List<Purchase> retList = GooglePlayBillingUtils.queryPurchases(this);
        // When existing purchases are returned, the tap ends here with no loading dialog, no order
        // and no message.
        if (retList == null || retList.isEmpty()) {
            DialogUtils.showDefaultLoading(this);
            ApiClient.getInstance().createSubscribeOrder(selectedCommodityId, new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> errorList) {
                    handler.obtainMessage(104).sendToTarget();
                    LogUtils.logError("AccountVipActivity", "创建订单失败"+errorList);
                }

                @Override
                public void onSuccess(String response) {
                    handler.obtainMessage(10202, response).sendToTarget();
                }
            });
        }
    }

    /**
     * 获取订阅商品列表
     */
    private void loadSubscriptions() {
        ApiClient.getInstance().getSubscriptionCommodities(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> errorList) {
                handler.obtainMessage(104).sendToTarget();
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.logError("AccountVipActivity", "getSubscriptionCommodities ----> respose:" + response);
                SubscribeResult vipList = JsonUtils.fromJson(response, SubscribeResult.class);
                // The result code is not checked here; any parsed reply with a non-empty
                // commodities list counts as success.
                if (vipList != null && vipList.getData() != null && vipList.getData().getCommodities() != null && vipList.getData().getCommodities().size() > 0) {
                    subscriptions = vipList.getData().getCommodities();
                    handler.obtainMessage(30001).sendToTarget();
                } else {
                    handler.obtainMessage(104).sendToTarget();
                }
            }
        });
    }

}
