/*
 * Shows another user's profile: it takes the user id from the launching intent, then either uses a
 * Broadcaster passed in that intent or fetches one, fetches the user's media, and fills the
 * header, photo banner, two fragment pages and leaderboard. Loading runs as a chain of handler
 * messages: a successful profile fetch posts 30302, which starts the media fetch; its success
 * splits photos from videos on the broadcaster field and posts 10002, which fills the views. The
 * broadcaster field is the shared state, and the follow, chat, report and call handlers check it
 * before acting. A cursor line under the two titles follows the pager's scrolling.
 */
package com.lemon.coolchat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.activity.video.CallingChatActivity;
import com.lemon.coolchat.adapter.banner.BannerAdapter;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.dialog.ActionSheetDialog;
import com.lemon.coolchat.entity.BannersEntity;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.LeaderboardArr;
import com.lemon.coolchat.entity.MediaEntity;
import com.lemon.coolchat.entity.SimpleBroadcaster;
import com.lemon.coolchat.fragments.MemberChildInfoFragm;
import com.lemon.coolchat.fragments.MemberVideoFragment;
import com.lemon.coolchat.model.LocationManager;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.result.MediaResult;
import com.lemon.coolchat.utils.ApplicationHelper;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.DensityUtils;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.MessageController;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.utils.ZodiacUtils;
import com.niuniu.web.callback.HttpCallback;
import com.photoview.ImagePagerActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MemberInfoActivity extends BaseActivity {

	// 头部布局和菜单
	@BindView(R.id.topbar_layout)
	LinearLayout topbarLayout;
	@BindView(R.id.top_right_img)
	ImageView topRightImg;
	@BindView(R.id.top_bar_back_img)
	ImageView topBarBackImg;

	// cursorline
	@BindView(R.id.cursor_line)
	View cursorLine;

	// 标题栏
	@BindView(R.id.titles)
	LinearLayout titleLayout;
	@BindViews({ R.id.text1, R.id.text2 })
	TextView titles[];
	@BindView(R.id.text1)
	TextView text1;
	@BindView(R.id.text2)
	TextView text2;

	@BindView(R.id.tab_child_layout)
	RelativeLayout tabChildLayout;

	/**
	 * Created in initListeners before setupPager, because the pager adapter returns this instance
	 * for page 0 and the delayed fill hands it the broadcaster.
	 */
	private MemberChildInfoFragm childInfoFragment;
	private MemberVideoFragment mediaFragment;
	// 视频聊天
	@BindView(R.id.video_chat_layout)
	LinearLayout mVideoChatLayout;

	/**
	 * Set after the first pre-draw has sized the cursor line, so the pre-draw listener does that
	 * setup only once.
	 */
	private boolean layoutDone;
	/**
	 * Width in pixels of the cursor line: half the title row's width minus 2 dp, computed in the
	 * pre-draw listener.
	 */
	private float cursorOffset;
	/**
	 * The banner is square; both the width and the height are set from the screen width in
	 * initData.
	 */
	private int bannerWidth;
	private int bannerHeight;
	// 底部菜单
	@BindView(R.id.bottom_layout)
	LinearLayout bottomLayout;

	// 消息发送聊天
	@BindView(R.id.messageLayout)
	LinearLayout messageLayout;

	// 关注数
	@BindView(R.id.txt_follows)
	TextView txt_follows;
	// 添加关注
	@BindView(R.id.img_follow)
	ImageView img_follow;

	// 布局
	@BindView(R.id.txt_nickname)
	TextView txt_nickname;
	@BindView(R.id.img_user)
	ImageView img_user;

	@BindView(R.id.mFavourBtn)
	TextView mFavourBtn;

	@BindView(R.id.txt_meme)
	TextView memeTv;
	@BindView(R.id.txt_sex)
	TextView sexTv;

	@BindView(R.id.txt_xingzuo)
	TextView xingzuoTv;
	@BindView(R.id.txt_price)
	TextView priceDescTv;

	// 举报对话框
	private AlertDialog actionDialog;

	private Broadcaster broadcaster;
	// banner adapter
	private BannerAdapter bannerAdapter;
	private List<BannersEntity> bannerList = new ArrayList<>();

	/**
	 * Returned by the fragment adapter's getCount; position 0 is the info fragment and position 1
	 * is the media fragment.
	 */
	private int pageCount = 2;
	/**
	 * Index into titles of the highlighted title. onPageSelected greys this title before replacing
	 * the index, so the value has to stay 0 or 1.
	 */
	public int currentPage = 0;
	private String userId;

	// 排行榜
	@BindView(R.id.view_ranking_list)
	LinearLayout view_ranking_list;

	/**
	 * Read from the invite_show extra; a value of -1 makes showInviteDialog show the invite
	 * confirmation.
	 */
	private int inviteShow = 0;

	@BindView(R.id.indicators)
	LinearLayout indicators;
	@BindView(R.id.photoViewPager)
	ViewPager photoViewPager;// 相册

	@BindView(R.id.fragmentViewPager)
	ViewPager fragmentviewPager;

	/**
	 * Time in milliseconds of the last follow click, whether it was accepted or refused;
	 * toggleFollow checks it against a 5000 ms window.
	 */
	private long lastLikeTime = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_member_info2;
	}

	@Override
	protected void preInit() {
		// FLAG_SECURE makes the system treat the window as secure, so its content is kept out of
		// screenshots and off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	@OnClick({ R.id.id_topbar_back, R.id.id_topbar_right, R.id.id_favour_btn, R.id.id_btn_back, R.id.id_view_ranking_list,
			R.id.id_text1, R.id.text2, R.id.id_msg_layout, R.id.id_drawing_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_topbar_back:// 返回键
			finish();
			break;
		case R.id.id_topbar_right:// 举报或者跳到主界面
			// On the user's own profile this sends the main_activity_intent broadcast instead of
			// offering report and block options.
			if (broadcaster != null && userId.equals(PrefsStore.getInstance().getUserId())) { // 自己
				Intent i = new Intent();
				i.setAction("main_activity_intent");
				sendBroadcast(i);
			} else {
				showUserMenu();
			}
			break;
		case R.id.id_favour_btn:
		case R.id.id_btn_back:// 喜欢
			if (broadcaster != null) {
				if (PrefsStore.getInstance().getUserId().equals(userId)) {
					showMessage(getResources().getString(R.string.not_even_yourself));
				} else {
					// A follow state of 0 means not followed, so the click follows (1); any other
					// state unfollows (0).
					if (broadcaster.getFollowState() == 0) {
						toggleFollow(1);
					} else {
						toggleFollow(0);
					}
				}
			}
			break;
		case R.id.id_msg_layout:// 私聊消息
			if (broadcaster != null) {
				Intent intent = new Intent(MemberInfoActivity.this, ChatActivity.class);
				intent.putExtra("intend_data", userId);
				intent.putExtra("nickname", broadcaster.getNickname());
				startActivity(intent);
			}
			break;
		case R.id.id_text1:// 资料
			if (fragmentviewPager != null) {
				// The pager moves only when the other page is showing; onPageSelected then updates
				// currentPage and the title colours.
				if (currentPage != 0) {
					fragmentviewPager.setCurrentItem(0);
				}
			}
			break;

		case R.id.text2:// 介绍
			if (fragmentviewPager != null) {
				if (currentPage != 1) {
					fragmentviewPager.setCurrentItem(1);
				}
			}
			break;

		case R.id.id_view_ranking_list:
			Intent intent = new Intent(this, RankActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("broadcaster", broadcaster);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.id_drawing_layout:
			checkAndStartCall();
			break;
		default:
			break;

		}
	}

	/**
	 * 显示举报选项对话框
	 */
	public void showReportDialog() {
		String[] items = this.getResources().getStringArray(R.array.report_user);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (broadcaster != null) {

			String nick = broadcaster.getNickname();
			builder.setTitle(getResources().getString(R.string.i_wan_to_complaint) + nick);
			// The tapped item's index is sent as the report reason, so the order of the
			// report_user array decides what the server receives. The toast is shown before the
			// request is sent.
			builder.setItems(items, (dialog, which) -> {
				showMessage(getResources().getString(R.string.awhile_reply));
				actionDialog.dismiss();
				ApiClient.getInstance().reportUser(userId, which, new ReportCallback(this));

			});
			// Kept in a field so the item listener can dismiss the dialog.
			actionDialog = builder.create();
			actionDialog.show();
		}

	}

	/**
	 * setup actionsheet
	 *
	 */
	public void showUserMenu() {
		ActionSheetDialog actionsheetdiolog = new ActionSheetDialog(this);
		actionsheetdiolog.builder();
		actionsheetdiolog.setCancelable(false);
		actionsheetdiolog.setCanceledOnTouchOutside(true);
		actionsheetdiolog.addSheetItem(getResources().getString(R.string.i_wan_to_complaint), ActionSheetDialog.SheetItemColor.Blue,
				(int position) -> {
					showReportDialog();
				});
		actionsheetdiolog.addSheetItem(getResources().getString(R.string.abort_pull_black), ActionSheetDialog.SheetItemColor.Blue,
				(int position) -> {
					// Blocking needs only userId, so this item works even before the profile has
					// loaded.
					ApiClient.getInstance().blockUser(userId, new BlockUserCallback(this));// 拉黑用户
				});
		actionsheetdiolog.setItemTextColor(Color.BLUE);
		actionsheetdiolog.show();
	}

	/**
	 * 关注/取消关注
	 * 
	 * 
	 * @param liked
	 */

	private void toggleFollow(final int liked) {
		// A follow click is accepted only more than 5000 ms after the previous one, and a refused
		// click also restarts the window. For example, with clicks at 7000 and 10000 ms the second
		// is refused, and the next click must come after 15000 ms.
		long currentTime = new Date().getTime();
		if(currentTime - lastLikeTime > 5000){
            // Local state and the like count change before the request is sent. The callback is
            // empty, so the server's answer never changes what is shown.
            broadcaster.setFollowState(liked);
			if (liked == 0) {
				broadcaster.setLikeCount(broadcaster.getLikeCount() - 1);
			} else {
				broadcaster.setLikeCount(broadcaster.getLikeCount() + 1);
				// Only following, not unfollowing, sends the tip message and the
				// main_activity_receive broadcast.
				notifyMainReceiver();
			}
			updateFollowView(liked);
			lastLikeTime = new Date().getTime();
			LogUtils.logError("postLike", "time:" + lastLikeTime);

			ApiClient.getInstance().postLike(userId, liked, new HttpCallback() {
			});
		}else {
			lastLikeTime = new Date().getTime();
			showToast(getString(R.string.just_follow));
		}

	}

	/**
	 * get broadcaster info
	 *
	 * @param userId
	 */
	public void loadBroadcaster(String userId) {
		// On success the parsed profile goes through handleBroadcasterResult; on failure a 104
		// message carrying the server_busy text is posted to the handler.
		ApiClient.getInstance().getBroadcasterInfo(userId, new HttpCallback() {
			@Override
			public void onFailure(Map<String, ?> errorResponse) {
				MemberInfoActivity.this.handler
						.obtainMessage(104, getString(R.string.server_busy))
						.sendToTarget();
			}

			@Override
			public void onSuccess(String content) {
				handleBroadcasterResult(content);
			}
		});
	}




	 private void showLeaderboard(){
		// Does nothing when the list is null or empty, so the row stays as the layout left it.
		if(broadcaster.getLeaderboardArrs() != null && broadcaster.getLeaderboardArrs().size() > 0){
			view_ranking_list.setVisibility(View.VISIBLE);

			int imgWidth = DensityUtils.dp2px(this, 40);
			int imgHeight = DensityUtils.dp2px(this, 40);
			int marginRight = DensityUtils.dp2px(this, 4);
			// A single 40x40 dp LayoutParams with a 4 dp end margin is shared by every portrait.
			LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(imgWidth, imgHeight);
			imgParam.setMarginEnd(marginRight);
			int colNum = 0;
			// Cleared first so that a second call does not add a second set of portraits.
			view_ranking_list.removeAllViews();
			for(LeaderboardArr entry:broadcaster.getLeaderboardArrs()){
				// colNum counts every entry, but only the first six get a portrait. For example,
				// ten entries give six images followed by the arrow.
				colNum ++;
				if(colNum <= 6){
					ImageView img = new ImageView(this);
					img.setLayoutParams(imgParam);
					GlideUtils.loadPlaceholderImage(entry.getPortrait(),img);
					view_ranking_list.addView(img);
				}
			}

			ImageView rightImg = new ImageView(this);
			rightImg.setImageResource(R.mipmap.member_arrow_right);

			view_ranking_list.addView(rightImg);
		}
	}

	protected void handleBroadcasterResult(String response) {
		BroadcasterInfoResult result = JsonUtils.fromJson(response,BroadcasterInfoResult.class);
		// Only result code 0 counts as success. Any other code, or JSON that does not parse,
		// leaves broadcaster unchanged and ends the load chain.
		if (result != null && result.getResult() == 0) {
			broadcaster = result.getData();
			SimpleBroadcaster s = new SimpleBroadcaster(broadcaster);
			// A SimpleBroadcaster copy is saved through the DAO before message 30302 starts the
			// media fetch.
			SimpleBroadcasterDao.getInstance().save(s);
			handler.obtainMessage(30302).sendToTarget();
		}
	}

	@Override
	protected void initListeners() {

		String[] titleAry = { getResources().getString(R.string.bai_ta_zi_liao), getResources().getString(R.string.bai_ta_jie_shao) };
		titles[0].setText(titleAry[0]);
		titles[1].setText(titleAry[1]);
		fragmentviewPager.setOffscreenPageLimit(0);
		titles[currentPage] = titles[currentPage];
		setupCursorLine();
		// Both fragments must exist before setupPager runs, because the adapter returns these
		// instances.
		childInfoFragment = new MemberChildInfoFragm();
		mediaFragment = MemberVideoFragment.newInstance(this);
		setupPager();
		MyApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		// userId comes from the intend_data extra. Every request and every own-profile check uses
		// it.
		userId = intent.getStringExtra("intend_data");
		// A Broadcaster passed as Object_data skips the profile request and goes straight to the
		// media fetch.
		if (intent.getSerializableExtra("Object_data") != null) {
			broadcaster = (Broadcaster) intent.getSerializableExtra("Object_data");
			loadMediaList();
		} else {
			loadBroadcaster(userId);
		}
	}

	@Override
	protected void initData() {
		setupTransparentStatusBar();
		topBarBackImg.setImageResource(R.mipmap.back_black_img);
		// On API 23 and above, the top bar gets a top margin equal to the system status bar
		// height, so it sits below the transparent status bar. If that dimension is not found (id
		// 0), the layout is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				int result = getResources().getDimensionPixelSize(resourceId);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(topbarLayout.getLayoutParams());
				param.setMargins(0, result, 0, 0);
				topbarLayout.setLayoutParams(param);
			}
		}

		Intent intent = getIntent();
		inviteShow = intent.getIntExtra("invite_show", 0);
		intent.getBooleanExtra("push_tag", false);

		LocationManager.getInstance().readProvinceData();
		bannerWidth = ApplicationHelper.getInstance().screenWidth;
		// For example, a screen 1080 px wide gives banners of 1080x1080 px.
		bannerHeight = bannerWidth;
		topRightImg.setImageResource(R.mipmap.member_info_menu_2);
		showInviteDialog();

	}

	/**
	 * 显示邀请对话框
	 */
	private void showInviteDialog() {
		if (inviteShow == -1) {
			DialogUtils.showResourceDialog(this, true, R.string.confiom_invite, R.string.alert_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichone) {
						}
					}, null);
		}

	}

	/**
	 * 设为关注或者已关注
	 *
	 * @param
	 */
	private void updateFollowView(int liked) {
		// Only 0 and 1 change the icons. Any other value leaves the icons as they are but still
		// refreshes both counters from likeCount.
		if (liked == 0) {
			Drawable tempDrawable = getResources().getDrawable(R.mipmap.app_favour_btn_normal);
			// setCompoundDrawables draws the drawable using its bounds, so the bounds are set to
			// its minimum size first.
			tempDrawable.setBounds(0, 0, tempDrawable.getMinimumWidth(), tempDrawable.getMinimumHeight());
			mFavourBtn.setCompoundDrawables(tempDrawable, null, null, null);
			img_follow.setImageResource(R.mipmap.member_favour_img);
		}else if(liked == 1){
			Drawable tempDrawable = getResources().getDrawable(R.mipmap.app_favour_btn_selected);
			tempDrawable.setBounds(0, 0, tempDrawable.getMinimumWidth(), tempDrawable.getMinimumHeight());
			mFavourBtn.setCompoundDrawables(tempDrawable, null, null, null);
			img_follow.setImageResource(R.mipmap.follow_selected_img);
		}
		mFavourBtn.setText(String.valueOf(broadcaster.getLikeCount()));
		txt_follows.setText(String.valueOf(broadcaster.getLikeCount()));
	}

	private void checkAndStartCall() {
		// The checks run in order: no profile, own profile, then state 2 (shown as busy).
		// startCall is reached only when all of them pass.
		if (broadcaster == null) {
			showMessage(getResources().getString(R.string.general_error));
		} else if (PrefsStore.getInstance().getUserId().equals(userId)) {
			showMessage(getResources().getString(R.string.connect_self));
		} else if(broadcaster.getState() == 2){
			showMessage(getResources().getString(R.string.busy_tips));
		} else {
			startCall();
		}
	}
	private void setupBanners(){
		indicators.setGravity(Gravity.CENTER);

		// The adapter is created and attached once, and later calls only replace its data. The
		// click listener is set again on every call.
		if (bannerAdapter == null) {
			bannerAdapter = new BannerAdapter(MemberInfoActivity.this, photoViewPager, indicators, bannerWidth, bannerHeight);
			photoViewPager.setAdapter(bannerAdapter);
			photoViewPager.addOnPageChangeListener(bannerAdapter);
			bannerAdapter.setData(bannerList);
		}else{
			bannerAdapter.setData(bannerList);
		}

		bannerAdapter.setOnBannerClickListener(new BannerAdapter.BannerClickListener() {

			@Override
			public void onBannerClick(View view, int position) {
				// Covers are copied in banner order, so the clicked position picks the same image
				// in ImagePagerActivity.
				String[] urls = new String[bannerList.size()];
				for(int i=0;i<bannerList.size();i++){
					urls[i] = bannerList.get(i).getCover();
				}
				Intent intent = new Intent(MemberInfoActivity.this,ImagePagerActivity.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index",position);
				startActivity(intent);
			}
		});

	}

	private void setupPager(){

		fragmentviewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				switch (position) {
					case 0:
						return childInfoFragment;
					case 1:
						// The media fragment is recreated here if it is missing, so page 1 never
						// returns null; positions outside 0 and 1 return null.
						if (mediaFragment == null) {
							mediaFragment = MemberVideoFragment.newInstance(MemberInfoActivity.this);
						}
						return mediaFragment;
					default:
						return null;
				}
			}

			@Override
			public int getCount() {
				return pageCount;
			}
		});
	}
	/**
	 * 初始化底部滑钢
	 */
	private void setupCursorLine() {
		titleLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// The listener stays registered but does its work only on the first pre-draw, when
				// titleLayout has a measured width.
				if (!layoutDone) {
					int width = DensityUtils.dp2px(MemberInfoActivity.this, 2);
					// This uses integer division. For example, a title row 1080 px wide with 2 dp
					// equal to 6 px gives a cursor 534 px wide and 6 px high.
					cursorOffset = titleLayout.getWidth() / 2 - width;
					LinearLayout.LayoutParams cursorlineParams = new LinearLayout.LayoutParams((int) cursorOffset,
							width);
					cursorLine.setLayoutParams(cursorlineParams);
					@SuppressWarnings("deprecation")
					int color = MemberInfoActivity.this.getResources().getColor(R.color.main_color_text);
					titles[currentPage].setTextColor(color);
					// The page listener is attached only after cursorOffset is known, because
					// scrolling moves the cursor line.
					setupPageListener();
					layoutDone = true;
				}
				// Returning true lets the current frame draw.
				return true;
			}
		});

	}
	/**
	 * 监听滑动页面的时候标题栏的变化
	 */
	private void setupPageListener() {
		fragmentviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {
				// The offset is the title row's width times half the scroll position. For example,
				// with a width of 1080, position 0 at offset 0.5 gives 270 px, and position 1
				// gives 540 px, the start of the second title.
				float offset = titleLayout.getWidth() * ((positon + positionOffset) / 2);
				// When the stored language value is 2, the cursor moves the other way, by the
				// negative offset.
				if (PrefsStore.getInstance().getIntOrZero("language") == 2) {
					com.nineoldandroids.view.ViewHelper.setTranslationX(cursorLine, -offset);
				} else {
					com.nineoldandroids.view.ViewHelper.setTranslationX(cursorLine, offset);
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onPageSelected(int pos) {
				int grayColor = getResources().getColor(R.color.gray6);
				// The previous title is greyed before currentPage is replaced, and then the new
				// title is highlighted.
				titles[currentPage].setTextColor(grayColor);
				currentPage = pos;
				int lightColor = getResources().getColor(R.color.main_color_text);
				titles[(pos)].setTextColor(lightColor);


			}
		});
	}

	private void fillBroadcasterInfo() {

		if (broadcaster != null) {
			txt_nickname.setText(broadcaster.getNickname());
			memeTv.setText(userId);
			try {
				// The birthday string is parsed as a long, and CommonUtils.yearsSince of it is
				// shown in sexTv. A null or non-numeric birthday throws NumberFormatException,
				// which is caught and leaves the text unset.
				sexTv.setText(String.valueOf(CommonUtils.yearsSince(Long.valueOf(broadcaster.getBirthday()).longValue())));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			GlideUtils.loadPlaceholderImage(broadcaster.getPortrait(),img_user);
			// The zodiac needs a non-empty birthday. One is added to the result of
			// CommonUtils.getMonth before ZodiacUtils.getZodiac matches the month and day against
			// the zodiac_signs array.
			if (!TextUtils.isEmpty(broadcaster.getBirthday())) {
				try {
					int month = CommonUtils.getMonth(Long.valueOf(broadcaster.getBirthday()).longValue()) + 1;
					int day = CommonUtils.getDayOfMonth(Long.valueOf(broadcaster.getBirthday()).longValue());
					String zodiac = ZodiacUtils.getZodiac(month, day,
							getResources().getStringArray(R.array.zodiac_signs));
					xingzuoTv.setText(zodiac);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// update follow state
			try {
				updateFollowView(broadcaster.getFollowState());
			} catch (Exception e) {
				e.printStackTrace();
			}

			int priceFrom = broadcaster.getChargeValues();
			// A charge of zero or less hides the price text but keeps its space (INVISIBLE).
			if (priceFrom <= 0) {
				priceDescTv.setVisibility(View.INVISIBLE);
			} else {
				priceDescTv.setText(getString(R.string.call_desc, priceFrom));
			}
			try {
				bannerList.clear();
				List<MediaEntity> photoList = new ArrayList<MediaEntity>();
				// With a null or empty photo list, the portrait becomes the only banner. For
				// example, a null list gives one banner whose cover is the portrait URL.
				if(broadcaster.getPhotos() != null){
					photoList = broadcaster.getPhotos();
				}
				if(photoList != null && photoList.size() == 0){
					MediaEntity entity = new MediaEntity();
					entity.setUrl(broadcaster.getPortrait());
					List<MediaEntity> singlePhotoList = new ArrayList<MediaEntity>();
					singlePhotoList.add(entity);
					photoList.addAll(singlePhotoList);
				}
				for(MediaEntity entity:photoList){
					BannersEntity e = new BannersEntity();
					e.setCover(entity.getUrl());
					bannerList.add(e);
				}
				setupBanners();
			}catch (Exception e){
				e.printStackTrace();
			}

			if (MyApplication.getBroadcaster().getAuth() == 2 && broadcaster.getAuth() == 2) {
				// 主播和主播的时候，隐藏底部的打招呼的布局
				bottomLayout.setVisibility(View.GONE);
			}
			// Deferred by 500 ms and skipped if the activity is finishing or destroyed. It then
			// gives both fragments the broadcaster, switches to the media page when there are
			// videos, and builds the leaderboard.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
                    if(!isFinishing() && !isDestroyed()){
                        mediaFragment.setBroadcaster(broadcaster);
                        childInfoFragment.setBroadcaster(broadcaster);
                        if(broadcaster.getVideos() != null && broadcaster.getVideos().size() > 0){
                            fragmentviewPager.setCurrentItem(1);
                        }
                        showLeaderboard();
                    }

				}
			}, 500L);

		}
	}

	private void startCall() { // 发起视频通话
		int chargeValues = 0;  // 小费
		// Only a user with auth 2 is charged, and that user's charge must be positive. For anyone
		// else the charge stays 0, so the deposit check passes for any deposit of 0 or more.
		if (broadcaster.getAuth() == 2) {
			chargeValues = broadcaster.getChargeValues();
            if (chargeValues<=0) {
                showMessage(getString(R.string.general_error));
                return;
            }
            }
		// Compares the current user's deposit with the charge. For example, a charge of 60 with a
		// deposit of 50 shows the confirm dialog, whose positive button opens AccountActivity with
		// the extra "0". Otherwise the call screen starts with the remote user id and the
		// broadcaster.
		if (MyApplication.getBroadcaster().getDeposit() < chargeValues) {
			// 余额不足以支付本次通话
			DialogUtils.showResourceConfirmDialog(this, R.string.data_rate_warnning01, R.string.one_minute_reminder,
					(d, w) -> startActivityWithExtra(AccountActivity.class, "0"), (d, w) -> {
					});
		} else {
			Intent i = new Intent(this,CallingChatActivity.class);
			i.putExtra("remote_user",userId);
			i.putExtra("Object_data", broadcaster);// 其他信息

			i.putExtra("tOK_edsx_Mode","AES-128-XTS");
			i.putExtra("xdL_encr_key_","");
			startActivity(i);
		}

	}

	private void loadMediaList() {
		// Requests all media of userId; the result arrives in mediaCallback.
		ApiClient.getInstance().getMediaList("all",userId,true,mediaCallback);
	}

	/**
	 * A field initialised with the activity, so it already exists when initListeners or message
	 * 30302 starts a fetch.
	 */
	HttpCallback mediaCallback = new HttpCallback() {
		@Override
		public void onFailure(Map<String, ?> map) {
			DialogUtils.dismissLoading();
		}

		@Override
		public void onSuccess(String response) {
			LogUtils.logError("response", response);
			DialogUtils.dismissLoading();
			MediaResult result = JsonUtils.fromJson(response,MediaResult.class);
			if (result != null) {
				List<MediaEntity> videoList = new ArrayList<>();
				List<MediaEntity> photoList = new ArrayList<>();
				// Any entry whose type is not "photo" counts as a video. Both lists replace those
				// on broadcaster even when empty, and then message 10002 fills the views.
				if(result.getData() != null && result.getData().size() > 0){
					for(MediaEntity entity:result.getData()){
						if(entity.getType().equals("photo")){
							photoList.add(entity);
						}else {
							videoList.add(entity);
						}
					}
				}
				broadcaster.setVideos(videoList);
				broadcaster.setPhotos(photoList);
				handler.sendEmptyMessage(10002);
			}
		}
	};

	@Override
	public void onHandlerMessage(Message msg) {

		switch (msg.what) {

		case 10002:
			// Filling is skipped if the activity is finishing or destroyed by the time the message
			// arrives.
			if (!isDestroyed() && !isFinishing()) {
				fillBroadcasterInfo();
			}

			break;
			case 30302:
				loadMediaList();

				break;
			case 30305:
				DialogUtils.dismissLoading();
				showMessage(getString(R.string.receive_broadcaster_video));

				break;
		default:
			break;
		}
	}

	@Override
	protected void releaseResources() {

	}

	private void notifyMainReceiver(){
		// Sends the liked_message_foradio text for userId through MessageController, then
		// broadcasts main_activity_receive.
		MessageController.sendTipsMessage(userId,getString(R.string.liked_message_foradio));
		Intent intent = new Intent();
		intent.setAction("main_activity_receive");
		sendBroadcast(intent);
	}
}
