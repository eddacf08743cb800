/*
 * Shows the signed-in user's own profile: a header with nickname, uid, portrait and badge, plus a
 * three-page ViewPager and tab strip over MediaUploadFragment, GalleryFragment and
 * SelfChildInfoFragment. initViews builds the child fragments, tabs and pager, and initData
 * registers the handler with MessageManager, offsets the top buttons below the status bar and
 * starts a forced fetchUserInfo. fetchUserInfo either reuses the broadcaster cached in
 * MyApplication or requests fresh info, whose reply comes back as message 101 or 104 and is saved
 * and displayed through showBroadcaster. showBroadcaster also pushes the broadcaster into the
 * child fragments, and the static lastPortraitUrl keeps the avatar from reloading while the
 * portrait URL is unchanged.
 */
package com.lemon.coolchat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.lemon.coolchat.activity.AvatarActivity;
import com.lemon.coolchat.activity.ChatActivity;
import com.lemon.coolchat.activity.SelfInfoActivity;
import com.lemon.coolchat.base.BaseFragment;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.dialog.ActionSheetDialog;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.utils.ApplicationHelper;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.view.RefreshDirection;
import com.lemon.coolchat.view.SwipyRefreshLayout;
import com.niuniu.web.callback.HttpCallback;

import com.lemon.coolchat.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SelfNewFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance; initData resets it so a new instance loads the
     * avatar once.
     */
    private static String lastPortraitUrl = "";
    @BindView(R.id.img_portrait)
    ImageView avatarImg;

    @BindView(R.id.member_tv)
    TextView memeTv;
    @BindView(R.id.member_id_tv)
    TextView memeIDTv;
    @BindView(R.id.vipCenter)
    ViewPager fragmentviewPager;
    @BindView(R.id.img_service)
    ImageView serviceImg;
    @BindView(R.id.btn_edit)
    ImageView editImg;
    @BindView(R.id.ll_showContent)
    LinearLayout viewpagerLayout;
    @BindView(R.id.tv_who)
    FrameLayout whoLayout;
    @BindView(R.id.imagebg)
    ImageView imagebg;
    @BindView(R.id.img_level)
    ImageView img_level;
    //手动刷新数据
    @BindView(R.id.swipy_refresh_layout)
    SwipyRefreshLayout swipyRefreshLayout;
    @BindView(R.id.ly_top_button)
    RelativeLayout ly_top_button;
    @BindView(R.id.img_package)
    ImageView img_package;

    @BindView(R.id.tableLayout)
    TabLayout tableLayout;

    List<BaseFragment> fragments = new ArrayList<>();

    private ImageView secondTabIcon;

    private ImageView firstTabIcon;

    private ImageView thirdTabIcon;

    /**
     * Returned by the pager adapter's getCount; it must equal the three fragments and three tabs
     * built in initViews.
     */
    private int pageCount = 3;

    /**
     * Starts at 2, the info page; initViews opens the pager there and creates the third tab with
     * its checked icon to match.
     */
    private int currentPage = 2;

    private SelfChildInfoFragment childInfoFragment;

    private MediaUploadFragment profileDetailFragment;

    private GalleryFragment profileMediaFragment;

    /**
     * Request code 7 pairs with AvatarActivity.start in onClick. On RESULT_OK a non-empty
     * intend_data path is shown at once, without waiting for the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 7) {
            String path = data.getStringExtra("intend_data");
            if (!TextUtils.isEmpty(path))
                GlideUtils.loadPlaceholderImage(path, avatarImg);
        }
    }

    @OnClick({R.id.img_portrait, R.id.btn_edit, R.id.img_service})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With no stored broadcaster nothing happens. Otherwise the app name and version, uid
            // and nickname are gathered into one text that the WhatsApp and email entries both
            // send.
            case R.id.img_service:
                if (MyApplication.getBroadcaster() == null)
                    break;
                final StringBuffer sbAppinfo = new StringBuffer();
                sbAppinfo.append(getString(R.string.app_name)).append(":").append(ApplicationHelper.getInstance().getVersionName()).append("\n")
                        .append("ID:").append(MyApplication.getBroadcaster().getUid()).append("\n")
                        .append("Name:").append(MyApplication.getBroadcaster().getNickname())
                        .append("\n--------------------------\n");
                ActionSheetDialog dialog = new ActionSheetDialog(getContext());
                dialog.builder();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(true);
                dialog.addSheetItem("Whatsapp:" + MyApplication.supportPhone, ActionSheetDialog.SheetItemColor.Blue, R.mipmap.wtapp, which -> {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The support number and the prepared info text go into the wa.me link as the
                    // prefilled message.
                    Uri content_url = Uri.parse(String.format("https://wa.me/%s?text=%s", MyApplication.supportPhone, sbAppinfo.toString()));
                    intent.setData(content_url);
                    startActivity(intent);
                });
                dialog.addSheetItem("Email:" + MyApplication.supportEmail, ActionSheetDialog.SheetItemColor.Blue, R.mipmap.email, which -> {
                    String subject = MyApplication.getBroadcaster().getNickname();
                    // The nickname becomes the mail subject and the same info text the body; the
                    // chooser lets the user pick a mail app.
                    String selectUriMail = String.format("mailto:%s?subject=%s&body=%s", MyApplication.supportEmail, subject, sbAppinfo);
                    Intent intentMail = new Intent(Intent.ACTION_SENDTO);
                    intentMail.setData(Uri.parse(selectUriMail));
                    startActivity(Intent.createChooser(intentMail, "Send email tips"));

                });
                // Opens ChatActivity with "10000" passed as its data.
                dialog.addSheetItem("Assistant 10000", ActionSheetDialog.SheetItemColor.Blue, R.mipmap.broadcaster, which
                        -> openActivityWithData(ChatActivity.class, "10000"));
                dialog.show();
                break;
            case R.id.btn_edit:
                openActivity(SelfInfoActivity.class);
                break;

            case R.id.img_portrait:
                // Nothing opens without a stored portrait; the result comes back to
                // onActivityResult under request code 7.
                if (MyApplication.getBroadcaster() != null && MyApplication.getBroadcaster().getPortrait() != null)
                    AvatarActivity.start(this, MyApplication.getBroadcaster().getPortrait(), 7);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume runs a non-forced fetch, which only contacts the server when the cache is
        // missing or stale.
        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recent_self;
    }

    /**
     * Each create*TabView inflates custom_tab and keeps its icon view for updateTabIcons, so all
     * three must run before any page change calls updateTabIcons.
     */
    private View createSecondTabView(int icon) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
        secondTabIcon = view.findViewById(R.id.tab_icon);
        secondTabIcon.setImageResource(icon);
        return view;
    }

    private View createFirstTabView(int icon) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
        firstTabIcon = view.findViewById(R.id.tab_icon);
        firstTabIcon.setImageResource(icon);
        return view;
    }

    private View createThirdTabView(int icon) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
        thirdTabIcon = view.findViewById(R.id.tab_icon);
        thirdTabIcon.setImageResource(icon);
        return view;
    }

    /*------------------------------------------方法处理------------------------------------*/

    private void refresh() {
        fetchUserInfo(false);
    }

    public void refreshContent() {

    }

    private void setupPageListener() {
        // Registered before the adapter is set, so the first page change already updates the tabs.
        fragmentviewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Moves the tab indicator with the pager; passing offset 0 makes it jump to the
                // page rather than follow the drag.
                tableLayout.setScrollPosition(position, 0, false);
            }

            @Override
            public void onPageSelected(int position) {
                // 页面选中
                currentPage = position;
                updateTabIcons();
                if (fragments != null && fragments.size() > 0) {
                    if (fragments.get(position) == profileDetailFragment && profileDetailFragment != null) {
                        profileDetailFragment.loadMediaForBroadcaster();
                    } else if (fragments.get(position) == profileMediaFragment && profileMediaFragment != null) {
                        profileMediaFragment.refreshMedia();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 页面滚动状态改变
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    refresh();
                }
            }
        });
    }

    private void setupPagerAdapter() {
        // Positions 0 to 2 return the same instances created in initViews. This order must match
        // the fragments list and the tab order, because onPageSelected compares
        // fragments.get(position) against them.
        fragmentviewPager.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return profileDetailFragment;
                    case 1:
                        return profileMediaFragment;
                    case 2:
                        return childInfoFragment;
                    default:
                        return null;
                }
            }

            /*
             * 返回页面数量
             */
            @Override
            public int getCount() {
                return pageCount;
            }
        });
    }

    /**
     * The current page's tab gets its checked icon and the other two their normal icons; for
     * example, currentPage 1 checks the photo tab. Any other value leaves the icons as they were.
     */
    private void updateTabIcons() {
        if (currentPage == 0) {
            thirdTabIcon.setImageResource(R.drawable.tab_my_normal);
            firstTabIcon.setImageResource(R.drawable.tab_video_checked);
            secondTabIcon.setImageResource(R.drawable.tab_photo_normal);
        } else if (currentPage == 1) {
            firstTabIcon.setImageResource(R.drawable.tab_video_normal);
            secondTabIcon.setImageResource(R.drawable.tab_photo_checked);
            thirdTabIcon.setImageResource(R.drawable.tab_my_normal);
        } else if (currentPage == 2) {
            secondTabIcon.setImageResource(R.drawable.tab_photo_normal);
            firstTabIcon.setImageResource(R.drawable.tab_video_normal);
            thirdTabIcon.setImageResource(R.drawable.tab_my_checked);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Children are created before the tabs and adapter that refer to them, and the list order
        // 0 media upload, 1 gallery, 2 info mirrors getItem.
        childInfoFragment = new SelfChildInfoFragment();
        profileDetailFragment = new MediaUploadFragment();
        profileMediaFragment = new GalleryFragment();
        fragments.add(profileDetailFragment);
        fragments.add(profileMediaFragment);
        fragments.add(childInfoFragment);

        TabLayout.Tab tab = tableLayout.newTab();
        tab.setCustomView(createFirstTabView(R.drawable.tab_video_normal));
        tableLayout.addTab(tab);
        tab = tableLayout.newTab();
        tab.setCustomView(createSecondTabView(R.drawable.tab_photo_normal));
        tableLayout.addTab(tab);
        tab = tableLayout.newTab();
        tab.setCustomView(createThirdTabView(R.drawable.tab_my_checked));
        tableLayout.addTab(tab);
        setupPageListener();
        setupPagerAdapter();
        // Both selecting and reselecting a tab store its position and move the pager there.
        tableLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                currentPage = tab.getPosition();
                fragmentviewPager.setCurrentItem(currentPage);

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentPage = tab.getPosition();
                fragmentviewPager.setCurrentItem(currentPage);
                Log.i("zz", "onTabSelected: " + currentPage);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.i("", "onTabUnselected: ");
            }
        });
        // With three pages, a limit of 2 keeps all of them alive from any position, so the
        // children that showBroadcaster calls are not torn down by swiping.
        fragmentviewPager.setOffscreenPageLimit(2);
        fragmentviewPager.setCurrentItem(currentPage);
    }

    @Override
    protected void initListeners() {
        // Only a pull from the top forces a server fetch; in every direction the spinner is
        // cleared after 300 ms.
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshDirection direction) {
                if (direction == RefreshDirection.TOP) {
                    SelfNewFragment.this.fetchUserInfo(true);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipyRefreshLayout.setRefreshing(false);
                    }
                }, 300);
            }
        });
    }

    @Override
    protected void initData() {
        // Cleared so the next showBroadcaster loads the portrait even if the URL is the same as
        // before.
        lastPortraitUrl = "";
        // The case 6 branch of handleMessage reacts to a changed portrait in the stored
        // broadcaster; that message does not come from fetchUserInfo's callbacks.
        MessageManager.addHandler(handler);

        // push the top buttons below the status bar
        if (Build.VERSION.SDK_INT >= 23) {
            // Reads the platform status_bar_height dimension; when it exists, the top button bar's
            // existing layout params are copied and given that height as top margin.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ly_top_button.getLayoutParams());
                lp.setMargins(0, statusBarHeight, 0, 0);
                ly_top_button.setLayoutParams(lp);
            }

        }

        // A cached broadcaster is drawn after 200 ms, while the forced fetch below starts
        // immediately and redraws when its reply arrives.
        if (MyApplication.getBroadcaster() != null)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBroadcaster(MyApplication.getBroadcaster());
                }
            }, 200);
        fetchUserInfo(true);
    }

    public void fetchUserInfo(boolean forceRefresh) {
        // A request is made when forced, when nothing is cached, or when lastLoginTime is more
        // than 300000 ms (5 minutes) old; a cache 6 minutes old is refetched, one 2 minutes old is
        // shown as is.
        if (forceRefresh || MyApplication.getBroadcaster() == null || new Date().getTime() - MyApplication.lastLoginTime > 300000L) {
            DialogUtils.showDefaultLoading(getActivity());
            ApiClient.getInstance().getSelfInfo(new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    // A null body is handled the same way as a network failure.
                    if (response != null) {
                        handler.obtainMessage(101, response).sendToTarget();
                    } else
                        handler.obtainMessage(104).sendToTarget();
                }

                @Override
                public void onFailure(Map<String, ?> headers) {
                    handler.obtainMessage(104).sendToTarget();
                }
            });
        } else
            showBroadcaster(MyApplication.getBroadcaster());

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6:
                // The avatar is reloaded only for a non-empty portrait URL that differs from the
                // last one loaded, and the rest of the header is redrawn with it.
                if (!TextUtils.isEmpty(MyApplication.getBroadcaster().getPortrait()) && !lastPortraitUrl.equals(MyApplication.getBroadcaster().getPortrait())) {
                    lastPortraitUrl = MyApplication.getBroadcaster().getPortrait();
                    if (isAdded() && isVisible()) {
                        GlideUtils.loadPlaceholderImage(MyApplication.getBroadcaster().getPortrait(), avatarImg);
                        showBroadcaster(MyApplication.getBroadcaster());
                    }
                }
                break;
            case 104:
                // A failure only dismisses the dialog and shows a toast; the header keeps its
                // current content.
                DialogUtils.dismissLoading();
                if (isAdded())
                    showToast(getString(com.lemon.coolchat.R.string.can_not_connect_server));
                break;
            case 101: {
                DialogUtils.dismissLoading();
                // On result 0 with data, the broadcaster is saved into MyApplication and the
                // stored copy is displayed. A parsed error shows the server's message, and an
                // unparsable body shows the connection toast.
                BroadcasterInfoResult result = JsonUtils.fromJson((String) msg.obj, BroadcasterInfoResult.class);
                LogUtils.logError("cba", "a123" + msg.obj);
                if (result != null && result.getResult() == 0 && result.getData() != null) {
                    MyApplication.saveBroadcaster(result.getData());
                    showBroadcaster(MyApplication.getBroadcaster());
                } else if (result != null) {
                    showToast(result.getMessage());
                } else if (isAdded()) {
                    showToast(getString(com.lemon.coolchat.R.string.can_not_connect_server));
                }
            }
            break;
        }
    }

    private void showBroadcaster(Broadcaster broadcaster) {
        LogUtils.logError("重新获取用户信息", broadcaster.toString());
        // Nothing is drawn unless the fragment is visible.
        if (broadcaster != null && isVisible()) {
            editImg.setVisibility(View.VISIBLE);
            memeTv.setText(broadcaster.getNickname());
            String id = broadcaster.getUid();
            memeIDTv.setText(id);
            LogUtils.logError("portraid", lastPortraitUrl);
            if (!TextUtils.isEmpty(broadcaster.getPortrait()) && !lastPortraitUrl.equals(broadcaster.getPortrait())) {
                lastPortraitUrl = broadcaster.getPortrait();
                GlideUtils.loadPlaceholderImage(broadcaster.getPortrait(), avatarImg);
            }
            // The badge shows only when isValid is 1: level 1 gives the VIP package image, level 2
            // the boss image, and any other level hides it.
            if (broadcaster.getIsValid() == 1) {
                //代表有徽章
                img_package.setVisibility(View.VISIBLE);
                if (broadcaster.getLevel() == 1) {
                    img_package.setImageResource(R.mipmap.img_vip_package);
                } else if (broadcaster.getLevel() == 2) {
                    img_package.setImageResource(R.mipmap.img_vip_boss);
                } else {
                    img_package.setVisibility(View.GONE);
                }
            } else {
                img_package.setVisibility(View.GONE);
            }
            // The same broadcaster is pushed into all three child pages so they stay in step with
            // the header.
            childInfoFragment.refreshInfo();
            profileDetailFragment.setBroadcaster(broadcaster);
            profileMediaFragment.setBroadcaster(broadcaster);
        }
    }
}
