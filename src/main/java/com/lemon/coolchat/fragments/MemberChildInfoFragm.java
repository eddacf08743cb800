package com.lemon.coolchat.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseFragment;
import com.lemon.coolchat.entity.Broadcaster;

/**
 * The "info" page of another user's profile (MemberInfoActivity, tab 0): nickname, id, likes,
 * call price and, for broadcasters (auth 2), the hours they prefer to be online.
 */
public class MemberChildInfoFragm extends BaseFragment {

    private Broadcaster broadcaster;
    private TextView nicknameText;
    private TextView idText;
    private TextView likesText;
    private TextView priceText;
    private TextView preferText;
    private View preferLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member_child_info;
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        nicknameText = v.findViewById(R.id.member_info_nickname);
        idText = v.findViewById(R.id.member_info_id);
        likesText = v.findViewById(R.id.member_info_likes);
        priceText = v.findViewById(R.id.member_info_price);
        preferText = v.findViewById(R.id.member_info_prefer);
        preferLayout = v.findViewById(R.id.member_info_prefer_layout);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        showBroadcaster();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * May be called before the views exist. The broadcaster is kept and then shown by initData.
     */
    public void setBroadcaster(Broadcaster broadcaster) {
        this.broadcaster = broadcaster;
        showBroadcaster();
    }

    /**
     * Formats an hour as HH:00; for example, 7 gives "07:00" and 18 gives "18:00".
     */
    private static String hour(int option) {
        return (option <= 9 ? "0" + option : String.valueOf(option)) + ":00";
    }

    private void showBroadcaster() {
        // Needs the data, the views and an attached fragment, because getString needs a context.
        if (broadcaster == null || nicknameText == null || !isAdded()) {
            return;
        }
        nicknameText.setText(broadcaster.getNickname());
        idText.setText(getString(R.string.ui_member_id, broadcaster.getUid()));
        likesText.setText(String.valueOf(broadcaster.getLikeCount()));
        priceText.setText(getString(R.string.ui_member_price, broadcaster.getChargeValues()));
        // Only auth 2 shows the preferred hours. Any other value hides the row, so old hours never
        // stay visible.
        if (broadcaster.getAuth() == 2) {
            preferLayout.setVisibility(View.VISIBLE);
            preferText.setText(getString(R.string.ui_member_prefer_times,
                    hour(broadcaster.getPreferOnlineOption()), hour(broadcaster.getPreferOfflineOption())));
        } else {
            preferLayout.setVisibility(View.GONE);
        }
    }
}
