package com.lemon.coolchat.result;

/**
 * Answer of createSubscribeOrder.
 */
public class SubscribeOrderResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The order id is named oid here, but uid in CreateOrderResult.
         */
        private long oid;
        private int totalFee;

        public long getOid() {
            return oid;
        }

        public int getTotalFee() {
            return totalFee;
        }
    }
}
