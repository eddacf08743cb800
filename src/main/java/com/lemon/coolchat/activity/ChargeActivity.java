/*
 * Lets a broadcaster choose a charge option. A Broadcaster is read from the "intend_data" extra,
 * and its charges fill a spinner that starts on the broadcaster's current charge. Confirm sends
 * the chosen option's uid to the server. On success the app-wide broadcaster's charge and value
 * are updated, and handler message 101 shows a success message and closes the screen; a rejected
 * answer posts 104, which shows a network error.
 */
package com.lemon.coolchat.activity;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.Charges;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BaseResult;
import com.lemon.coolchat.utils.JsonUtils;
import com.niuniu.web.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述:   选择收费的界面
 * com.lemon.coolchat.activity
 */
public class ChargeActivity extends BaseActivity {


    @BindView(R.id.top_bar_title_tv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_back_img)
    ImageView topBarBackImg;
    @BindView(R.id.Spinner)
    Spinner Spinner;
    @BindView(R.id.confirm_layout)
    LinearLayout confirmLayout;


    /**
     * Parallel lists: index i in chargeNames is the display name of charges.get(i), and
     * selectedIndex indexes both.
     */
    List<String> chargeNames = new ArrayList<String>();
    List<Charges> charges = new ArrayList<Charges>();

    Broadcaster broadcaster;

    @Override
    protected int getLayoutId() {
        return R.layout.acty_charge_select;
    }

    @Override
    protected void preInit() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        broadcaster = ((Broadcaster) getIntent().getSerializableExtra("intend_data"));

        // The current charge is a uid; without a broadcaster it is 0.
        int charge = broadcaster != null ? broadcaster.getCharge() : 0;

        topBarTitleTv.setText(R.string.activity_charge_title);
        // Without a charge list the spinner stays empty and confirmClick returns at once.
        if (broadcaster != null && broadcaster.getCharges() != null) {
            for (Charges option : broadcaster.getCharges()) {
                charges.add(option);
                chargeNames.add(option.getName());
            }
            // Example: with option uids 5, 10 and 20 and a current charge of 10 the spinner starts
            // at index 1; a current charge of 7 starts it at 0.
            selectedIndex = findChargeIndex(charge);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_box, chargeNames);
            adapter.setDropDownViewResource(R.layout.spinner_drop_box);
            Spinner.setAdapter(adapter);//Spinner加载适配器
            Spinner.setSelection(selectedIndex);
            //添加监听器
            Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only the index is recorded; nothing is sent to the server until confirm is
                    // pressed.
                    selectedIndex = i;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

    }

    /**
     * Starts at 0 and is overwritten in initData and whenever the spinner selection changes.
     */
    private int selectedIndex = 0;

    /**
     * Returns the position of the first option whose uid equals the charge, or 0 when none
     * matches.
     */
    private int findChargeIndex(int charge) {
        for (int i = 0; i < charges.size(); i++) {
            Charges chage = charges.get(i);
            if (chage.getUid() == charge) {
                return i;
            }
        }
        return 0;
    }

    @OnClick(R.id.top_bar_back_img)
    public void backKeyPress() {
        finish();
    }


    @OnClick(R.id.confirm_layout)
    public void confirmClick() {
        // With an empty charge list there is nothing to confirm.
        if (charges.isEmpty()) return;
        ApiClient.getInstance().updateCharge(charges.get(selectedIndex).getUid(), new HttpCallback() {
            @Override
            public void onSuccess(String responseBody) {
                BaseResult baseResult = JsonUtils.fromJson(responseBody, BaseResult.class);
                if (baseResult != null && baseResult.getResult() == 0) {
                    // The app-wide broadcaster is updated, not the copy from the intent, so other
                    // screens see the new charge and its value.
                    Broadcaster broadcaster = MyApplication.getBroadcaster();
                    broadcaster.setCharge(charges.get(selectedIndex).getUid());
                    broadcaster.setChargeValues(charges.get(selectedIndex).getValue());
                    // The network callback reports back through the handler, and the work is
                    // carried out in onHandlerMessage.
                    handler.sendEmptyMessage(101);
                } else {
                    handler.sendEmptyMessage(104);
                }
            }


            // A transport failure posts no message, so the screen stays open and shows nothing.
            @Override
            public void onFailure(Map<String, ?> headers) {

            }
        });
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // 101 shows the success text and closes the screen; 104 shows the network error and leaves
        // it open so the user can retry.
        switch (msg.what) {

            case 101:

                showMessage(getResources().getString(R.string.setting_success));
                finish();

                break;

            case 104:
                showMessage(getString(R.string.net_error));
                break;

            default:
                break;
        }
    }

    @Override
    protected void releaseResources() {

    }







}
