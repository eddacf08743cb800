package com.lemon.coolchat.result;

import com.lemon.coolchat.entity.BannersEntity;
import com.lemon.coolchat.entity.User;

import java.util.List;

public class OnlineResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Users and banners come in the same answer. A getter returns null unless the answer filled
     * that list.
     */
    public static class DataBean {

        private List<User> users;
        private List<BannersEntity> banners;

        public List<User> getUsers() {
            return users;
        }

        public List<BannersEntity> getBanners() {
            return banners;
        }
    }
}
