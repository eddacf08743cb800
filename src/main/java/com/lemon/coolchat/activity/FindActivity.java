/*
 * Hosts one of two fragments in a single container: the discover list, or the online-users list
 * for a broadcaster whose auth value is 2. showTab hides any fragment already added, creates and
 * adds the chosen one on first use, shows it and sets the matching title, all in one transaction.
 * Leaving through the back arrow, and releaseResources, ask the discover fragment to refresh if it
 * exists.
 */
package com.lemon.coolchat.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.fragments.FindFragment;
import com.lemon.coolchat.fragments.OnlineFragment;

public class FindActivity extends BaseActivity {

    /**
     * Set in initData before the first showTab call, which depends on it.
     */
    private FragmentManager fragmentManager;

    @BindView(R.id.top_bar_title_tv)
    TextView topTitleTv;//中间标题

    @BindView(R.id.relativeLayout2)
    LinearLayout toptopLayout;
    /**
     * Created lazily by showTab and reused afterwards; null until its tab is first shown.
     */
    private FindFragment findFragment;//发现
    private OnlineFragment onlineFragment;//在线列表

    @Override
    protected void initData() {
        fragmentManager = getSupportFragmentManager();
        // Auth 2 picks the online list; a null broadcaster or any other auth value picks discover.
        if (MyApplication.getBroadcaster() != null && MyApplication.getBroadcaster().getAuth() == 2) {
            showTab(1);
        } else {
            showTab(0);
        }
    }

    /**
     * 显示指定的tab选项
     */
    private void showTab(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);

        switch (index) {
            case 0:

                if (findFragment == null) {
                    findFragment = new FindFragment();
                    // Added only when first created, because adding an already-added fragment
                    // instance throws.
                    transaction.add(R.id.fragment_container, findFragment);
                }
                transaction.show(findFragment);
                topTitleTv.setText(getResources().getText(R.string.discover));
                break;
            case 1:
                if (onlineFragment == null) {
                    onlineFragment = new OnlineFragment();
                    transaction.add(R.id.fragment_container, onlineFragment);
                }
                transaction.show(onlineFragment);
                topTitleTv.setText(R.string.online_users);
                break;
            default:
                break;
        }
        // commit is asynchronous, so the change is applied on a later main-thread pass.
        transaction.commit();
    }

    @Override
    protected void preInit() {

    }

    @Override
    protected void releaseResources() {
        refreshDiscover();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find;
    }


    /**
     * Does nothing when the online tab was chosen, since findFragment is then never created.
     */
    public void refreshDiscover() {
        if (findFragment != null) {
            findFragment.refresh();
        }

    }

    @OnClick(R.id.top_bar_back_img)
    public void setOnClickListener() {
        // Refresh runs before finish, while the fragment is still attached.
        refreshDiscover();
        finish();
    }

    /**
     * 隐藏所有的fragment，避免fragment混乱
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (findFragment != null) {
            transaction.hide(findFragment);
        }
        if (onlineFragment != null) {
            transaction.hide(onlineFragment);
        }
    }

}
