package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The invite rows of the "me" tab: the invited friends, and activating the account with an invite code. */
public class InviteCodeActivityTest extends AppTestBase {

    @Test
    public void theInviteScreenListsFriendsWhoUsedTheCodeAndAnInviteCodeActivatesTheAccount() {
        MainActivity main = meTab(null);
        // Wait until the invite-code row is shown before using the tab.
        waitFor(() -> main.findViewById(R.id.invite_code_layout).isShown());
        main.findViewById(R.id.invite_layout).performClick();
        InviteActivity invites = Robolectric.buildActivity(InviteActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // A fresh account has invited no one, so the empty hint is visible.
        assertEquals(View.VISIBLE, invites.findViewById(R.id.invite_empty_tv).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();

        // A friend activates with my code and buys 300 diamonds, 10% of which I earn.
        int deposit = selfOnServer().get("deposit").getAsInt();
        String friend = api("/api/login", "{\"type\":\"google\",\"id\":\"invited-friend\",\"name\":\"Budi\"}", null)
                .getAsJsonObject("data").get("apikey").getAsString();
        // The invite code is the inviter's own user id.
        serverApi(friend, "inviteCode", "{\"code\":\"" + PrefsStore.getInstance().getUserId() + "\"}");
        serverApi(friend, "gpPayNotify", "{\"productId\":\"coolchat.diamonds.300\",\"orderId\":\"GPA.invited-friend\"}");
        main.findViewById(R.id.invite_layout).performClick();
        invites = Robolectric.buildActivity(InviteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = invites.findViewById(R.id.invite_listview);
        // Both the adapter count and the laid-out children must reach 2 before the rows are read.
        waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
        // Newest first: the recharge, then the activation.
        assertEquals(invites.getString(R.string.invite_again_hint, "Budi", "30"), textOf(list.getChildAt(0), R.id.message));
        assertEquals("300", textOf(list.getChildAt(0), R.id.score));
        assertEquals(invites.getString(R.string.invite_friends_hint, "Budi"), textOf(list.getChildAt(1), R.id.message));
        // The inviter's deposit grows by exactly that 30.
        assertEquals(deposit + 30, selfOnServer().get("deposit").getAsInt());

        main.findViewById(R.id.invite_code_layout).performClick();
        InviteCodeActivity screen = Robolectric.buildActivity(InviteCodeActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        EditText code = screen.findViewById(R.id.et_invite_code);
        // An unknown code gives a toast and keeps the screen open.
        code.setText("999");
        screen.findViewById(R.id.btn_invite_code_submit).performClick();
        waitFor(() -> "no such invite code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // 200001 is an existing user's uid; a valid code closes the screen and activates the
        // account both locally and on the server.
        code.setText("200001");
        screen.findViewById(R.id.btn_invite_code_submit).performClick();
        waitFor(screen::isFinishing);
        assertTrue(MyApplication.getBroadcaster().isActivated());
        assertTrue(selfOnServer().get("activated").getAsBoolean());
    }

    private static String textOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
