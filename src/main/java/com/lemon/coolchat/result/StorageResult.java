package com.lemon.coolchat.result;

import com.lemon.coolchat.entity.AliyunKey;

/**
 * Answer carrying one AliyunKey as data, read through getData only.
 */
public class StorageResult extends BaseResult {

    private AliyunKey data;

    public AliyunKey getData() {
        return data;
    }
}
