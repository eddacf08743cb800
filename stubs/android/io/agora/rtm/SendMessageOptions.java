/* Stand-in for Agora RTM's io.agora.rtm.SendMessageOptions (the relay queues every message either way). */
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
    public boolean enableHistoricalMessaging;
}
