package com.lemon.coolchat.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.DialogActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The broadcaster's side of a call: the app signed in as the seed broadcaster Ayu (40 diamonds a minute), called
 * by a new user acting over HTTP and the RTM relay, who pays; she accepts on the ringing screen and talks on this one.
 */
public class VideoChatAnchorActivityTest extends CallTestBase {

    private Peer caller;
    private String me, channel;

    /** The user calls Ayu, she accepts, and the caller joins the channel: the connected call screen. */
    private VideoChatAnchorActivity connectedCall(String callerId) {
        signInAsBroadcasterWithEngine("ayu");
        me = PrefsStore.getInstance().getUserId();
        // The caller is a new user signed in with a google id that is unique to each test.
        caller = new Peer("google", callerId);
        // The order id is built from the caller id, so each test's purchase is a distinct order.
        caller.buy("coolchat.diamonds.60", "GPA." + callerId);
        channel = caller.invite(me);

        // The ringing screen is started from outside any activity, so it is picked from the
        // application's started intents.
        RemoteVideoCallActy ringing = Robolectric.buildActivity(RemoteVideoCallActy.class,
                startedByApp(RemoteVideoCallActy.class)).setup().get();
        ringing.findViewById(R.id.accept_img).performClick();
        VideoChatAnchorActivity screen = Robolectric.buildActivity(VideoChatAnchorActivity.class,
                waitForScreen(ringing, VideoChatAnchorActivity.class)).setup().get();
        caller.presence(channel, true);
        // The call counts as connected once the loading layer is gone and the balance text is
        // filled in.
        waitFor(() -> screen.ly_loding.getVisibility() == View.GONE && screen.banlanceTv.getText().length() > 0);
        print(screen);
        return screen;
    }

    /** The next screen the app starts outside an activity (the screens the sign-in started come first). */
    private static Intent startedByApp(Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda hand back the matching intent. Each check consumes
        // one started intent.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && screen.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    @Test
    public void theBroadcasterGetsAGiftRenewsHerKeyAndHangsUpWithHerEarnings() {
        VideoChatAnchorActivity screen = connectedCall("caller-anchor");
        // A caller with no display name is shown as "User" followed by their uid.
        assertEquals("User" + caller.uid, screen.nameTv.getText().toString());

        caller.sendGift(me, "3"); // the Chocolate, 10 diamonds
        waitFor(() -> screen.llgiftcontent.getChildCount() == 1);
        assertEquals(screen.getString(R.string.send_gift, "Chocolate"),
                ((TextView) screen.llgiftcontent.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());
        // A received gift also shows the earnings layout.
        assertEquals(View.VISIBLE, screen.jingbiLayout.getVisibility());

        // The engine tells that the key is about to expire: the key is renewed once.
        IRtcEngineEventHandler engineEvents = ReflectionHelpers.getField(
                MyApplication.getInstance().getWorkerThread().eventHandler(), "mRtcEventHandler");
        // The token argument is empty. Only the event itself matters here.
        engineEvents.onTokenPrivilegeWillExpire("");
        waitFor(() -> screen.renewCount == 1);
        // One more second of main-looper time lets any repeated renewal or close run. The renewal
        // count must stay at 1 and the screen must stay open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!screen.isFinishing());

        screen.findViewById(R.id.img_call_close).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent end = waitForScreen(screen, CallingEnd.class);
        // Her earnings are 40 for the one minute and 10 for the chocolate gift.
        assertEquals(40, end.getIntExtra("videoCandy", 0));
        assertEquals(10, end.getIntExtra("giftCandy", 0));
        caller.presence(channel, false);
    }

    @Test
    public void aBanDuringTheCallEndsIt() {
        VideoChatAnchorActivity screen = connectedCall("caller-ban");
        // The server bans her: its event over RTM opens the ban notice, and its OK ends the call.
        serverPost(null, "/admin/ban", "{\"uid\":\"" + me + "\",\"hours\":24,\"reason\":\"Spam\"}");
        // The ban notice opens as a separate DialogActivity that the app starts.
        Robolectric.buildActivity(DialogActivity.class, startedByApp(DialogActivity.class)).setup();
        // 200 ms of main-looper time lets the dialog be created and shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your account has been suspended", shadowOf(dialog).getTitle().toString());
        // The message is the reason, a newline, the ban label, the hours as a number, then the
        // hour unit: "Spam\n" + label + 24 + unit.
        assertEquals("Spam\n" + screen.getString(R.string.reason_forbid) + 24 + screen.getString(R.string.hour),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent end = waitForScreen(screen, CallingEnd.class);
        assertTrue(screen.isFinishing());
        // A call ended by a ban still pays her the started minute.
        assertEquals(40, end.getIntExtra("videoCandy", 0));
        caller.presence(channel, false);
    }
}
