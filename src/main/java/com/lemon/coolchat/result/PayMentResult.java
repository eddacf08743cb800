package com.lemon.coolchat.result;

import com.lemon.coolchat.model.Countrys;

import java.util.List;

public class PayMentResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Both lists hold Countrys, so offline channels have the same shape as commodities.
     */
    public static class DataBean {

        private List<Countrys> commodities; // pay channels and their products, per country
        private List<Countrys> offlineChannels;

        public List<Countrys> getCommodities() {
            return commodities;
        }

        public List<Countrys> getOfflineChannels() {
            return offlineChannels;
        }
    }
}
