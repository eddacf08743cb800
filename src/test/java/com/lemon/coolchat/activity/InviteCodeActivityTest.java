package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The invite rows of the "me" tab: the invited friends, and activating the account with an invite code. */
public class InviteCodeActivityTest extends AppTestBase {

    @Test
    public void anInviteCodeActivatesTheAccountAndAWrongOneIsRefused() {
        MainActivity main = meTab(null);
        waitFor(() -> main.findViewById(R.id.invite_code_layout).isShown());
        main.findViewById(R.id.invite_layout).performClick();
        InviteActivity invites = Robolectric.buildActivity(InviteActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertEquals(View.VISIBLE, invites.findViewById(R.id.invite_empty_tv).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.invite_code_layout).performClick();
        InviteCodeActivity screen = Robolectric.buildActivity(InviteCodeActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        EditText code = screen.findViewById(R.id.et_invite_code);
        code.setText("999");
        screen.findViewById(R.id.btn_invite_code_submit).performClick();
        waitFor(() -> "no such invite code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        code.setText("200001");
        screen.findViewById(R.id.btn_invite_code_submit).performClick();
        waitFor(screen::isFinishing);
        assertTrue(MyApplication.getBroadcaster().isActivated());
        assertTrue(selfOnServer().get("activated").getAsBoolean());
    }
}
