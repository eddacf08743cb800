package com.lemon.coolchat.result;

import com.lemon.coolchat.entity.SimpleBroadcaster;

import java.util.List;

/**
 * The index answer (see IndexResult) read for the names and avatars of its broadcasters only.
 */
public class SimpleInfoResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Only broadcasters is read from the index answer. Its other keys, such as banners and page,
     * are ignored.
     */
    public static class DataBean {

        private List<SimpleBroadcaster> broadcasters;

        public List<SimpleBroadcaster> getBroadcasters() {
            return broadcasters;
        }
    }
}
