/*
 * Shows a leaderboard carried by a Broadcaster passed in the intent extra "broadcaster". initData
 * puts the first entry into a separate header image and name, and the rest into a ListView through
 * a CommonAdapter. Tapping the header or a row goes to openMemberInfo. maskNickname shortens names
 * unless the board belongs to the current user, and member pages open only on the current user's
 * own board.
 */
package com.lemon.coolchat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lemon.coolchat.R;
import com.lemon.coolchat.adapter.CommonAdapter;
import com.lemon.coolchat.adapter.ViewHolder;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.LeaderboardArr;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity {

    @BindView(R.id.img_number_one)
    ImageView img_number_one;

    @BindView(R.id.listview)
    ListView listview;

    @BindView(R.id.txt_nickname)
    TextView txt_nickname;

    /**
     * Holds entries from index 1 on; first place lives only in the header, so list positions are
     * shifted by one against getLeaderboardArrs.
     */
    List<LeaderboardArr> leaderboardItems = new ArrayList<>();
    CommonAdapter<LeaderboardArr> adapter;

    private Broadcaster broadcaster;

    // 根据排行榜显示规则显示用户昵称
    // 只显示昵称的前4位
    private String maskNickname(final String nickname) {
        // Masking depends on whose board is shown, not on the entry: the owner sees full names,
        // anyone else sees at most the first four characters plus "****". Example: "Alexander"
        // becomes "Alex****" and "Bob" becomes "Bob****"; with no broadcaster every name is
        // "****".
        if (broadcaster == null) {
            return "****";
        }

        if (broadcaster.getUid() != null && broadcaster.getUid().equals(PrefsStore.getInstance().getUserId())) {
            return nickname;
        }

        if (nickname.length() > 4) {
            return nickname.substring(0, 4) + "****";
        } else {
            return nickname + "****";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rank_list;
    }

    @Override
    protected void preInit() {

    }

    @Override
    protected void initData() {
        // Without the extra nothing is bound, no adapter or item listener is set, and the screen
        // stays empty.
        if (getIntent().getSerializableExtra("broadcaster") != null) {
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("broadcaster");

            adapter = new CommonAdapter<LeaderboardArr>(RankActivity.this, leaderboardItems, R.layout.item_rank) {
                @Override
                public void convert(ViewHolder helper, LeaderboardArr item, int position) {
                    helper.setText(R.id.txt_nickname, maskNickname(item.getNickname()));
                    LogUtils.logError("rank", item.toString());

                    helper.setText(R.id.rankTv, "No." + item.getRanking());

                    String imageUrl = item.getPortrait();
                    GlideUtils.loadPlaceholderImage(imageUrl,
                            (ImageView) helper.getView(R.id.headImg));

                    // Ranks 1 to 3 get the highlight colour and higher ranks a translucent gray;
                    // in the list this matters only for entries after first place.
                    if (item.getRanking() > 3) {
                        helper.setTextColor(R.id.rankTv, Color.parseColor("#66000000"));
                    } else {
                        helper.setTextColor(R.id.rankTv, Color.parseColor("#FF50E3C2"));
                    }

                }

            };

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes leaderboardItems, so position 0 opens the second-ranked
                    // entry.
                    openMemberInfo(leaderboardItems.get(position));
                }
            });

            // The adapter is attached only when the board has at least one entry; with exactly one
            // entry, the list is set but empty.
            if (broadcaster.getLeaderboardArrs() != null && broadcaster.getLeaderboardArrs().size() > 0) {
                GlideUtils.loadPlaceholderImage(broadcaster.getLeaderboardArrs().get(0).getPortrait(),
                        img_number_one);
                txt_nickname.setText(maskNickname(broadcaster.getLeaderboardArrs().get(0).getNickname()));
                if (broadcaster.getLeaderboardArrs().size() > 1) {
                    for (int i = 1; i < broadcaster.getLeaderboardArrs().size(); i++) {
                        leaderboardItems.add(broadcaster.getLeaderboardArrs().get(i));
                    }
                }

                listview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        }
    }

    @OnClick({R.id.txt_nickname, R.id.img_number_one, R.id.backImg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImg:
                RankActivity.this.finish();
                break;
            case R.id.txt_nickname:
            case R.id.img_number_one:
                // Only an existing first place opens.
                if (broadcaster != null && broadcaster.getLeaderboardArrs() != null && !broadcaster.getLeaderboardArrs().isEmpty())
                    openMemberInfo(broadcaster.getLeaderboardArrs().get(0));
                break;
            default:
                break;
        }
    }

    private void openMemberInfo(LeaderboardArr entry) {
        // Pages open only for the owner of the board; for any other viewer, taps do nothing. The
        // target screen gets the entry's user id as a string and is started with NEW_TASK and
        // CLEAR_TOP.
        if (broadcaster.getUid().equals(PrefsStore.getInstance().getUserId())) {
            Intent intent = new Intent(this, MemberInfoActivity.class);
            intent.putExtra("intend_data", String.valueOf(entry.getUserId()));
            intent.putExtra("push_tag", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void initListeners() {
        setupTransparentStatusBar();
    }

}
