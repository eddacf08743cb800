package com.lemon.coolchat.view;

/**
 * Which edge a {@link SwipyRefreshLayout} may be pulled from, and which edge a given pull came from.
 * TOP means "pulled down at the top of the list" (refresh), BOTTOM "pulled up at the end" (load more).
 */
public enum RefreshDirection {
    TOP,
    BOTTOM,
    /**
     * Only a setting for which edges react; a pull or refresh always reports TOP or BOTTOM.
     */
    BOTH
}
