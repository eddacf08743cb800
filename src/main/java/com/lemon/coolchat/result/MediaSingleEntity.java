package com.lemon.coolchat.result;

import com.lemon.coolchat.entity.MediaEntity;

/**
 * Same shape as MediaResult, but data holds one MediaEntity instead of a list.
 */
public class MediaSingleEntity extends BaseResult {

    private MediaEntity data;

    public MediaEntity getData() {
        return data;
    }
}
