package com.lemon.coolchat.fragments;

/**
 * FindActivity's "discover" page: the broadcaster list, loaded when it opens, which the activity
 * can ask to reload (refresh).
 */
public class FindFragment extends BroadcasterListFragment {

    @Override
    protected void initData() {
        // The list reloads through refresh each time initData runs.
        refresh();
    }
}
