package com.lemon.coolchat.entity;

import java.util.List;

/**
 * Income summary of a broadcaster (IncomeActivity), in diamonds.
 */
public class AccountFund {

    /**
     * No setters. The values are only read here, so they come from the parsed server answer, and
     * missing numbers read as 0.
     */
    private int extractable;
    private int settled;
    private int gift;
    private int video;
    private int share;
    private int order;
    /**
     * One entry per month, with its total in diamonds.
     */
    private List<MonthBean> month;

    public int getExtractable() {
        return extractable;
    }

    public int getSettled() {
        return settled;
    }

    public int getGift() {
        return gift;
    }

    public int getVideo() {
        return video;
    }

    public int getShare() {
        return share;
    }

    public int getOrder() {
        return order;
    }

    public List<MonthBean> getMonth() {
        return month;
    }

    public static class MonthBean {

        private int total;
        private String date;

        public int getTotal() {
            return total;
        }

        public String getDate() {
            return date;
        }
    }
}
