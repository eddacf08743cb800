package com.lemon.coolchat.result;

import com.lemon.coolchat.entity.AccountFund;

public class AccountFundResult extends BaseResult {

    /**
     * The "data" part of the envelope, typed as AccountFund.
     */
    private AccountFund data;

    public AccountFund getData() {
        return data;
    }
}
