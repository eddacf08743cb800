/*
 * Lets the user pick a country and payment method for one top-up commodity, then starts payment
 * and reacts to the outcome through handler messages. initData reads the commodity and payment
 * JSON from the intent. bindCountry narrows each country's methods to the commodity that matches,
 * and refreshCommodityView shows it. submitPayment either checks existing Google Play purchases
 * (payType 0) or creates an order on the server. The reply comes back as message 10202 and, by
 * payType, starts billing verification, PayWebActivity or a WebActivity URL. payType and orderUid
 * are shared fields that must be set before createOrder, because the reply handling reads them
 * again.
 */
package com.lemon.coolchat.activity.recharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.lemon.coolchat.activity.WebActivity;
import com.lemon.coolchat.adapter.PaymentListAdapter;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.billing.GooglePlayBillingUtils;
import com.lemon.coolchat.entity.Commodities;
import com.lemon.coolchat.model.CodaPayResult;
import com.lemon.coolchat.model.Countrys;
import com.lemon.coolchat.model.PayMentModel;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.result.CreateOrderResult;
import com.lemon.coolchat.result.PayMentResult;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PurchaseTracker;
import com.niuniu.web.callback.HttpCallback;

import com.lemon.coolchat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PaySelectActivity extends BaseActivity {
    @BindView(R.id.top_bar_title_tv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_back_img)
    ImageView topBarBackImg;
    @BindView(R.id.top_bar_right_tv)
    TextView topBarRightTv;
    @BindView(R.id.topbar_layout)
    RelativeLayout topbarLayout;
    @BindView(R.id.tv_topUp)
    TextView tvTopUp;
    @BindView(R.id.top_bar_right_img)
    ImageView topRightImg;
    @BindView(R.id.iv_Icon)
    ImageView ivIcon;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_Free)
    TextView tvFree;
    @BindView(R.id.tv_Diamond)
    TextView tvDiamond;
    @BindView(R.id.chose_country)
    ConstraintLayout choseCountry;
    @BindView(R.id.tv_Country)
    TextView tvCountry;

    /**
     * 0 leads to Google Play verification, 2 to PayWebActivity, and any other value to a
     * server-supplied URL. It is set from the chosen payment in submitPayment and read again when
     * the order reply arrives.
     */
    private int payType = 0;

    /**
     * Joined in front of the transaction id to build the URL opened for message 10203.
     */
    private String payResultUrlPrefix = "";

    private PayMentModel selectedPayment;
    /**
     * Index into countryList of the shown country, also sent with createOrder. It starts at 0, so
     * the first country is bound first.
     */
    private int countryIndex = 0;
    /**
     * Static, so every instance shares it and it outlives this screen. It holds the commodity uid
     * of the pending order, is sent with createOrder and is cleared by message 24092.
     */
    static String orderUid = "";
    private String broadcasterId;

    private Commodities selectedCommodity;

    private List<Countrys> countryList;
    private Countrys selectedCountry;
    private PaymentListAdapter paymentAdapter;
    private AlertDialog choiceDialog;
    private AlertDialog countryDialog;

    @Override
    protected void releaseResources() {
        // Pairs with addListener in initData so the billing helper stops posting to this screen's
        // handler.
        GooglePlayBillingUtils.removeListener(handler);
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        selectedCommodity = (Commodities) getIntent().getSerializableExtra("input_commodities");
        broadcasterId = getIntent().getStringExtra("broadcaster");

        topRightImg.setImageResource(R.mipmap.accoont_payment_icon);
        topRightImg.setVisibility(View.VISIBLE);
        topBarBackImg.setImageResource(R.mipmap.accoont_back_icon);
        topBarTitleTv.setTextColor(getResources().getColor(R.color.NEW_COLOR_white));
        topBarRightTv.setVisibility(View.INVISIBLE);
        topBarTitleTv.setText(R.string.top_charge);

        initPaymentList();
        // From here on GooglePlayBillingUtils can post to this activity's handler, and those
        // messages land in onHandlerMessage.
        GooglePlayBillingUtils.addListener(handler);
    }

    private void initPaymentList() {
        String paymentJson = getIntent().getStringExtra("input_pay_ment");
        // Without payment JSON the list, adapter and top-up click are never set up, so
        // selectedPayment stays null.
        if (paymentJson == null || paymentJson.isEmpty()) return;

        // requireNonNull throws here if fromJson returns null, instead of failing later on
        // getData.
        countryList = Objects.requireNonNull(JsonUtils.fromJson(paymentJson, PayMentResult.class)).getData().getCommodities();
        if (countryList == null || countryList.isEmpty()) return;

        tvTopUp.setOnClickListener(v -> submitPayment());

        paymentAdapter = new PaymentListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(paymentAdapter);

        // Binding country 0 fills the adapter and sets selectedPayment and selectedCommodity,
        // which submitPayment needs.
        selectedCountry = countryList.get(countryIndex);
        bindCountry(selectedCountry);

        paymentAdapter.setOnPaymentSelectListener(paymentModel -> {
            // Tapping the method that is already selected acts as a confirm and submits. Tapping
            // another one only selects it and refreshes the commodity view.
            if (selectedPayment == paymentModel) {
                submitPayment();
                return;
            }
            selectedPayment = paymentModel;
            refreshCommodityView();
        });

        choseCountry.setOnClickListener(v -> showCountryDialog());
    }

    private void submitPayment() {
        // Precondition: selectedPayment and selectedCommodity are set, which bindCountry does
        // during initPaymentList.
        payType = selectedPayment.getPayType();
        // payType 0 first checks for existing Google Play purchases; every other type goes
        // straight to order creation with the commodity uid.
        if (payType == 0) {
            startPayment(selectedCommodity.getUid());
        } else {
            orderUid = selectedCommodity.getUid();
            createOrder();
        }
    }

    private void showCountryDialog() {
        // Built once and reused. A pick stores the index and rebinds that country; the second
        // button dismisses the dialog.
        if (countryDialog == null) {
            countryDialog =
                DialogUtils.createCountryPickerDialog(this, countryList, (dialog, index) -> {
                    countryIndex = index;
                    bindCountry(countryList.get(index));
                }, (dialog, which) -> countryDialog.dismiss());
        }
        countryDialog.show();
    }

    private void refreshCommodityView() {
        // bindCountry has cut each kept payment's list down to the single matching commodity, so
        // index 0 is that commodity.
        selectedCommodity = selectedPayment.getCommodities().get(0);
        GlideUtils.loadPlainImageIfNotEmpty(selectedCommodity.getIcon(), ivIcon);
        tvDiamond.setText(selectedCommodity.getName());
        tvFree.setVisibility(View.GONE);
        // Gift text priority: the first-top-up VIP value when the user's total top-up is at or
        // below 0, otherwise the bonus if positive, otherwise the label stays hidden. Example: a
        // bonus of 20 for a user who has already topped up shows the pay_give text with 20.
        if (selectedCommodity.isVipForFirstTopUp()
            && MyApplication.getBroadcaster().getTotalInpour() <= 0) {
            tvFree.setVisibility(View.VISIBLE);
            tvFree.setText(getString(R.string.pay_give, "" + selectedCommodity.getValue()));
        } else if (selectedCommodity.getBonus() > 0) {
            tvFree.setVisibility(View.VISIBLE);
            tvFree.setText(getString(R.string.pay_give, "" + selectedCommodity.getBonus()));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_select_activity;
    }

    @Override
    protected void preInit() {
    }

    @Override
    protected void initListeners() {
    }

    @OnClick({R.id.top_bar_back_img, R.id.top_bar_right_img})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back_img:
                finish();
                break;
            case R.id.top_bar_right_img:
                showPayChannelDialog();
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 选择支付渠道
     */
    public void showPayChannelDialog() {

        String[] channels = getResources().getStringArray(R.array.pay);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String appName = getString(R.string.app_name);
        builder.setTitle(getResources().getString(R.string.pay_channel_choice) + appName)
            .setItems(channels, (dialog, which) -> {
                // The success tip appears as soon as a channel is picked, before payByChannel
                // returns, and PaySelectRequestCallback shows it again on success.
                showMessage(getResources().getString(R.string.tip_setting_sucess));
                choiceDialog.dismiss();
                // which is the picked row's index in the R.array.pay list, sent with the fixed
                // string argument.
                ApiClient.getInstance()
                    .payByChannel("10000", which, new PaySelectRequestCallback(this));
            });
        choiceDialog = builder.create();
        choiceDialog.show();
    }

    @Override
    public void onHandlerMessage(Message msg) {
        Intent intent;
        // Besides 101, 104 and 10202, which this class's HTTP callbacks post, the handler also
        // gets messages from GooglePlayBillingUtils, which it joined in initData.
        switch (msg.what) {
            case 101: // self info loaded
                DialogUtils.dismissLoading();
                BroadcasterInfoResult broadcasterInfoResult =
                    JsonUtils.fromJson((String) msg.obj, BroadcasterInfoResult.class);
                // Only result 0 with data counts as success. The fresh profile is then stored
                // app-wide and the screen closes.
                if (broadcasterInfoResult != null && broadcasterInfoResult.getResult() == 0 && broadcasterInfoResult.getData() != null) {
                    MyApplication.saveBroadcaster(broadcasterInfoResult.getData());
                    finish();
                } else {
                    if (broadcasterInfoResult != null) {
                        showToast(broadcasterInfoResult.getMessage());
                    } else {
                        showToast(getString(R.string.refresh_error));
                    }
                }
                break;

            case 104: // request failed
                DialogUtils.dismissLoading();
                showToast(getString(R.string.refresh_error));
                break;

            case 10202: // order created
                DialogUtils.dismissLoading();
                CreateOrderResult createOrderResult =
                    JsonUtils.fromJson((String) msg.obj, CreateOrderResult.class);

                LogUtils.logError("PaySelectActivity", " CREATE_ORDER_CODE pay||" + msg.obj);
                // Records the server order uid, the commodity uid, payType and total fee with
                // PurchaseTracker before any payment screen opens.
                if (createOrderResult != null && createOrderResult.getResult() == 0) {
                    PurchaseTracker.getInstance().saveOrder(
                        createOrderResult.getData().getUid(), orderUid,
                        payType, "0", createOrderResult.getData().getTotalFee());
                    if (payType == 0) {
                        // If verifyPurchase returns false, the failure dialog is shown with an
                        // empty detail, so its text holds empty parentheses.
                        if (!GooglePlayBillingUtils.verifyPurchase(this, orderUid,
                            String.valueOf(createOrderResult.getData().getUid()))) {
                            showPayFailDialog("");
                        }
                    } else if (payType == 2) { // carrier billing
                        intent = new Intent(this, PayWebActivity.class);
                        intent.putExtra("orderid", String.valueOf(createOrderResult.getData().getUid()));
                        intent.putExtra("price", createOrderResult.getData().getTotalFee());
                        startActivity(intent);
                    } else {
                        String url = createOrderResult.getData().getPayInfo().getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            intent = new Intent(this, WebActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else {
                            // An order with no URL is reported through the same 104 path as a
                            // failed request.
                            this.handler.obtainMessage(104)
                                .sendToTarget();
                        }
                    }
                } else {
                    if (createOrderResult != null) {
                        // The numeric result code is appended to the error text so failures can be
                        // told apart.
                        showToast(getString(R.string.refresh_error) + (createOrderResult).getResult());
                    } else {
                        showToast(getString(R.string.refresh_error));
                    }
                }
                break;

            case 24092:
                orderUid = "";
                break;

            case 24093:
                // Reloads the profile. The reply comes back as 101, which on success saves the
                // profile and finishes the screen.
                loadBroadcasterInfo();
                break;

            case 10203:
                CodaPayResult codaPayResult =
                    JsonUtils.fromJson((String) msg.obj, CodaPayResult.class);

                // Reached only with result code 0. The page URL is payResultUrlPrefix followed by
                // the transaction id, and the commodity name goes along as diamond.
                if (codaPayResult != null && codaPayResult.getInitResult().getResultCode() == 0) {
                    intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url",
                        payResultUrlPrefix + codaPayResult.getInitResult().getTxnId());
                    intent.putExtra("diamond", selectedCommodity.getName());
                    startActivity(intent);
                }

                break;
            default:

                break;
        }
    }

    private void startPayment(String orderId) {
        // queryPurchases may return null, which is treated the same as an empty list.
        List<Purchase> purchases = GooglePlayBillingUtils.queryPurchases(this);
        // Existing purchases are handled first; otherwise a new order is created
        if (purchases != null && !purchases.isEmpty()) {
            GooglePlayBillingUtils.handlePurchases(purchases);
        } else {
            orderUid = orderId;
            createOrder();
        }
    }

    private void createOrder() {
        // The loading dialog stays up until the 10202 or 104 message dismisses it.
        DialogUtils.showDefaultLoading(this);
        ApiClient.getInstance()
            .createOrder(orderUid, broadcasterId, payType, countryIndex,
                selectedPayment.getChannelType(), new HttpCallback() {
                    @Override
                    public void onFailure(Map<String, ?> args) {
                        handler.obtainMessage(104).sendToTarget();
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError("PaySelectActivity", "createOrder---->" + response);
                        handler.obtainMessage(10202, response).sendToTarget();
                    }
                });
    }

    /**
     * Posts 101 with the raw response on success and 104 on failure.
     */
    private void loadBroadcasterInfo() {
        ApiClient.getInstance().getSelfInfo(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> args) {
                handler.obtainMessage(104).sendToTarget();
            }

            @Override
            public void onSuccess(String response) {
                Log.e("PaySelectActivity", "loadChildSelfInfo --->response:" + response);
                handler.obtainMessage(101, response).sendToTarget();
            }
        });
    }

    private void showPayFailDialog(String msg) {
        DialogUtils.showConfirmDialog(this, getString(R.string.lates_warn_tip),
            getString(R.string.pay_purchase_error) + "(" + msg + ")" + "\n" + getString(
                R.string.youNeedInputMyCardPin, MyApplication.supportPhone),
            (dialog, which) -> {
            }, null);
    }

    private void bindCountry(Countrys countrys) {
        // A country with no payment methods leaves the current list, label and selection
        // unchanged.
        if (countrys.getPayments().size() > 0) {
            tvCountry.setText(countrys.getCountryName());
            List<PayMentModel> payments = new ArrayList<>();
            for (int i = 0; i < countrys.getPayments().size(); i++) {
                PayMentModel paymentModel = countrys.getPayments().get(i);
                if (paymentModel.getCommodities() != null && !paymentModel.getCommodities()
                    .isEmpty()) {
                    Commodities c = null;
                    // Keeps the last commodity whose value equals the selected commodity's value.
                    // Example: with 100 selected, payment A holding 50 and 100 and payment B
                    // holding 200, A is kept with just 100 and B is dropped.
                    for (int j = 0; j < paymentModel.getCommodities().size(); j++) {
                        if (paymentModel.getCommodities()
                            .get(j)
                            .getValue()
                            .equals(selectedCommodity.getValue())) {
                            c = paymentModel.getCommodities().get(j);
                        }
                    }
                    if (c != null) {
                        List<Commodities> list = new ArrayList<>();
                        list.add(c);
                        // Changes the model inside countryList in place, so later binds of this
                        // country see only the kept commodity.
                        paymentModel.setCommodities(list);
                        payments.add(paymentModel);
                    }
                }
            }
            // The selection is reset to the first row before the new data is set.
            paymentAdapter.setSelectedPosition(0);
            paymentAdapter.setData(payments);
            paymentAdapter.setCountryCode(countrys.getCountry());
            // selectedPayment comes from the country's full list at index 0, while the adapter
            // shows the filtered list.
            selectedPayment = countrys.getPayments().get(0);
            refreshCommodityView();
        }
    }
}
