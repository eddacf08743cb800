package com.lemon.coolchat.result;

import com.lemon.coolchat.entity.Subscribe;

import java.util.List;

public class SubscribeResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Subscription products sit under data.commodities, as a list of Subscribe.
     */
    public static class DataBean {

        private List<Subscribe> commodities;

        public List<Subscribe> getCommodities() {
            return commodities;
        }
    }
}
