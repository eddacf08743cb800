package com.lemon.coolchat.model;

public class CodaPayResult {

    private InitResultBean initResult;

    /**
     * Null when the answer has no initResult, so check it before reading resultCode or txnId.
     */
    public InitResultBean getInitResult() {
        return initResult;
    }

    public static class InitResultBean {

        private int resultCode;
        private String txnId;

        public int getResultCode() {
            return resultCode;
        }

        public String getTxnId() {
            return txnId;
        }
    }
}
