/*
 * Fetches the account's fund figures from fundUrl with no parameters and fills the income screen.
 * The raw reply goes to the handler as 101, or a network error string as 104. onHandlerMessage
 * parses 101 into AccountFundResult and passes the data to showFund on result 0. showFund writes
 * each total as plain text, adds a value derived as 0.0003 times the extractable amount, and shows
 * up to two monthly lines formatted as HTML.
 */
package com.lemon.coolchat.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.BindViews;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.entity.AccountFund;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.AccountFundResult;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.niuniu.web.callback.HttpCallback;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Shows the fund summary, requested once while listeners are set up. Responses are handled in
 * onHandlerMessage.
 */
public class IncomeActivity extends BaseActivity {

    @BindView(R.id.top_bar_title_tv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_back_img)
    ImageView topBarBackImg;
    @BindView(R.id.ly_top)
    RelativeLayout topbarLayout;
    @BindView(R.id.tv_take_out_total)
    TextView takeOutTotalTv;
    @BindView(R.id.tv_gift_income)
    TextView giftIncomeTv;
    @BindView(R.id.tv_total)
    TextView totalTv;
    @BindView(R.id.tv_call_income)
    TextView callIncomeTv;
    @BindView(R.id.tv_share)
    TextView shareTv;
    @BindView(R.id.ll_charge_income)
    LinearLayout chargeIncomeLayout;
    @BindView(R.id.tv_charge_income)
    TextView chargeIncomeTv;
    @BindView(R.id.ly_month)
    CardView ly_month;

    @BindView(R.id.txt_month2)
    TextView txt_total;




    @BindViews({R.id.txt_month0,R.id.txt_month1})
    TextView[] txt_month;



    /**
     * Read in initData; only 0 fills the charge-income text, and that text's row is hidden in
     * every case.
     */
    private int language;


    @Override
    protected void preInit() {

    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        topBarTitleTv.setText(R.string.collections);
        topBarBackImg.setImageResource(R.drawable.ic_toolbar_return);
        topBarTitleTv.setTextColor(getResources().getColor(R.color.common_white));
        language = PrefsStore.getInstance().getIntOrZero("language");
        chargeIncomeLayout.setVisibility(View.GONE);

    }

    @Override
    protected void initListeners() {
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        // Every reply path dismisses this dialog in onHandlerMessage, either as 101 or 104.
        DialogUtils.showDefaultLoading(IncomeActivity.this);
        ApiClient.getInstance().requestWithParams(ApiUrls.fundUrl, null, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                // Only the raw string is passed on; parsing happens on the handler's thread.
                handler.obtainMessage(101, data).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                handler.obtainMessage(104, getString(R.string.network_error)).sendToTarget();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_income;
    }

    @Override
    protected void releaseResources() {

    }


    private void closePage() {
        finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closePage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 104:
                // The screen stays open showing whatever values it already had.
                DialogUtils.dismissLoading();
                showToast((String) msg.obj);
                break;
            case 101:
                DialogUtils.dismissLoading();
                AccountFundResult result = JsonUtils.fromJson((String) msg.obj, AccountFundResult.class);
                if (result != null && result.getResult() == 0) {
                    showFund(result.getData());
                } else {
                    // On a non-zero result the server's message is shown; an unreadable reply shows the network error.
                    showToast(result != null ? result.getMessage() : getString(R.string.net_error));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when fund is null.
     */
    @SuppressLint("StringFormatInvalid")
    private void showFund(AccountFund fund) {
        if (fund != null) {
            takeOutTotalTv.setText(String.valueOf(fund.getExtractable()));
            // The extractable amount is multiplied by the float 0.0003 and rounded half up to two
            // places: 10000 gives 3.0, and 12345 gives about 3.7035, which rounds to 3.70 and
            // prints as "3.7" because doubleValue drops trailing zeros.
            double doubleValue=new BigDecimal(fund.getExtractable()*0.0003f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            txt_total.setText(String.valueOf(doubleValue));
            totalTv.setText(String.valueOf(fund.getSettled()));
            giftIncomeTv.setText(String.valueOf(fund.getGift()));
            callIncomeTv.setText(String.valueOf(fund.getVideo()));
            shareTv.setText(String.valueOf(fund.getShare()));
            if (language == 0) {
                chargeIncomeTv.setText(String.valueOf(fund.getOrder()));
            }
            // A null or empty month list hides the card. Only the first two entries are shown,
            // each with its total in its own color; any further entries are ignored.
            if(fund.getMonth()!=null&&fund.getMonth().size()>0) {
                ly_month.setVisibility(View.VISIBLE);
                // The total is wrapped in a font tag before String.format so Html.fromHtml renders
                // it colored; it fills the first format argument and the date fills the second.
                String format =String.format(getString(R.string.income),
                        "<font color='#FF6B98'>"+fund.getMonth().get(0).getTotal()+"</font>",fund.getMonth().get(0).getDate());
                txt_month[0].setText( Html.fromHtml(format));
                // With a single month, txt_month[1] keeps whatever text the layout gave it.
                if(fund.getMonth().size()>1) {
                    String format_2 = String.format(getString(R.string.income),
                            "<font color='#00DDCC'>" + fund.getMonth().get(1).getTotal() + "</font>", fund.getMonth().get(1).getDate());
                    txt_month[1].setText(Html.fromHtml(format_2));
                }
            }else{
                ly_month.setVisibility(View.GONE);
            }
        }
    }
}
