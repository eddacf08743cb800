package com.lemon.coolchat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.database.dao.ChatRecordDao;
import com.lemon.coolchat.fragments.BroadcasterGridFragment;
import com.lemon.coolchat.fragments.MessageFragment;
import com.lemon.coolchat.fragments.SelfNewFragment;
import com.lemon.coolchat.server.AibCallManager;
import com.lemon.coolchat.server.HeartbeatService;

/**
 * The main screen: a pager of three pages (home list, messages, me) switched by the three tabs,
 * with the unread badge on the messages tab; while it lives, the automatic call (AibCallManager) ticks.
 */
public class MainActivity extends BaseActivity {

    /**
     * Cleared in releaseResources only while it still points at this instance, so releasing an
     * older instance cannot clear a newer one.
     */
    public static MainActivity instance;

    FrameLayout unReadLayout;
    TextView unreadView;
    ViewPager main_framelayout;
    RelativeLayout[] main_tabs;
    ImageView[] main_images;

    private final int[] tabIcons = {R.drawable.main_tab_home, R.drawable.main_tab_message, R.drawable.main_tab_me};
    private final int[] tabIconsSelected = {R.drawable.main_tab_home_selected, R.drawable.main_tab_message_selected,
            R.drawable.main_tab_me_selected};
    /**
     * The order must match the tabs: index 1 is cast to MessageFragment by receiveReceiver, and
     * index 2 is the page intentReceiver opens.
     */
    private final Fragment[] pages = {new BroadcasterGridFragment(), new MessageFragment(), new SelfNewFragment()};

    // New messages and follows, and conversations read or deleted, refresh the badge and the conversation list.
    private final BroadcastReceiver receiveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Counts the unread records from the database again on every broadcast.
            showBadge(ChatRecordDao.getInstance().findUnread().size());
            ((MessageFragment) pages[1]).loadMessages();
        }
    };

    // The automatic call: a tick a minute while the main screen lives, dispatching once the day's cooldown has passed.
    private AibCallManager aibCallManager;
    private final Runnable aibTick = new Runnable() {
        @Override
        public void run() {
            // Reposts itself whether or not it dispatched. The chain ends only when
            // releaseResources removes it.
            if (aibCallManager.isCooldownPassed()) aibCallManager.tryDispatch();
            // 60 * 1000 ms is one minute.
            handler.postDelayed(this, 60 * 1000);
        }
    };

    // Sent from the menu of one's own profile: back to the main screen, on the me page.
    private final BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent i = new Intent(MainActivity.this, MainActivity.class);
            // Brings the existing MainActivity forward instead of stacking a second one.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            selectTab(2);
        }
    };

    @Override
    protected void preInit() {
        instance = this;
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        // The limit of 3 keeps all pages attached, so pages[1] can always be told to reload.
        main_framelayout.setOffscreenPageLimit(pages.length);
        // Only the shown page is resumed; the others stay merely started.
        main_framelayout.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            // After a recreation the pager gives back the restored pages, not the ones made here.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Writes back the restored fragment, so the receivers talk to the page actually on
                // screen.
                pages[position] = (Fragment) super.instantiateItem(container, position);
                return pages[position];
            }
        });
        selectTab(0);
        showBadge(ChatRecordDao.getInstance().findUnread().size());
        startService(new Intent(this, HeartbeatService.class));
        aibCallManager = new AibCallManager(this);
        // The first tick comes one minute after start, not at once.
        handler.postDelayed(aibTick, 60 * 1000);
    }

    @Override
    protected void initListeners() {
        IntentFilter receiveFilter = new IntentFilter("main_activity_receive");
        receiveFilter.addAction("read_message");
        // Not exported, so only broadcasts from this app arrive.
        registerReceiver(receiveReceiver, receiveFilter, Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(intentReceiver, new IntentFilter("main_activity_intent"),
                Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Matches the clicked view by identity to find the tab index.
     */
    public void onClick(View v) {
        for (int i = 0; i < main_tabs.length; i++) {
            if (main_tabs[i] == v) selectTab(i);
        }
    }

    private void selectTab(int index) {
        main_framelayout.setCurrentItem(index, false);
        for (int i = 0; i < main_images.length; i++) {
            main_images[i].setImageResource(i == index ? tabIconsSelected[i] : tabIcons[i]);
        }
    }

    /**
     * Shows the unread count on the messages tab, or hides the badge at 0.
     */
    public void showBadge(int count) {
        unReadLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // The count is written even while the badge is hidden.
        unreadView.setText(String.valueOf(count));
    }

    @Override
    protected void releaseResources() {
        // Both receivers were registered in initListeners. Unregistering one that is not
        // registered throws, so this must run once, after initListeners.
        unregisterReceiver(receiveReceiver);
        unregisterReceiver(intentReceiver);
        // Stops the heartbeat started in initData.
        stopService(new Intent(this, HeartbeatService.class));
        handler.removeCallbacks(aibTick);
        if (instance == this) instance = null;
    }
}
