package com.lemon.coolchat.result;

import com.lemon.coolchat.entity.Gifts;

import java.util.List;

public class GiftsResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The gift list sits under data.gifts, not directly in data.
     */
    public static class DataBean {

        private List<Gifts> gifts;

        public List<Gifts> getGifts() {
            return gifts;
        }
    }
}
