package com.lemon.coolchat.result.data;

/**
 * Unlike the other results, this class does not extend BaseResult. Any status other than 1 means
 * the order is not paid.
 */
public class OrderStatusResult {

    private long oid;
    private int status; // 1 = paid

    public long getOid() {
        return oid;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "OrderStatusResult{oid=" + oid +
                ", status=" + status +
                '}';
    }
}
