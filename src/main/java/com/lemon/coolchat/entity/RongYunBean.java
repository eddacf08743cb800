package com.lemon.coolchat.entity;

import com.lemon.coolchat.result.BaseResult;

/**
 * Answer of fetchRongToken: the IM token.
 */
public class RongYunBean extends BaseResult {

    /**
     * Null until filled, so check it before reading the token.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String token;

        public String getToken() {
            return token;
        }
    }
}
