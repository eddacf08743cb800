package com.lemon.coolchat.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lemon.coolchat.activity.ChatActivity;
import com.lemon.coolchat.activity.ConverWebActivity;
import com.lemon.coolchat.activity.FindActivity;
import com.lemon.coolchat.activity.GameWebActivity;
import com.lemon.coolchat.activity.MemberInfoActivity;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.activity.recharge.AccountVipActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the screen a banner link or a web page (JS bridge {@code app.linkTo(json)}) names.
 * The link is a JSON object {@code {"page": P, "data": D}}:
 * <ul>
 * <li>"web": the in-app web page at URL D;</li>
 * <li>"recharge": the coin shop (D is passed on as its "intend_data");</li>
 * <li>"vip": the VIP subscription screen;</li>
 * <li>"profile": the profile of user D;</li>
 * <li>"chat": the private chat with user D;</li>
 * <li>"find": discover (for a broadcaster, the online users);</li>
 * <li>"game": the game portal.</li>
 * </ul>
 * A link that is not JSON but an http(s) URL opens that URL in the in-app web page. Anything else
 * is ignored. {@code extra} is used as D when the JSON has no "data".
 */
public class AppJump {

    /**
     * Not final, so that release can clear it.
     */
    private Context context;
    private final String link;
    private final String extra;

    public AppJump(Context context, String link, String extra) {
        this.context = context;
        this.link = link;
        this.extra = extra;
    }

    public void jumpEvent() {
        // Nothing opens when there is no context (for example, after release) or when the link is
        // empty.
        if (context == null || TextUtils.isEmpty(link)) {
            return;
        }
        String page;
        String data;
        try {
            JSONObject json = new JSONObject(link);
            // A missing "page" gives "", which falls to the default branch, so nothing opens.
            page = json.optString("page");
            // An explicit "data" is used even when it is empty. extra is used only when the key is
            // absent.
            data = json.has("data") ? json.optString("data") : extra;
        } catch (JSONException e) {
            if (link.startsWith("http://") || link.startsWith("https://")) {
                page = "web";
                // The whole link becomes the URL, and extra is not used.
                data = link;
            } else {
                return;
            }
        }
        Class<?> target;
        switch (page) {
            case "web":
                target = ConverWebActivity.class;
                break;
            case "recharge":
                target = AccountActivity.class;
                break;
            case "vip":
                target = AccountVipActivity.class;
                // VIP always gets "0" as its data, whatever the link carried.
                data = "0";
                break;
            case "profile":
                target = MemberInfoActivity.class;
                break;
            case "chat":
                target = ChatActivity.class;
                break;
            case "find":
                target = FindActivity.class;
                break;
            case "game":
                target = GameWebActivity.class;
                break;
            default:
                return;
        }
        Intent intent = new Intent(context, target);
        // Every target reads its argument from "intend_data". null becomes "", so the extra is
        // always present.
        intent.putExtra("intend_data", data == null ? "" : data);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Drops the context, so a web page kept alive does not hold the activity. */
    public void release() {
        context = null;
    }
}
