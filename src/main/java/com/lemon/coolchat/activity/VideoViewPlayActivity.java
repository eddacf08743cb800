/*
 * Plays one profile video full screen. When the video belongs to another user, it also shows that
 * user's header with like count, online state, per-minute price, ranking avatars and buttons for
 * call, chat, like and report. initData reads the video URL, cover and Broadcaster from the
 * Intent. When neither URL nor cover is given, it requests the profile through detailCallback,
 * which posts codes 10002 and 101, the codes onHandlerMessage uses to bind the header and start
 * the chosen video. The isVisibleToUser flag, set on resume and cleared in releaseResources, gates
 * header binding, message 101 and the end-of-playback overlay, while isSelf decides whether the
 * end of playback closes the screen or shows the replay overlay.
 */
package com.lemon.coolchat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jzvd.Jzvd;

import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.activity.video.CallingChatActivity;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.LeaderboardArr;
import com.lemon.coolchat.entity.MediaEntity;
import com.lemon.coolchat.entity.SimpleBroadcaster;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.DensityUtils;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.MessageController;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.view.MyJzvdStd;
import com.niuniu.web.callback.HttpCallback;

import java.util.Date;
import java.util.Map;

public class VideoViewPlayActivity extends BaseActivity {

    @BindView(R.id.btn_close)
    ImageView btn_close;
    @BindView(R.id.video_view)
    MyJzvdStd videoView;
    @BindView(R.id.progressbar_degree)
    ProgressBar progressbar_degree;
    @BindView(R.id.ly_loding)
    RelativeLayout ly_loding;
    @BindView(R.id.img_bg)
    ImageView img_bg;
    @BindView(R.id.btn_call)
    LinearLayout btn_call;
    @BindView(R.id.play_finish)
    LinearLayout play_finish;
    @BindView(R.id.avatar_img)
    ImageView avatarImg;
    @BindView(R.id.view_info)
    LinearLayout view_info;
    @BindView(R.id.img_like)
    ImageView img_like;
    @BindView(R.id.txt_like)
    TextView txt_like;
    @BindView(R.id.member_name_tv)
    TextView memberNameTv;
    @BindView(R.id.view_online)
    TextView view_online;
    @BindView(R.id.view_offline)
    TextView view_offline;
    @BindView(R.id.view_busy)
    TextView view_busy;
    @BindView(R.id.price_desc_tv)
    TextView priceDescTv;
    @BindView(R.id.meme_tv)
    TextView memeTv;
    @BindView(R.id.view_ranking_list)
    LinearLayout view_ranking_list;
    @BindView(R.id.ly_rank)
    LinearLayout ly_rank;
    @BindView(R.id.btn_replay)
    LinearLayout btn_replay;

    private String videoUrl;//视频地址
    private String thumbnailUrl;//封面
    private Broadcaster broadcaster;
    /**
     * Playable address that the client helper returns for videoUrl, assigned only in playVideo.
     * The replay button restarts from this value rather than asking for a new one.
     */
    String ProxyUrl ;

    /**
     * Kept in a field so the item listener built in showReportDialog can dismiss the dialog it
     * belongs to.
     */
    private AlertDialog dialog;

    /**
     * Set by onResume, and by initData for another user's video, and cleared by releaseResources.
     * While it is false, bindBroadcaster, message 101 and the completion overlay leave the views
     * as they are.
     */
    private boolean isVisibleToUser = false;
    /**
     * Starts true and only becomes false when the Intent carries a Broadcaster whose uid differs
     * from the stored my_userid. A missing Broadcaster is therefore handled like the user's own
     * video: no header, and the screen closes when playback ends.
     */
    public boolean isSelf = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myvideo;
    }

    @Override
    protected void releaseResources() {
        this.isVisibleToUser = false;//停止刷新
    }

    @Override
    protected void initListeners() {
        //更新头像
        if (broadcaster != null && !TextUtils.isEmpty(broadcaster.getPortrait())) {
            GlideUtils.loadPlaceholderImage(broadcaster.getPortrait(), avatarImg);
        }
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        //获取播放视频地址
        videoUrl = getIntent().getStringExtra("intend_data");
        thumbnailUrl = getIntent().getStringExtra("thumbnail");
        LogUtils.logError("videoUrl", "videoUrl:" + videoUrl);

        String myuserid = PrefsStore.getInstance().getString("my_userid");

        if (getIntent().getSerializableExtra("broadcaster") != null) {
            broadcaster = ((Broadcaster) getIntent().getSerializableExtra("broadcaster"));
            this.isSelf = myuserid.equals(broadcaster.getUid());
        }

        // The header and call button are hidden for the user's own video, when no Broadcaster was
        // passed, or when the current user's own auth value is 2. The else branch sets
        // isVisibleToUser here because bindBroadcaster returns early while it is false.
        if (isSelf || broadcaster == null || MyApplication.getBroadcaster().getAuth() == 2) {
            view_info.setVisibility(View.GONE);
            btn_call.setVisibility(View.GONE);
        } else {
            view_info.setVisibility(View.VISIBLE);
            isVisibleToUser = true;
            bindBroadcaster(broadcaster);
        }
        //其他情况加载进来都显示视频加载
        //先显示封面，在加载视频
        if (thumbnailUrl == null && videoUrl == null) {
            GlideUtils.loadScaledImage(broadcaster.getPortrait(), img_bg);
            img_bg.setVisibility(View.VISIBLE);
            play_finish.setVisibility(View.VISIBLE);
            btn_replay.setVisibility(View.GONE);
            //获取用户信息
            ApiClient.getInstance().getBroadcasterInfo(broadcaster.getUid(), detailCallback);
            DialogUtils.showLoading(this, false);
        } else {
            // A cover without a URL only shows the image and starts no playback.
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                GlideUtils.loadScaledImage(thumbnailUrl, img_bg);
                img_bg.setVisibility(View.VISIBLE);
            }
            if (videoUrl != null) {
                // The default loading dialog stays up until the player reports it is prepared.
                DialogUtils.showDefaultLoading(this);
                playVideo(this.videoUrl);
            }
        }
    }
    /**
     * Set when playback completes and cleared when the player is prepared. While it is true,
     * bindBroadcaster adds no more ranking avatars.
     */
    private boolean isPlayEnded = false;

    /**
     * Loads the current thumbnailUrl into both the player's poster and the background, then points
     * the player at the proxied address of url and starts it. The listeners are attached after
     * startVideo.
     */
    private void playVideo(String url) {
        this.videoUrl = url;
        // Hides the end overlay so a newly started video is not covered by the replay screen.
        play_finish.setVisibility(View.GONE);
        btn_replay.setVisibility(View.VISIBLE);
        GlideUtils.loadScaledImage(thumbnailUrl, videoView.posterImageView);
        GlideUtils.loadScaledImage(thumbnailUrl, img_bg);
        ProxyUrl = MyApplication.getClientHelper(this).getProxyUrl(videoUrl);
        videoView.setUp(ProxyUrl,"");
        //开始播放
        videoView.startVideo();
        //加载成功后
        videoView.setOnPreparedListener((mediaPlayer, i) -> {
            // Once prepared, the cover background is no longer needed, and the loading dialog
            // opened in initData is closed.
            DialogUtils.dismissLoading();
            img_bg.setVisibility(View.GONE);
            videoView.setBackground(null);
            isPlayEnded = false;
        });
        //播放完成
        videoView.setOnCompletionListener((mediaPlayer, i) -> {
            isPlayEnded = true;
            // For the user's own video the screen closes at the end. For others, the replay
            // overlay and cover appear only while the screen is visible.
            if (isSelf){
                finishActivity();
            }else {
                if (!this.isVisibleToUser) {
                    return;
                }
                btn_replay.setVisibility(View.VISIBLE);
                play_finish.setVisibility(View.VISIBLE);
                img_bg.setVisibility(View.VISIBLE);
            }
        });
        //意外
        videoView.setOnErrorListener((mediaPlayer, i) -> {
            DialogUtils.showTitledMessage(this, R.string.general_tips, R.string.live_play_exception);
        });
    }

    @Override
    protected void preInit() {
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays
        // while the video plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity();
    }

    @OnClick({R.id.btn_close, R.id.btn_replay, R.id.btn_call,
            R.id.avatar_img, R.id.btnCall, R.id.img_like,
            R.id.chat_view, R.id.view_ranking_list,
            R.id.more_view,
    })
    public void onClick(View view) {
        // Every id in the annotation list has a case here, and btnCall and btn_call share the same
        // call path.
        switch (view.getId()) {
            case R.id.avatar_img:
                // The member page is opened and this player is finished, so going back from that
                // page does not return here.
                openMemberInfo(broadcaster);
                finishActivity();
                break;
            case R.id.view_ranking_list:
                Intent intent = new Intent(this, RankActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("broadcaster", broadcaster);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.btnCall:
            case R.id.btn_call:
                checkAndStartCall();
                break;
            case R.id.chat_view:
                if (broadcaster == null) {
                    showMessage(getResources().getString(R.string.general_error));
                    return;
                }
                intent = new Intent(this, ChatActivity.class);
                intent.putExtra("intend_data", broadcaster.getUid());
                intent.putExtra("nickname", broadcaster.getNickname());
                startActivity(intent);
                break;
            case R.id.btn_close:
                finishActivity();
                break;
            case R.id.btn_replay:
                // Hides the end overlay and restarts the same proxied address used by the last
                // playVideo call.
                play_finish.setVisibility(View.GONE);
                videoView.setUp(ProxyUrl,"");
                videoView.startVideo();
                break;
            case R.id.img_like:
                // Liking oneself is refused with a message. Otherwise followState 0 sends a like
                // (1) and any other value sends an unlike (0).
                if (broadcaster.getUid().equals(PrefsStore.getInstance().getUserId())){
                    showMessage(getResources().getString(R.string.not_even_yourself));
                    break;
                }
                if (broadcaster.getFollowState() == 0) {//当前没关注
                    sendLike(1);
                } else {//已经关注
                    sendLike(0);
                }
                break;
            case R.id.more_view:
                showReportDialog();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is released, not only paused, when the screen leaves the foreground. onResume
        // restores isVisibleToUser but does not restart the video.
        Jzvd.goOnPlayOnPause();
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisibleToUser = true;
    }

    /**
     * 显示举报选项
     */
    public void showReportDialog() {
        String[] reasons = getResources().getStringArray(R.array.report_viprates);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (broadcaster != null) {
            String name = broadcaster.getNickname();
            builder.setTitle(getResources().getString(R.string.report) + name);
            // which is the index of the chosen entry in report_viprates and is sent as the report
            // reason. The dialog is closed before the request goes out.
            builder.setItems(reasons, (dialog, which) -> {
                showMessage(getResources().getString(R.string.Thank_you));
                this.dialog.dismiss();
                ApiClient.getInstance().reportUser(broadcaster.getUid(), which, new ReportCallback(this));
            });
            dialog = builder.create();
            dialog.show();
        }
    }


    private void finishActivity() {
        finish();
    }


    /**
     * Parses a profile response that arrives with message code 30302. On result 0 it replaces
     * broadcaster, saves uid, nickname and portrait through SimpleBroadcasterDao, and rebinds the
     * header.
     */
    protected void onBroadcasterInfoLoaded(String response) {
        BroadcasterInfoResult broadcasterInfoResult = JsonUtils.fromJson(response, BroadcasterInfoResult.class);
        if (broadcasterInfoResult != null && broadcasterInfoResult.getResult() == 0) {
            broadcaster = broadcasterInfoResult.getData();
            SimpleBroadcaster simpleBroadcaster = new SimpleBroadcaster(broadcaster);
            simpleBroadcaster.setUid(broadcaster.getUid());
            simpleBroadcaster.setNickname(broadcaster.getNickname());
            simpleBroadcaster.setPortrait(broadcaster.getPortrait());
            SimpleBroadcasterDao.getInstance().save(simpleBroadcaster);
            bindBroadcaster(broadcaster);
        }
    }

    /**
     * 显示用户信息
     *
     */
    private void bindBroadcaster(Broadcaster broadcaster) {
        // Returning before touching any view means responses that arrive after releaseResources
        // leave the header unchanged.
        if (!this.isVisibleToUser) {
            return;
        }
        //点赞
        txt_like.setText(String.valueOf(broadcaster.getLikeCount()));
        memberNameTv.setText(broadcaster.getNickname());
        view_online.setVisibility(View.GONE);
        view_offline.setVisibility(View.GONE);
        view_busy.setVisibility(View.GONE);
        // A formatted value of exactly "-1" is treated as currently active: DND then shows busy,
        // otherwise online. Any other value shows offline. All three labels are hidden first, so
        // exactly one stays visible.
        String lastActiveAtFormatted = CommonUtils.formatElapsed(this, broadcaster.getLastActiveAt());
        if (lastActiveAtFormatted.equals("-1")) {
            if (broadcaster.isDND()) {
                view_busy.setVisibility(View.VISIBLE);
            } else {
                view_online.setVisibility(View.VISIBLE);
            }
        } else {
            view_offline.setVisibility(View.VISIBLE);
        }

        // A non-positive charge hides the price with INVISIBLE, so the label keeps its space in
        // the layout.
        int price = broadcaster.getChargeValues();
        if (price > 0) {
            priceDescTv.setText(getString(R.string.per_minutes_price, price));
            priceDescTv.setVisibility(View.VISIBLE);
        } else {
            priceDescTv.setVisibility(View.INVISIBLE);
        }
        memeTv.setText(broadcaster.getUid());
        //设置排行
        if (broadcaster.getLeaderboardArrs() == null || broadcaster.getLeaderboardArrs().size() <= 0) {
            ly_rank.setVisibility(View.GONE);
        } else {
            ly_rank.setVisibility(View.VISIBLE);
            // At most six ranking avatars are added, each 40dp square with a 4dp end margin,
            // followed by a "more" arrow. Rebinding replaces the earlier views.
            view_ranking_list.removeAllViews();
            int index = 0;
            // One LayoutParams instance is shared by every avatar, since all use the same size and
            // margin.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    DensityUtils.dp2px(this, 40f),
                    DensityUtils.dp2px(this, 40f));
            imageParams.setMarginEnd(DensityUtils.dp2px(this, 4f));
            for (LeaderboardArr user : broadcaster.getLeaderboardArrs()) {
                // index is incremented before the check, so entries 1 to 6 are added. With ten
                // entries the seventh pass breaks, giving six avatars plus the arrow.
                index++;
                if (index > 6 || isPlayEnded) {
                    break;
                }
                ImageView avatarImage = new ImageView(this);
                avatarImage.setLayoutParams(imageParams);
                GlideUtils.loadPlaceholderImage(user.getPortrait(), avatarImage);
                view_ranking_list.addView(avatarImage);
            }
            // The arrow is appended even when the loop stopped early because playback had ended.
            ImageView moreBtn = new ImageView(this);
            moreBtn.setImageResource(R.drawable.arrow_button_32px);
            view_ranking_list.addView(moreBtn);
        }
    }

    /**
     * 点进用户详情
     *
     */
    private void openMemberInfo(Broadcaster broadcaster) {
        Intent infoIntent = new Intent(this, MemberInfoActivity.class);
        infoIntent.putExtra("intend_data", broadcaster.getUid());

        Bundle bundle = new Bundle();
        bundle.putSerializable("Object_data", broadcaster);
        infoIntent.putExtras(bundle);

        startActivity(infoIntent);
    }

    /**
     * 本地调用服务器获取用户数据
     * */
    HttpCallback detailCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> headers) {
            DialogUtils.dismissLoading();
        }

        @Override
        public void onSuccess(String content) {
            LogUtils.logError("response", content);
            DialogUtils.dismissLoading();
            BroadcasterInfoResult result = JsonUtils.fromJson(content, BroadcasterInfoResult.class);
            if (result != null && result.getResult() == 0) {
                if (result.getData() != null) {
                    LogUtils.logError("获得用户信息",result.getData().toString());
                    broadcaster = result.getData();
                    //1.初始化本地用户
                    SimpleBroadcaster simpleBroadcaster = new SimpleBroadcaster(broadcaster);
                    simpleBroadcaster.setUid(broadcaster.getUid());
                    simpleBroadcaster.setNickname(broadcaster.getNickname());
                    simpleBroadcaster.setPortrait(broadcaster.getPortrait());
                    SimpleBroadcasterDao.getInstance().save(simpleBroadcaster);
                    handler.obtainMessage(10002).sendToTarget();
                    try {
                        // Exceptions from the like update are printed and skipped, so the video
                        // selection below still runs.
                        updateLikeState(broadcaster.getFollowState());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //3.视频集合
                    if (broadcaster.getVideos() != null && broadcaster.getVideos().size() > 0) {
                        for (MediaEntity media : broadcaster.getVideos()) {//获取封面和选中视频
                            if (media.isSelected()) {
                                thumbnailUrl = media.getCover();
                                handler.obtainMessage(101, media.getUrl()).sendToTarget();
                                return;
                            }
                        }
                        thumbnailUrl = broadcaster.getVideos().get(0).getCover();
                        handler.obtainMessage(101, broadcaster.getVideos().get(0).getUrl()).sendToTarget();
                    }
                }
            }
        }
    };

    /**
     * Time in milliseconds of the last like attempt, accepted or refused. sendLike uses it as a
     * 5000 ms throttle.
     */
    private long lastLikeTime = 0;


    // 创建一个不处理任何消息的Handler
    {
        new Handler() {
            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
            }
        };
    }

    /**
     * Codes 30302 and 30305 carry a profile response and a timeout, and detailCallback posts 10002
     * and 101. 10002 rebinds only when a Broadcaster exists and the screen is visible. 101 plays
     * the String in msg.obj only while visible.
     */
    @Override
    public void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 30302:
                onBroadcasterInfoLoaded((String) msg.obj);
                break;
            case 30305:
                DialogUtils.dismissLoading();
                showMessage(getString(R.string.connect_timeout));
                break;
            case 10002:
                if (broadcaster == null || !isVisibleToUser) {
                    return;
                }
                bindBroadcaster(broadcaster);
                break;
            case 101:
                if (!isVisibleToUser) {
                    return;
                }
                playVideo((String) msg.obj);
                break;
                default:
        }
    }

    /**
     * 点赞初始化界面
     * */
    private void updateLikeState(int followState) {
        // Follow states other than 0 and 1 leave the icon unchanged, but the count is always
        // refreshed from broadcaster.
        if (followState == 0) {
            img_like.setImageResource(R.drawable.love_32px);
        } else if (followState == 1) {
            img_like.setImageResource(R.drawable.love_red_32px);
        }
        txt_like.setText(String.valueOf(broadcaster.getLikeCount()));
    }

    /**
     * 点赞功能
     * */
    private void sendLike(int followState) {
        // An attempt goes through only when more than 5000 ms have passed since the last one, and
        // a refused attempt also resets the timer. Example: a like at 0 ms, then taps at 3000 ms
        // and 6000 ms are both refused, so the next accepted tap must come after 11000 ms.
        if (new Date().getTime() - lastLikeTime > 5000) {
            // The follow state and count change locally before the request, and the empty callback
            // ignores the server's reply. The screen therefore shows the new state right away.
            this.broadcaster.setFollowState(followState);
            if (followState == 0) { //0->-1, 1->+1
                this.broadcaster.setLikeCount(this.broadcaster.getLikeCount() - 1);
            } else {//点赞
                this.broadcaster.setLikeCount(this.broadcaster.getLikeCount() + 1);
                notifyFollowed();
            }
            //跟新界面
            updateLikeState(followState);
            lastLikeTime = new Date().getTime();
            LogUtils.logError("postLike", "time:" + lastLikeTime);
            ApiClient.getInstance().postLike(this.broadcaster.getUid(), followState, new HttpCallback() {
            });
        } else {
            lastLikeTime = new Date().getTime();
            showToast(getString(R.string.intimate_too_fast_info));
        }
    }

    /**
     * 发送关注提示消息并通知主界面
     */
    private void notifyFollowed() {
        // Sends a follow tip to the broadcaster and broadcasts the main_activity_receive action to
        // any receiver registered for it.
        MessageController.sendTipsMessage(broadcaster.getUid(), getString(R.string.send_follow_tips));
        Intent intent = new Intent();
        intent.setAction("main_activity_receive");
        sendBroadcast(intent);
    }

    /**
     * Checks run in this order: missing Broadcaster, calling oneself, then state 2 as busy. Only
     * when all three pass does startCallChat check price and balance.
     */
    private void checkAndStartCall() {
        if (broadcaster == null) {
            showMessage(getResources().getString(R.string.general_error));
            return;
        }
        if (PrefsStore.getInstance().getUserId().equals(broadcaster.getUid())) {
            showMessage(getResources().getString(R.string.info_is_myself));
            return;
        }

        if (broadcaster.getState() == 2) {
            showMessage(getResources().getString(R.string.user_busy));
            return;
        }
        startCallChat();
    }

    /**
     * 2.启动视频
     */
    private void startCallChat() {

        // 检查择友标准
        int threshold = 0;
        // threshold stays 0 unless the broadcaster's auth is 2, where it becomes the per-minute
        // charge and must be positive. Example: a charge of 30 with a deposit of 20 opens the
        // low-balance dialog. For any other auth, the dialog appears only when the deposit is
        // below 0.
        if (broadcaster.getAuth() == 2) {
            threshold = broadcaster.getChargeValues();
            if (threshold <= 0) {
                showMessage(getString(R.string.general_error));
                return;
            }
        }

        // 检查余额
        if (MyApplication.getBroadcaster().getDeposit() < threshold) {
            // The confirm listener opens AccountActivity with the extra "0", and the other
            // listener is empty.
            DialogUtils.showResourceConfirmDialog(this,
                    R.string.recharge_low_balance, R.string.one_minute_reminder,
                    (dialog, which) -> startActivityWithExtra(AccountActivity.class, "0"),
                    (dialog, which) -> {
                    });

        } else {
            Intent intent = new Intent(VideoViewPlayActivity.this, CallingChatActivity.class);
            // The call screen receives the uid as remote_user and the whole Broadcaster as
            // Object_data.
            intent.putExtra("remote_user", broadcaster.getUid());
            intent.putExtra("Object_data", broadcaster);
            intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
            intent.putExtra("xdL_encr_key_", "");
            startActivity(intent);
        }
    }
}
