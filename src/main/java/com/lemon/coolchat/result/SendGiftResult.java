package com.lemon.coolchat.result;

public class SendGiftResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * uid is an int here and time a long. deposit is already net of the gift.
     */
    public static class DataBean {

        private int uid;
        private int deposit; // balance after the gift
        private long time;

        public int getUid() {
            return uid;
        }

        public int getDeposit() {
            return deposit;
        }

        public long getTime() {
            return time;
        }
    }
}
