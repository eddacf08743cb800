/*
 * Callback that receives a completed pairing's content and its payload.
 */
package com.lemon.coolchat.events;

/**
 * 匹配成功事件监听器
 */
public interface PairEventListener {
    
    void onPairReceived(String content, String payload);
    
}
