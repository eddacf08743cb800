package com.lemon.coolchat.result;

import com.lemon.coolchat.result.data.JoinKey;

/**
 * Answer carrying one JoinKey as data, read through getData only.
 */
public class JoinKeyResult extends BaseResult {

    private JoinKey data;

    public JoinKey getData() {
        return data;
    }
}
