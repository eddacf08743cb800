package com.lemon.coolchat.result;

public class CreateOrderResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Here uid is the order id, not a user id. totalFee is an int.
     */
    public static class DataBean {

        private long uid; // order id
        private int totalFee;
        private PayInfoBean payInfo;

        public long getUid() {
            return uid;
        }

        public int getTotalFee() {
            return totalFee;
        }

        public PayInfoBean getPayInfo() {
            return payInfo;
        }

        /**
         * payInfo wraps a single url string.
         */
        public static class PayInfoBean {

            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
