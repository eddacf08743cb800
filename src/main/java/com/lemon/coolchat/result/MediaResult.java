package com.lemon.coolchat.result;

import com.lemon.coolchat.entity.MediaEntity;

import java.util.List;

/**
 * Here data is the media list itself, not an object that wraps it.
 */
public class MediaResult extends BaseResult {

    private List<MediaEntity> data;

    public List<MediaEntity> getData() {
        return data;
    }
}
