package com.lemon.coolchat.fragments;

import com.lemon.coolchat.view.RefreshDirection;

/**
 * FindActivity's "discover" page: the broadcaster grid with banners of the home screen, which the
 * activity can ask to reload.
 */
public class FindFragment extends BroadcasterListFragment2 {

    /** Reloads the first page, as a pull at the top does. */
    public void refresh() {
        if (getView() != null) {
            onRefresh(RefreshDirection.TOP);
        }
    }
}
