package com.lemon.coolchat.model;

import com.lemon.coolchat.result.BaseResult;

public class RTMTokenModel extends BaseResult {

    private DataBean data;

    /**
     * Holds the "data" part of the envelope; the token is read from it.
     */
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
