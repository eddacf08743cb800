package com.lemon.coolchat.result;

import java.util.List;

/**
 * An answer whose data is an array of T.
 */
public class CommonParseArryModel<T> extends BaseResult {

    /**
     * The list is read only through getData, and nothing in this class sets it.
     */
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
