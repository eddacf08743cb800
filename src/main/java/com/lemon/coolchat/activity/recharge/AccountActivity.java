/*
 * Shows the user's balance, VIP state and a grid of recharge commodities, and starts a purchase
 * when a commodity is tapped. initData asks the server for payments and commodities; that reply
 * fills the grid, sets hasPaymentChoice and triggers a store price query. HTTP callbacks and the
 * billing listener both post Messages to the handler, so onHandlerMessage makes all UI updates
 * from one switch. A tap either opens PaySelectActivity or, when only the Google Play route
 * exists, creates a server order and hands purchaseId and orderId to GooglePlayBillingUtils.
 * purchaseId, orderId, selectedCommodity and isForeground are static, so every instance of this
 * screen shares them.
 */
package com.lemon.coolchat.activity.recharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lemon.coolchat.adapter.CommodityGridAdapter;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.billing.BillingHelper;
import com.lemon.coolchat.billing.GooglePlayBillingUtils;
import com.lemon.coolchat.entity.Commodities;
import com.lemon.coolchat.model.Countrys;
import com.lemon.coolchat.model.PayMentModel;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.result.CreateOrderResult;
import com.lemon.coolchat.result.PayMentResult;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PurchaseTracker;
import com.niuniu.web.callback.HttpCallback;

import com.lemon.coolchat.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * 充值页面
 */
public class AccountActivity extends BaseActivity {

    @BindView(R.id.topbar_back_img)
    ImageView topBarBackImg;
    @BindView(R.id.balanceTv)
    TextView balanceTv;
    @BindView(R.id.gridview)
    GridView gridview;
    @BindView(R.id.topbar_title_tv)
    TextView topBarTitleTv;
    @BindView(R.id.img_vip)
    ImageView vipImg;
    @BindView(R.id.vip_desc_tv)
    TextView vipDescTv;
    @BindView(R.id.rl_topbar)
    RelativeLayout topbarLayout;
    @BindView(R.id.topbar_right_tv)
    TextView topBarRightTv;
    @BindView(R.id.img_package)
    ImageView img_package;
    @BindView(R.id.img_order_err)
    ImageView img_order_err;
    private CommodityGridAdapter adapter;
    private AlertDialog payDialog;
    @BindView(R.id.topbar_right_img)
    ImageView topRightImg;
    private List<Countrys> offlineChannels;
    private String paymentJson;
    /**
     * Set by the grid click listener just before choosePayment runs, and read by openPaySelect.
     * Because it is static, it keeps the last tapped commodity after this screen is gone.
     */
    private static Commodities selectedCommodity;
    private String broadcasterId;

    // google 参数
    static String purchaseId = "";   // 商品id
    private static String orderId = "";       // 订单ID
    /**
     * Only requestPayments sets it, to true, when the reply has more than one payment or any
     * payment whose payType is not 0. Nothing shown here resets it to false.
     */
    boolean hasPaymentChoice = false;   // 是否可以选择支付方式
    /**
     * Set to true in onResume and back to false in releaseResources. While it is false,
     * updateUserInfo returns early and the order-created case drops the order result.
     */
    public static volatile boolean isForeground = false;   // 是否在前台
    /**
     * Holds only the commodities of the first payment entry. The grid, the click listener, the
     * price update and the first-top-up reset all index into this same list, so a grid position is
     * also an index here.
     */
    private List<Commodities> commodities;


    @Override
    protected void preInit() {


    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        // Reads the "broadcaster" extra, or "intend_data" when that extra is absent, and is null
        // when neither is present. The value is forwarded to createOrder and to PaySelectActivity.
        broadcasterId = getIntent().hasExtra("broadcaster") ? getIntent().getStringExtra("broadcaster") : getIntent().getStringExtra("intend_data");
        topBarBackImg.setImageResource(R.mipmap.ic_back_white);
        topBarTitleTv.setTextColor(getResources().getColor(R.color.white));
        topBarTitleTv.setText(R.string.recharge_title);
        /** 用户信息展示 */
        if (MyApplication.getBroadcaster() != null) {
            balanceTv.setText(String.valueOf(MyApplication.getBroadcaster().getDeposit()));
        }
        topRightImg.setImageResource(R.mipmap.ic_service);
        topRightImg.setVisibility(View.VISIBLE);
        setupGrid();
        // Runs asynchronously, so the grid stays empty until message 10201 arrives. A failure
        // arrives as 104 instead.
        requestPayments();
        // Billing is initialised before the handler is registered as a listener, so the listener
        // is added to a set-up billing helper.
        GooglePlayBillingUtils.init(this);
        // The listener is registered here and removed in releaseResources; the billing callbacks
        // 24091, 24092 and 24093 reach onHandlerMessage only between those two calls.
        GooglePlayBillingUtils.addListener(handler);

    }


    /**
     * 关闭页面
     */
    @OnClick(R.id.topbar_back_img)
    public void backKeyPress() {
        this.finish();
    }


    @Override
    protected void initListeners() {

    }

    @OnClick({R.id.recharge,R.id.topbar_right_img})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.recharge:{
                DialogUtils.showDefaultLoading(this);
                // requestBroadcasterInfo shows the loading dialog again. Its reply arrives as 101,
                // which saves the profile and redraws the balance and VIP views.
                requestBroadcasterInfo();
            }
            break;
            // 客服服务
            case R.id.topbar_right_img:{
                showServiceDialog();
            }
            break;
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // Codes 24091, 24092 and 24093 come from the billing listener. Codes 101, 104, 10201 and
        // 10202 are posted by this class's own HTTP callbacks.
        switch (msg.what) {
            case 24093: {
                // 充值成功
                onRechargeSuccess();
            }
            break;
            case 104: {
                // 异常提示
                DialogUtils.dismissLoading();
                // The same toast covers every failed request here: payments, profile or order
                // creation.
                showToast(getString(R.string.data_empty_tips));
            }
            break;
            case 101: {
                // 我的个人信息
                DialogUtils.dismissLoading();
                // msg.obj holds the raw JSON body. A result of 0 with data counts as success;
                // otherwise the server's message is shown, or a generic toast when parsing
                // returned null.
                BroadcasterInfoResult resultResponse = JsonUtils.fromJson((String) msg.obj, BroadcasterInfoResult.class);
                if (resultResponse != null && resultResponse.getResult() == 0 && resultResponse.getData() != null) {
                    MyApplication.saveBroadcaster(resultResponse.getData());
                    updateUserInfo();
                } else {
                    if (resultResponse != null) {
                        showToast(resultResponse.getMessage());
                    } else {
                        showToast(getString(R.string.data_empty_tips));
                    }
                }
            }
            break;
            case 24091: {
                // 查询商品
                if (msg.obj != null) {
                    List<SkuDetails> skuDetailsList = (List<SkuDetails>) msg.obj;
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        if (commodities != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                for (int i = 0; i < commodities.size(); i++) {
                                    // Each returned SKU is compared with every commodity uid, and
                                    // every match takes the store's price text. For example, a
                                    // commodity whose uid equals a returned sku displays that
                                    // sku's getPrice string instead of the server price.
                                    if (commodities.get(i).getUid().equals(skuDetails.getSku())) {
                                        commodities.get(i).setShowPrice(skuDetails.getPrice());
                                    }
                                }
                                LogUtils.logDefault("查询商品" + skuDetails.getSku() + "|" + skuDetails.getTitle());
                            }
                            // Posts 10201 again so the adapter is rebuilt with the updated prices.
                            handler.obtainMessage(10201).sendToTarget();
                        }
                    }
                }
            }
            break;
            case 24092: {
                // Clears the selected product id, so the next order needs a new tap to set
                // purchaseId.
                purchaseId = "";

            }
            break;
            case 10202: { //创建订单成功
                DialogUtils.dismissLoading();
                // The loading dialog is dismissed before the foreground check, so it never stays
                // up when the result is dropped.
                if (!isForeground) {
                    return;
                }
                CreateOrderResult createOrderResult = JsonUtils.fromJson((String) msg.obj, CreateOrderResult.class);
                if (createOrderResult != null && createOrderResult.getResult() == 0) {
                    // The order's uid becomes orderId. saveOrder records it with purchaseId and
                    // totalFee before the store flow is started.
                    orderId = String.valueOf(createOrderResult.getData().getUid());
                    LogUtils.logError("AccountActivity", "google 订单创建成功发起支付 orderid:" + orderId + "|purchaseId" + purchaseId);
                    PurchaseTracker.getInstance().saveOrder(createOrderResult.getData().getUid(), purchaseId, 0, "0", createOrderResult.getData().getTotalFee());
                    boolean res = GooglePlayBillingUtils.verifyPurchase(AccountActivity.this, purchaseId, orderId);
                    // When verifyPurchase returns false, the error dialog shows an empty detail:
                    // the message reads the order error text, then "()", then a new line with the
                    // contact line.
                    if (!res) {
                        showOrderError("");
                    }
                } else {
                    if (createOrderResult != null && createOrderResult.getMessage() != null) {
                        showToast(createOrderResult.getMessage());
                    } else {
                        showToast("Failure to create an order");
                    }
                }
            }
            break;
            case 10201: {
                // 商品列表
                DialogUtils.dismissLoading();
                // A new adapter is built on each call, using the current commodities and
                // hasPaymentChoice.
                setAdapter(commodities);
            }
            break;
        }

    }

    /**
     * 联系客服对话框
     */
    public void showServiceDialog() {
        // The index of the tapped item is passed as the channel to payByChannel, together with the
        // literal "10000". The dialog is kept in payDialog so the click lambda can dismiss it.
        final String[] items = getResources().getStringArray(R.array.pay);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String app_name = getString(R.string.app_name);
        builder.setTitle(getResources().getString(R.string.contact_service_title) + app_name);
        builder.setItems(items, (dialog, which) -> {
            showMessage(getResources().getString(R.string.send_request));
            payDialog.dismiss();
            ApiClient.getInstance().payByChannel("10000", which, new AccountRequestCallback(this));
        });
        payDialog = builder.create();
        payDialog.show();
    }


    /**
     * 支付方式列表
     */
    private void requestPayments() {
        DialogUtils.showDefaultLoading(this);
        ApiClient.getInstance().getPaymentAndCommodities(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> errorList) {
                handler.obtainMessage(104).sendToTarget();
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.logError("AccountActivity", "获取支付方式成功-------> getPaymentAndCommodities" + response);
                PayMentResult payMentResult = JsonUtils.fromJson(response, PayMentResult.class);
                // Success requires a result of 0 and a non-null data object; anything else posts
                // 104.
                if (payMentResult != null && payMentResult.getResult() == 0 && payMentResult.getData() != null) {
                    if (payMentResult.getData().getCommodities() != null) {
                        List<Countrys> payment = payMentResult.getData().getCommodities();
                        // Only the first country entry's payments are read, and only when that
                        // entry has a payments list.
                        if (payment != null && !payment.isEmpty() && payment.get(0).getPayments() != null) {
                            paymentJson = response;
                            List<PayMentModel> paymentList = payment.get(0).getPayments();
                            int size = paymentList.size();
                            for (int index = 0; index < size; index++) {
                                PayMentModel payMentModel = paymentList.get(index);
                                // Worked example: a single payment with payType 0 leaves
                                // hasPaymentChoice false, so a tap goes straight to Google Play.
                                // Two payments, or one payment with payType 1, set it to true.
                                if (size > 1 || payMentModel.getPayType() != 0) {
                                    hasPaymentChoice = true;
                                }
                                // Only payment index 0 supplies the grid's commodities, and 10201
                                // is posted at once so server prices show before any store prices
                                // arrive.
                                if (index == 0 && payMentModel.getCommodities() != null && !payMentModel.getCommodities().isEmpty()) {

                                    commodities = payMentModel.getCommodities();
                                    handler.obtainMessage(10201).sendToTarget();
                                }
                                // 谷歌支付是否开启
                                if (payMentModel.getPayType() == 0 && !payMentModel.getCommodities().isEmpty()) {

                                    // Builds the commodity uids in list order, which are the ids
                                    // that case 24091 later matches against returned SKUs.
                                    String[] skuIdList = new String[payMentModel.getCommodities().size()];
                                    int skuIndex = 0;
                                    for (int i = 0; i < payMentModel.getCommodities().size(); i++) {
                                        skuIdList[skuIndex] = payMentModel.getCommodities().get(i).getUid();
                                        skuIndex++;
                                    }
                                    // 查询google商品
                                    BillingHelper.queryProductDetails(skuIdList, null);
                                    GooglePlayBillingUtils.disconnect(AccountActivity.this);
                                }
                            }
                        }
                        // Offline channels are read even when no payments were parsed. Message
                        // 10086 has no case in onHandlerMessage, so it currently has no effect.
                        offlineChannels = payMentResult.getData().getOfflineChannels();
                        if (offlineChannels != null && !offlineChannels.isEmpty()) {
                            // 获取线下列表
                            handler.obtainMessage(10086).sendToTarget();

                        }
                    } else {
                        // A data object without commodities is treated like a failed request.
                        handler.obtainMessage(104).sendToTarget();
                    }

                } else {
                    handler.obtainMessage(104).sendToTarget();
                }
            }
        });
    }


    /**
     * 设置网格列表适配
     */
    private void setupGrid() {
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The position indexes commodities directly, which matches an adapter built from that same
        // list.
        gridview.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            selectedCommodity = commodities.get(position);
            // 点击选择
            choosePayment(commodities.get(position).getUid());


        });

    }

    /**
     * 打开选择充值方式
     */
    private void openPaySelect() {
        // Passes the whole payments response, the tapped commodity and broadcasterId on to
        // PaySelectActivity, which takes over the choice of payment route.
        Intent intent = new Intent(this, PaySelectActivity.class);
        intent.putExtra("input_pay_ment", paymentJson);
        intent.putExtra("input_commodities", selectedCommodity);
        intent.putExtra("broadcaster", broadcasterId);
        startActivity(intent);

    }

    /**
     * 充值成功
     */
    private void onRechargeSuccess() {
        // Any exception here is only printed, so a failure early in this block also skips the
        // profile refresh and the success screen.
        try {
            /**
             * 更新列表图标
             */
            if (MyApplication.getBroadcaster().getTotalInpour() <= 0) {
                for (int i = 0; i < commodities.size(); i++) {
                    if (commodities.get(i).isVipForFirstTopUp()) {
                        commodities.get(i).setVipForFirstTopUp(false);
                    }
                }

                adapter.notifyDataSetChanged();

            }
            // Refreshes the profile so that message 101 brings the new balance.
            requestBroadcasterInfo();
            runOnUiThread(() -> startActivityWithExtra(RechargeSuccesActivity.class, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before updateUserInfo runs, so the early-return guard in updateUserInfo
        // passes.
        isForeground = true;
        /** 更新用户信息显示 */
        updateUserInfo();
    }

    /**
     * 查询自己的个人信息更新
     */
    private void requestBroadcasterInfo() {
        DialogUtils.showDefaultLoading(this);
        ApiClient.getInstance().getSelfInfo(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> errorList) {
                handler.obtainMessage(104).sendToTarget();
            }

            @Override
            public void onSuccess(String response) {
                // The raw response string travels as msg.obj for case 101 to parse.
                handler.obtainMessage(101, response).sendToTarget();
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void updateUserInfo() {
        if (!isForeground) {
            return;
        }
        if (MyApplication.getBroadcaster() != null) {
            balanceTv.setText(String.valueOf(MyApplication.getBroadcaster().getDeposit()));

            long vipEndTime = MyApplication.getBroadcaster().getVipEndTime();
            // A vipEndTime of 0 hides the VIP icon and the end-date text.
            if (vipEndTime != 0) {
                vipImg.setImageResource(R.mipmap.ic_vip);
                String vipEndLabelstr = getResources().getString(R.string.anchor_detail_vip_enddate);
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_long));
                // Puts the formatted end time into the anchor_detail_vip_enddate format string.
                vipEndLabelstr = String.format(vipEndLabelstr, CommonUtils.formatTime(sdf, vipEndTime));
                vipDescTv.setText(vipEndLabelstr);
                vipImg.setVisibility(View.VISIBLE);
                vipDescTv.setVisibility(View.VISIBLE);

            } else {
                vipImg.setVisibility(View.GONE);
                vipDescTv.setVisibility(View.GONE);
                String vipDefaultText = getResources().getString(R.string.vip_default_text);
                SpannableString spanVipDefaultText = new SpannableString(vipDefaultText);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
                spanVipDefaultText.setSpan(colorSpan, 2, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                vipDescTv.setText(vipDefaultText);
            }
            /**
             * 会员套餐
             */
            if (MyApplication.getBroadcaster().getIsValid() == 1) {
                // When isValid is 1, the package end date replaces whatever the VIP branch above
                // put in vipDescTv, and the view is made visible even if that branch hid it.
                vipDescTv.setVisibility(View.VISIBLE);
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_long));
                // getEndDate is parsed as a long, so a null or non-numeric value throws
                // NumberFormatException here.
                long endTime = Long.parseLong(MyApplication.getBroadcaster().getEndDate());
                vipDescTv.setText(CommonUtils.formatTime(sdf, endTime));
            }
            if (MyApplication.getBroadcaster().getIsValid() == 1) {

                img_package.setVisibility(View.VISIBLE);
                // Levels 1, 2 and 3 each get their own icon; any other level hides the package
                // icon.
                if (MyApplication.getBroadcaster().getLevel() == 1) {
                    img_package.setImageResource(R.mipmap.ic_icon1);
                } else if (MyApplication.getBroadcaster().getLevel() == 2) {
                    img_package.setImageResource(R.mipmap.ic_icon2);
                } else if (MyApplication.getBroadcaster().getLevel() == 3) {
                    img_package.setImageResource(R.mipmap.ic_icon3);

                } else {
                    img_package.setVisibility(View.GONE);
                }
            } else {
                img_package.setVisibility(View.GONE);
            }

        }


    }

    /**
     * 创建订单
     */
    private void createOrder() {
        DialogUtils.showDefaultLoading(this);
        // Uses the static purchaseId, which launchGooglePay sets just before calling this method.
        ApiClient.getInstance().createOrder(purchaseId, broadcasterId, 0, 0, 0, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> errorList) {
                handler.obtainMessage(104).sendToTarget();
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.logError("AccountActivity", " 创建订单成功createOrder----->" + response);
                handler.obtainMessage(10202, response).sendToTarget();
            }

        });

    }

    @Override
    protected void releaseResources() {
        // Redraws the balance from the saved profile before teardown.
        if (MyApplication.getBroadcaster() != null) {
            balanceTv.setText(String.valueOf(MyApplication.getBroadcaster().getDeposit()));
        }
        // After removal, billing callbacks no longer reach this screen's handler.
        GooglePlayBillingUtils.removeListener(handler);
        isForeground = false;
    }

    /**
     * 设置GridAdapter
     */
    private void setAdapter(List<Commodities> commodities) {
        adapter = new CommodityGridAdapter(this, commodities, hasPaymentChoice);
        gridview.setAdapter(adapter);
    }

    /**
     * 充值选择
     */
    private void choosePayment(String pid) {
        // pid is used only on the direct Google Play route; PaySelectActivity reads
        // selectedCommodity instead.
        if (hasPaymentChoice) {
            openPaySelect();
        } else {
            launchGooglePay(pid);
        }
    }

    /**
     * 订单错误提示
     *
     * @param errorMessage
     */
    private void showOrderError(String errorMessage) {
        DialogUtils.showConfirmDialog(AccountActivity.this,
                getString(R.string.warning_tips),
                getString(R.string.order_error_content) + "(" + errorMessage + ")\n" + getString(R.string.contact_service, MyApplication.supportPhone),
                (DialogInterface dialog, int which) -> {

                }, null);
    }

    /**
     * 创建google 订单
     *
     * @param pid
     */
    private void launchGooglePay(String pid) {
        // If purchases are already returned, they go to handlePurchases and no new order is
        // created on this tap. Only a null or empty list leads on to createOrder.
        List<Purchase> retList = GooglePlayBillingUtils.queryPurchases(this);
        if (retList != null && !retList.isEmpty()) {
            GooglePlayBillingUtils.handlePurchases(retList);
        } else {
            purchaseId = pid;
            createOrder();

        }
    }

}
