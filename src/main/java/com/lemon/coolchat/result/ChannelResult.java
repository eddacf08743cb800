package com.lemon.coolchat.result;

/**
 * Answer whose data object holds only the channel name, read as getData().getChannel().
 */
public class ChannelResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String channel;

        public String getChannel() {
            return channel;
        }
    }
}
