package com.lemon.coolchat.entity;

import com.lemon.coolchat.result.BaseResult;

/**
 * Answer of endCall: the billed seconds of the call.
 */
public class JoinEndModel extends BaseResult {

    /**
     * null when the answer carries no data, so check it before reading the seconds.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int video; // seconds of video
        private int gift; // free seconds
        /**
         * Text, unlike the int second counts beside it.
         */
        private String callTime;

        public int getVideo() {
            return video;
        }

        public int getGift() {
            return gift;
        }

        public String getCallTime() {
            return callTime;
        }
    }
}
