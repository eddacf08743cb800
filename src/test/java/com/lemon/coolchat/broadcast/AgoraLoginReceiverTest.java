package com.lemon.coolchat.broadcast;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * When the RTM connection is aborted (the server refuses the token), AgoraSignalManager sends the
 * "agora.login" action and this receiver logs RTM in again with the stored account and token.
 */
public class AgoraLoginReceiverTest extends AppTestBase {

    @Test
    public void anAbortedRtmConnectionLogsInAgain() throws Exception {
        signInToMainScreen();
        waitFor(() -> AgoraSignalManager.getInstance().isOnline());
        String token = PrefsStore.getInstance().getString("TRMtoken");
        // Reaches the in-process test server by reflection: the static "server" field of
        // AppTestBase, then its "store".
        Object store = field(field(null, AppTestBase.class, "server"), null, "store");
        @SuppressWarnings("unchecked")
        Map<String, String> tokens = (Map<String, String>) field(store, null, "tokenUid");
        String uid;
        // The map is changed under the store's own monitor while the server works on its own
        // threads.
        synchronized (store) {
            uid = tokens.remove(token); // the server drops the token
        }
        // A peer's message ends the app's RTM long-poll; the next poll is refused and the connection aborts.
        JsonObject peer = seedSignIn("ayu");
        api("/relay/send", "{\"token\":\"" + peer.get("rtmToken").getAsString() + "\",\"to\":\"" + uid
                + "\",\"kind\":\"rtm\",\"body\":\"{}\"}", null);
        // The abort is given 15 seconds before the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (AgoraSignalManager.getInstance().isOnline()) {
            assertTrue("not aborted", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        synchronized (store) {
            tokens.put(token, uid); // and knows it again before the app's broadcast is handled
        }
        // The token is known again, so the receiver's fresh login must bring RTM back online.
        waitFor(() -> AgoraSignalManager.getInstance().isOnline());
    }

    /**
     * With a null type the field is looked up on the owner's class. A null owner reads a static
     * field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = (type != null ? type : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
