/* Stand-in for Agora RTM's io.agora.rtm.RtmCallManager: call invitations, relayed as described in RtmClient. */
package io.agora.rtm;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.relay.RelayClient;

public class RtmCallManager {
    private final RtmClient client;
    private volatile RtmCallEventListener listener;
    /** Keyed "<peer>|<channel>": invitations sent and not yet answered, and those received and pending. */
    private final Map<String, LocalInvitation> sent = new ConcurrentHashMap<>();
    private final Map<String, RemoteInvitation> received = new ConcurrentHashMap<>();

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    public void sendLocalInvitation(LocalInvitation inv, ResultCallback<Void> callback) {
        // No expiry here: an unanswered invitation stays pending, whereas the SDK fails it through
        // onLocalInvitationFailure after a timeout.
        sent.put(inv.getCalleeId() + "|" + inv.getChannelId(), inv);
        client.relay(inv.getCalleeId(), RelayClient.obj("t", "inv", "ch", inv.getChannelId(), "content", inv.getContent()),
                wrap(callback, () -> {
                    sent.remove(inv.getCalleeId() + "|" + inv.getChannelId());
                    RtmCallEventListener l = listener;
                    // Code 1 for any relay failure; in the SDK's codes 1 means the peer is
                    // offline.
                    if (l != null) l.onLocalInvitationFailure(inv, 1);
                }), null);
    }

    public void cancelLocalInvitation(LocalInvitation inv, ResultCallback<Void> callback) {
        sent.remove(inv.getCalleeId() + "|" + inv.getChannelId());
        client.relay(inv.getCalleeId(), RelayClient.obj("t", "inv_cancel", "ch", inv.getChannelId()), callback, () -> {
            RtmCallEventListener l = listener;
            if (l != null) l.onLocalInvitationCanceled(inv);
        });
    }

    public void acceptRemoteInvitation(RemoteInvitation inv, ResultCallback<Void> callback) {
        answer(inv, "inv_accept", callback);
    }

    public void refuseRemoteInvitation(RemoteInvitation inv, ResultCallback<Void> callback) {
        answer(inv, "inv_refuse", callback);
    }

    private void answer(RemoteInvitation inv, String what, ResultCallback<Void> callback) {
        received.remove(inv.getCallerId() + "|" + inv.getChannelId());
        client.relay(inv.getCallerId(), RelayClient.obj("t", what, "ch", inv.getChannelId(), "response", ""), callback, () -> {
            RtmCallEventListener l = listener;
            if (l == null) return;
            if (what.equals("inv_accept")) l.onRemoteInvitationAccepted(inv);
            else l.onRemoteInvitationRefused(inv);
        });
    }

    /** An invitation item from the relay (polling thread). */
    void onRelayed(String from, JSONObject body) {
        String t = body.optString("t"), ch = body.optString("ch"), key = from + "|" + ch;
        RtmCallEventListener l = listener;
        switch (t) {
            case "inv":
                RemoteInvitation ri = new RemoteInvitation(from, ch, body.optString("content", ""));
                received.put(key, ri);
                client.relay(from, RelayClient.obj("t", "inv_recv", "ch", ch), null, null);
                if (l != null) l.onRemoteInvitationReceived(ri);
                break;
            case "inv_cancel":
                RemoteInvitation canceled = received.remove(key);
                if (canceled != null && l != null) l.onRemoteInvitationCanceled(canceled);
                break;
            case "inv_recv":
                LocalInvitation delivered = sent.get(key);
                if (delivered != null && l != null) l.onLocalInvitationReceivedByPeer(delivered);
                break;
            case "inv_accept":
            case "inv_refuse":
                LocalInvitation answered = sent.remove(key);
                if (answered != null && l != null) {
                    if (t.equals("inv_accept")) l.onLocalInvitationAccepted(answered, body.optString("response", ""));
                    else l.onLocalInvitationRefused(answered, body.optString("response", ""));
                }
                break;
            default:
                break;
        }
    }

    private static ResultCallback<Void> wrap(ResultCallback<Void> callback, Runnable onFailure) {
        return new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                if (callback != null) callback.onSuccess(v);
            }

            @Override
            public void onFailure(ErrorInfo e) {
                onFailure.run();
                if (callback != null) callback.onFailure(e);
            }
        };
    }
}
