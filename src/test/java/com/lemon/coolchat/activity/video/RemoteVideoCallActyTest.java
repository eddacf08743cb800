package com.lemon.coolchat.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lemon.coolchat.R;
import com.lemon.coolchat.server.ScreenAndLockService;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;


/**
 * An incoming video call: a seed broadcaster (ayu, 40 diamonds a minute, paid by the app's user)
 * calls over HTTP and the RTM relay; the app rings, and its user accepts or refuses, or she cancels.
 */
public class RemoteVideoCallActyTest extends CallTestBase {

    private Peer ayu;
    private String me, channel;
    private ActivityController<RemoteVideoCallActy> ringing;

    /** Ayu gets a channel for a call to the app's user and invites; returns the ringing screen. */
    private RemoteVideoCallActy ring(String orderId) {
        // Signs in, opens the main screen and starts the call engine before any invitation can
        // arrive.
        signInToMainWithEngine();
        // Sixty diamonds cover the first minute at Ayu's 40 a minute, so the call can connect and
        // be billed.
        buy("coolchat.diamonds.60", orderId);
        ayu = new Peer("ayu");
        me = PrefsStore.getInstance().getUserId();
        channel = ayu.invite(me);

        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // read effectively final locals.
        Intent[] started = new Intent[1];
        // (The screens the sign-in started come first.)
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && RemoteVideoCallActy.class.getName().equals(started[0].getComponent().getClassName()));
        // The ringing screen is built from the intent the app started, so it sees the same extras
        // the app put there.
        ringing = Robolectric.buildActivity(RemoteVideoCallActy.class, started[0]).setup();
        RemoteVideoCallActy screen = ringing.get();
        // The caller's name fills in asynchronously; "Ayu" showing means the invitation has been
        // read.
        waitFor(() -> "Ayu".equals(((TextView) screen.findViewById(R.id.nameTv)).getText().toString()));
        print(screen);
        return screen;
    }

    @Test
    public void acceptingJoinsTheCallWhichConnectsAndEndsWithTheTotals() {
        RemoteVideoCallActy screen = ring("GPA.in-accept");
        screen.findViewById(R.id.accept_img).performClick();
        // Accepting answers the caller over RTM, naming the channel she invited to.
        assertEquals(channel, ayu.awaitRtm("inv_accept").get("ch").getAsString());
        Intent call = waitForScreen(screen, VideoChatAnchorActivity.class);
        // The call screen receives the channel under the "ecHANEL" extra key, spelled as the app
        // spells it.
        assertEquals(channel, call.getStringExtra("ecHANEL"));

        // The call screen joins the channel at once; the call connects when ayu is in it too.
        VideoChatAnchorActivity anchor = Robolectric.buildActivity(VideoChatAnchorActivity.class, call).setup().get();
        ayu.presence(channel, true);
        waitFor(() -> anchor.ly_loding.getVisibility() == View.GONE && anchor.banlanceTv.getText().length() > 0);
        print(anchor);

        anchor.findViewById(R.id.img_call_close).performClick();
        // Hanging up asks for confirmation; only the positive button ends the call.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent end = waitForScreen(anchor, CallingEnd.class);
        // One started minute at 40 a minute is billed as 40 diamonds.
        assertEquals(40, end.getIntExtra("diamonds", 0));
        // Ayu leaves the channel, so it does not stay occupied after the test.
        ayu.presence(channel, false);
    }

    @Test
    public void refusingACallOnTheLockedScreenAnswersTheCallerClosesAndLetsTheScreenLockAgain() {
        // The keyguard is up: the call wakes the screen (ScreenAndLockService) until the ringing screen closes.
        Application app = RuntimeEnvironment.getApplication();
        // Restricted input mode makes the keyguard report the screen as locked.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        RemoteVideoCallActy screen = ring("GPA.in-refuse");
        Intent wake = new Intent(app, ScreenAndLockService.class);
        // Ringing on a locked screen must have started ScreenAndLockService.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.filterEquals(wake)));
        screen.findViewById(R.id.reject_img).performClick();
        assertEquals(channel, ayu.awaitRtm("inv_refuse").get("ch").getAsString());
        waitFor(screen::isFinishing);
        // Destroying the ringing screen must be the step that stops the wake service.
        ringing.destroy();
        assertTrue(shadowOf(app).getNextStoppedService().filterEquals(wake));
    }

    @Test
    public void aSecondCallWhileRingingIsRefusedAndTheFirstCanStillBeAccepted() {
        RemoteVideoCallActy screen = ring("GPA.in-second");
        // Layla's app invites over RTM at once (the server would give her no channel to a ringing user).
        Peer layla = new Peer("layla");
        JsonObject invitation = new JsonObject();
        invitation.addProperty("t", "inv");
        invitation.addProperty("ch", "second");
        invitation.addProperty("content", layla.profile());
        layla.rtm(me, invitation);
        // The second caller is refused with her own channel, "second", while the first call keeps
        // ringing.
        assertEquals("second", layla.awaitRtm("inv_refuse").get("ch").getAsString());
        screen.findViewById(R.id.accept_img).performClick();
        assertEquals(channel, ayu.awaitRtm("inv_accept").get("ch").getAsString());
        // Ayu quits the accepted call over HTTP, so the channel does not stay open on the server.
        ayu.api("quitVideoChat", "channel", channel);
    }

    @Test
    public void aSecondWakeBeforeTheServiceStopsLeavesNoWakeLockHeld() {
        // Two start commands on one service instance, as when a second call rings before the first
        // wake ends.
        ServiceController<ScreenAndLockService> wake =
                Robolectric.buildService(ScreenAndLockService.class).create().startCommand(0, 1);
        // The first command's wake lock. The second command must not leave it held once the
        // service is destroyed.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        wake.startCommand(0, 2).destroy();
        assertFalse(first.isHeld());
    }

    @Test
    public void theCallersCancelClosesTheRingingScreen() {
        RemoteVideoCallActy screen = ring("GPA.in-cancel");
        JsonObject cancel = new JsonObject();
        cancel.addProperty("t", "inv_cancel");
        cancel.addProperty("ch", channel);
        ayu.rtm(me, cancel);
        waitFor(screen::isFinishing);
        // The cancel must close the screen and also show the cancellation toast.
        assertEquals(true, ShadowToast.showedToast(screen.getString(R.string.cancelThisDuringCall)));
    }
}
