package com.lemon.coolchat.result;

import com.lemon.coolchat.entity.BannersEntity;
import com.lemon.coolchat.entity.Broadcaster;

import java.util.List;

public class IndexResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * One page of the index: its broadcasters, its banners and the paging state.
     */
    public static class DataBean {

        private List<Broadcaster> broadcasters;
        private List<BannersEntity> banners;
        private PageBean page;

        public List<Broadcaster> getBroadcasters() {
            return broadcasters;
        }

        public List<BannersEntity> getBanners() {
            return banners;
        }

        public PageBean getPage() {
            return page;
        }

        /**
         * When remain is false, this page is the last one and no further page should be requested.
         */
        public static class PageBean {

            private boolean remain; // more pages follow

            public boolean isRemain() {
                return remain;
            }
        }
    }
}
