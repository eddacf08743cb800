package com.lemon.coolchat.events;

/**
 *  聊天事件监听接口
 */
public interface ChatEventListener {

    /**
     * 连接状态发生改变
     *
     * @param state 当前连接状态
     */
    void onStateChanged(int state);

    /**
     * 房间数据发生改变
     *
     * @param key   房间属性KEY
     * @param value 房间属性value
     */
    void onValuesChanged(String key, String value);

    /**
     * 房间人数发生改变
     *
     * @param value 当前人数
     */
    void onCountChanged(int value);
}
