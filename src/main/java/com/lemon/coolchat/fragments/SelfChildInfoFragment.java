/*
 * Fills a profile screen from the Broadcaster that MyApplication.getBroadcaster() returns, showing
 * deposit, income, level, charge setting, preferred online hours, activation and a leaderboard
 * strip. onResume and refreshInfo pass that object to updateInfo, which writes into the views
 * found in initViews. Taps on the eleven layouts listed in @OnClick reach linearLayoutClickEvent,
 * which opens other screens, a support sheet or the time popup. Confirming hours in the popup
 * writes them to the shared Broadcaster and posts them to the account endpoint. A successful reply
 * comes back as message 101 to handleMessage, which closes the popup and updates the hours label.
 */
package com.lemon.coolchat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.OnClick;

import com.lemon.coolchat.activity.ChargeActivity;
import com.lemon.coolchat.activity.ChatActivity;
import com.lemon.coolchat.activity.IncomeActivity;
import com.lemon.coolchat.activity.InviteActivity;
import com.lemon.coolchat.activity.InviteCodeActivity;
import com.lemon.coolchat.activity.RankActivity;
import com.lemon.coolchat.activity.SettingActivity;
import com.lemon.coolchat.activity.phone.ReBindActivity;
import com.lemon.coolchat.activity.phone.SendSmsActivity;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.activity.recharge.AccountVipActivity;
import com.lemon.coolchat.base.BaseFragment;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.dialog.ActionSheetDialog;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.LeaderboardArr;
import com.lemon.coolchat.entity.Params;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BaseResult;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.ApplicationHelper;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.DensityUtils;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.view.TimeOptionPopup;
import com.niuniu.web.callback.HttpCallback;

import com.lemon.coolchat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelfChildInfoFragment extends BaseFragment {
    /**
     * These view fields are assigned in initViews and written by updateInfo, so they are null
     * until initViews has run.
     */
    TextView depositText;
    TextView levelText;
    TextView incomeText;
    TextView chargeText;
    LinearLayout authLayout;
    LinearLayout activateLayout;
    TextView preferTimeText;
    LinearLayout preferLayout;
    ScrollView scrollView;
    View dividerView;
    CardView leaderboardCard;
    LinearLayout leaderboardLayout;

    /**
     * Shared by the prefer click case, the selection listener set in initListeners, and
     * handleMessage, which reads the popup's selected times after a successful save.
     */
    private TimeOptionPopup preferPopup;
    /**
     * Holds the deposit as text and is rebuilt from Broadcaster.getDeposit() on every updateInfo
     * call that gets past its early returns.
     */
    private String deposit;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_self_child_info;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Created before anything else because initListeners attaches its listener to this object
        // and needs it to be non-null.
        preferPopup = new TimeOptionPopup(getActivity());
        depositText = view.findViewById(R.id.deposit_tv);
        LinearLayout accountLayout = view.findViewById(R.id.account_layout);
        levelText = view.findViewById(R.id.level_tv);
        incomeText = view.findViewById(R.id.income_tv);
        LinearLayout incomeLayout = view.findViewById(R.id.income_layout);
        chargeText = view.findViewById(R.id.charge_tv);
        authLayout = view.findViewById(R.id.charge_layout);
        LinearLayout inviteLayout = view.findViewById(R.id.invite_layout);
        activateLayout = view.findViewById(R.id.invite_code_layout);
        preferTimeText = view.findViewById(R.id.prefer_times_tv);
        preferLayout = view.findViewById(R.id.prefer_layout);
        LinearLayout settingLayout = view.findViewById(R.id.setting_layout);
        scrollView = view.findViewById(R.id.scroll_view);
        dividerView = view.findViewById(R.id.divider);
        leaderboardCard = view.findViewById(R.id.leaderboard_card);
        leaderboardLayout = view.findViewById(R.id.rank_layout);
        // Kept only in a local, so the lookup has no effect beyond making the view.
        TextView bindAccountText = view.findViewById(R.id.bind_account_tv);
        LinearLayout bindAccountLayout = view.findViewById(R.id.bind_account_layout);
        CardView serviceCard = view.findViewById(R.id.service_layout);
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initListeners() {
        // Runs when the user confirms hours in the popup; the two ints are the chosen online and
        // offline options.
        preferPopup.setOnTimeSelectedListener(new TimeOptionPopup.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int onlineOption,int offlineOption)
            {
                List<Params> pars = new ArrayList<>();
                pars.add(new Params("preferOnlineOption", onlineOption));
                pars.add(new Params("preferOfflineOption", offlineOption));
                // The shared Broadcaster is updated before the request goes out, so its local
                // values change whatever the server answers; with no Broadcaster only the request
                // is sent.
                if (MyApplication.getBroadcaster() !=null) {
                    MyApplication.getBroadcaster().setPreferOnlineOption(onlineOption);
                    MyApplication.getBroadcaster().setPreferOfflineOption(offlineOption);
                }
                // Both options go to the account endpoint as one JSON list of Params. A success
                // reply is passed on as message 101, the code handleMessage checks for, and the
                // failure callback does nothing.
                ApiClient.getInstance().request(ApiUrls.accountBaseUrl(), CommonUtils.toJsonString(pars), new HttpCallback() {
                    @Override
                    public void onSuccess(String json) {
                        handler.obtainMessage(101, json).sendToTarget();
                    }

                    @Override
                    public void onFailure(Map<String, ?> map) {

                    }
                });
            }
        });
    }

    /**
     * Refreshes the views from the shared Broadcaster. If the fragment is not visible yet, it
     * retries once after 200 ms and drops the update if it is still hidden; onResume fills the
     * views again on the next resume.
     */
    public void refreshInfo()
    {
        if(isVisible()){
            updateInfo(MyApplication.getBroadcaster());
        }
        else
        {
            // the fragment may not be shown yet, try once more shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isVisible()){
                        updateInfo(MyApplication.getBroadcaster());
                    }
                }
            }, 200);

        }
    }
    /**
     * Butterknife wires these eleven ids to this method through SelfChildInfoFragment_ViewBinding;
     * each case is picked by the tapped view's id.
     */
    @OnClick({R.id.charge_layout, R.id.invite_code_layout, R.id.invite_layout, R.id.account_layout, R.id.income_layout,
            R.id.setting_layout, R.id.prefer_layout, R.id.rank_layout, R.id.service_layout, R.id.bind_account_layout,
            R.id.vip_layout})
    public void linearLayoutClickEvent(View view) {
        switch (view.getId()) {
            case R.id.charge_layout:
                // The Broadcaster is needed here because the whole object is passed to
                // ChargeActivity under the key intend_data.
                if (MyApplication.getBroadcaster() == null) {
                    showToast(getResources().getString(R.string.general_error));
                    return;
                } else {
                    Intent intent = new Intent(getActivity(), ChargeActivity.class);
                    intent.putExtra("intend_data", MyApplication.getBroadcaster());
                    startActivity(intent);
                }
                break;
            case R.id.invite_code_layout:
                openActivity(InviteCodeActivity.class);
                break;
            case R.id.invite_layout:
                openActivity(InviteActivity.class);
                break;
            case R.id.account_layout:
                // AccountActivity receives only the total inpour value from the Broadcaster, under
                // the key total_inpour.
                if (MyApplication.getBroadcaster() == null) {
                    showToast(getResources().getString(R.string.service_error));
                    return;
                } else {
                    Intent intent = new Intent(getActivity(), AccountActivity.class);
                    intent.putExtra("total_inpour", MyApplication.getBroadcaster().getTotalInpour());
                    startActivity(intent);
                }
                break;
            case R.id.income_layout:
                openActivity(IncomeActivity.class);
                break;
            case R.id.prefer_layout: {
                if (MyApplication.getBroadcaster() == null) {
                    showToast(getResources().getString(R.string.service_error));
                    return;
                }
                // Seeds the popup with the current online and offline options so it opens on the
                // saved hours; tapping the row while the popup shows closes it instead.
                int preferArr[] = new int[2];
                preferArr[0] = MyApplication.getBroadcaster().getPreferOnlineOption();
                preferArr[1] = MyApplication.getBroadcaster().getPreferOfflineOption();

                if (preferPopup.isShowing()) {
                    preferPopup.dismiss();
                } else {
                    preferPopup.setSelectedOptions(preferArr);
                    // The popup is anchored to the scroll view with bottom gravity, offset by half
                    // its width and its full height.
                    preferPopup.showAtLocation(scrollView, Gravity.BOTTOM, scrollView.getWidth() / 2, scrollView.getHeight());
                }
            }
            break;
            case R.id.setting_layout:
                openActivity(SettingActivity.class);
                break;
            case R.id.rank_layout: {
                // This case has no null check, so a missing Broadcaster goes into the bundle as
                // null.
                Intent intent = new Intent(getContext(), RankActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("broadcaster", MyApplication.getBroadcaster());
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            case R.id.service_layout: {
                if (MyApplication.getBroadcaster() == null) {
                    showToast(getResources().getString(R.string.service_error));
                    return;
                }
                // Builds a support text: app name and version, then OS release, SDK level and
                // device model, then the user's ID and nickname, ending with a dashed separator.
                // The message and email items below both reuse it.
                StringBuffer infoBuilder = new StringBuffer();
                infoBuilder.append(getString(R.string.app_name))
                        .append(":").append(ApplicationHelper.getInstance().getVersionName()).append("\n")
                        .append(android.os.Build.VERSION.RELEASE).append(",")
                        .append(android.os.Build.VERSION.SDK_INT).append(",").append(android.os.Build.MODEL).append("\n")
                        .append("ID:").append(MyApplication.getBroadcaster().getUid()).append("\n").
                        append("Name:").append(MyApplication.getBroadcaster().getNickname()).append("\n--------------------------\n");
                PrefsStore.getInstance().getIntOrZero("serverCountry");

                ActionSheetDialog dialog = new ActionSheetDialog(getContext());
                dialog.builder();
                // The back key cannot dismiss the sheet, but a touch outside it can.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(true);
                dialog.addSheetItem("Whatsapp:" + MyApplication.supportPhone, ActionSheetDialog.SheetItemColor.Blue, R.drawable.ic_whatsapp,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // Opens a chat link to supportPhone with the support text as the
                                // prefilled message.
                                String url = String.format("https://wa.me/%s?text=%s", MyApplication.supportPhone, infoBuilder.toString());
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                dialog.addSheetItem("Email:" + MyApplication.supportEmail, ActionSheetDialog.SheetItemColor.Blue, R.drawable.ic_mail,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                // Builds a mailto URI with the nickname as subject and the support
                                // text as body, then lets the user pick a mail app through a
                                // chooser.
                                String url = String.format("mailto:%s?subject=%s&body=%s", MyApplication.supportEmail, MyApplication.getBroadcaster().getNickname(), infoBuilder);
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse(url));
                                startActivity(Intent.createChooser(intent, "Send email tips"));
                            }
                        });
                dialog.addSheetItem("Assistant 10000", ActionSheetDialog.SheetItemColor.Blue, R.drawable.im,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Opens an in-app chat, handing ChatActivity the string 10000.
                                openActivityWithData(ChatActivity.class, "10000");
                            }
                        });
                dialog.show();

            }
            break;
            case R.id.bind_account_layout: {
                if (MyApplication.getBroadcaster() == null) {
                    showToast(getResources().getString(R.string.service_error));
                    return;
                }
                // With no phone on the account the SMS screen opens with the data bind; with a
                // phone already set, the rebind screen opens.
                if (TextUtils.isEmpty(MyApplication.getBroadcaster().getPhone())) {
                    openActivityWithData(SendSmsActivity.class, "bind");
                } else {
                    openActivity(ReBindActivity.class);
                }
            }
            break;
            case R.id.vip_layout: {
                openActivityWithData(AccountVipActivity.class, "0");
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 1 with RESULT_OK. The result carries a string array under
        // intend_data, and its first two entries fill the online_prefer_times format.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String option[] = data.getStringArrayExtra("intend_data");
            String times = String.format(getResources().getString(R.string.online_prefer_times), option[0], option[1]);
            preferTimeText.setText(times);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the views pick up changes made to the shared Broadcaster while
        // another screen was on top.
        updateInfo(MyApplication.getBroadcaster());
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message 101, sent by the save callback in initListeners, is handled here.
        if (msg.what == 101) {
            String json = (String) msg.obj;
            BaseResult result = JsonUtils.fromJson(json , BaseResult.class);
            // A parsed result of 0 counts as saved: the popup closes and the label shows the
            // popup's selected times. Any other result shows the server's message, and a reply
            // that does not parse shows service_error.
            if (result != null && result.getResult() == 0) {
                preferPopup.dismiss();
                String times[] = preferPopup.getSelectedTimes();
                String value = String.format(getResources().getString(R.string.online_prefer_times), times[0], times[1]);
                preferTimeText.setText(value);
            } else if (result != null) {
                showToast(result.getMessage());
            } else {
                showToast(getString(R.string.service_error));
            }
        }
    }

    /**
     * Fills the leaderboard strip with portraits; with a null or empty list the strip is left as
     * it was.
     */
    private void updateLeaderboard(Broadcaster broadcaster) {
        if (broadcaster.getLeaderboardArrs() != null && broadcaster.getLeaderboardArrs().size() > 0) {
            leaderboardLayout.setVisibility(View.VISIBLE);
            // A single LayoutParams of 40x40 dp with a 4 dp end margin is shared by every portrait
            // view.
            LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(DensityUtils.dp2px(getContext(), 40), DensityUtils.dp2px(getContext(), 40));
            imageLayout.setMarginEnd(DensityUtils.dp2px(getContext(), 4));
            int index = 0;
            // Old children are removed first so repeated updates, one per resume, do not stack
            // portraits.
            leaderboardLayout.removeAllViews();
            // show at most six portraits, followed by a "more" icon
            for (LeaderboardArr info : broadcaster.getLeaderboardArrs()) {
                // index is incremented before the check, so entries 1 to 6 are drawn and the
                // seventh breaks out. A list of 9 yields 6 portraits plus the more icon; a list of
                // 2 yields 2 plus the icon.
                if (++index > 6) {
                    break;
                }
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(imageLayout);
                GlideUtils.loadPlaceholderImage(info.getPortrait(), imageView);
                leaderboardLayout.addView(imageView);
            }
            // The more icon is added whenever the list is non-empty, whatever its length.
            ImageView more = new ImageView(getContext());
            more.setImageResource(R.drawable.more);
            leaderboardLayout.addView(more);
        }
    }


    /**
     * Copies the Broadcaster's fields into the views. It returns early on a null Broadcaster or
     * when the fragment is not attached, since getString and getResources need an attached
     * fragment.
     */
    private void updateInfo(Broadcaster broadcaster) {
        if (broadcaster == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        deposit = broadcaster.getDeposit() + "";
        String income = broadcaster.getIncome() + "";
        if (!TextUtils.isEmpty(deposit))
            depositText.setText(deposit);
        incomeText.setText(income);

        // Only when getAuth() returns 2 are the charge row and the leaderboard card shown and the
        // leaderboard filled; otherwise both are hidden.
        if (broadcaster.getAuth() == 2) {
            authLayout.setVisibility(View.VISIBLE);
            leaderboardCard.setVisibility(View.VISIBLE);
            updateLeaderboard(broadcaster);
        } else {
            authLayout.setVisibility(View.GONE);
            leaderboardCard.setVisibility(View.GONE);
        }

        // Levels 1 and 2 map to their own strings; any other level clears the label.
        if (broadcaster.getLevel() == 1) {
            levelText.setText(getString(R.string.guest_decorator));
        } else if (broadcaster.getLevel() == 2) {
            levelText.setText(getString(R.string.new_broadcaster));
        } else {
            levelText.setText("");
        }
        // A charge of zero or less shows the charge_now prompt; a positive charge shows
        // charge_info formatted with getChargeValues().
        if (broadcaster.getCharge() <= 0) {
            chargeText.setText(getResources().getText(R.string.charge_now));
        } else {
            String info = getString(R.string.charge_info, broadcaster.getChargeValues());
            chargeText.setText(info);
        }

        try {
            // Hours are zero-padded to two digits: an option of 7 becomes 07:00, and 18 stays
            // 18:00.
            String fromDaySt = broadcaster.getPreferOnlineOption() <= 9 ? "0" + broadcaster.getPreferOnlineOption() + ":00" : broadcaster.getPreferOnlineOption() + ":00";
            String toDaySt = broadcaster.getPreferOfflineOption() <= 9 ? "0" + broadcaster.getPreferOfflineOption() + ":00" : broadcaster.getPreferOfflineOption() + ":00";
            String times = String.format(getResources().getString(R.string.online_prefer_times), fromDaySt, toDaySt);
            preferTimeText.setText(times);
            // The prefer row and its divider are hidden here whenever getAuth() is not 2.
            if (broadcaster.getAuth() != 2) {
                preferLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }

            if (broadcaster.isActivated()) {
                activateLayout.setVisibility(View.GONE);
            } else {
                activateLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
    }
}
