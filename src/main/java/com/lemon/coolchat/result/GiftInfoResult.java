package com.lemon.coolchat.result;

import com.lemon.coolchat.entity.Gifts;

/**
 * Answer carrying one Gifts entry as data, read through getData only.
 */
public class GiftInfoResult extends BaseResult {

    private Gifts data;

    public Gifts getData() {
        return data;
    }
}
