package com.lemon.coolchat.result;

/**
 * An answer whose data the app does not read.
 */
public class DataResult extends BaseResult {
}
