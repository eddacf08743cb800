package com.lemon.coolchat.result;

import com.lemon.coolchat.entity.Broadcaster;

/**
 * Answer carrying one Broadcaster as data. It has no setter, so data is only filled when the
 * answer is read.
 */
public class BroadcasterInfoResult extends BaseResult {

    private Broadcaster data;

    public Broadcaster getData() {
        return data;
    }
}
