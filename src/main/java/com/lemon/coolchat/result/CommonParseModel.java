package com.lemon.coolchat.result;

/**
 * An answer whose data is one T.
 */
public class CommonParseModel<T> extends BaseResult {

    /**
     * This field is public and has no getter, unlike the data of the other results.
     */
    public T data;
}
