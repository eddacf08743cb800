package com.lemon.coolchat.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.ChatActivity;
import com.lemon.coolchat.activity.MainActivity;
import com.lemon.coolchat.database.dao.ChatRecordDao;
import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** The conversation list, MainActivity's second page, with a seed user writing from the other end. */
public class MessageFragmentTest extends AppTestBase {

    /** Signs in with an empty chat store (the store outlives one test); a text from each seed user; the main screen. */
    private static MainActivity mainWithTextsFrom(String... peers) throws Exception {
        signInToMainScreen();
        // Cleared before sending, so the unread count below counts only these texts.
        ChatRecordDao.getInstance().deleteAll();
        String me = PrefsStore.getInstance().getUserId();
        for (String id : peers) {
            peerSendText(seedSignIn(id), me, "hello from " + id);
        }
        // Each peer sends one text, so the wait ends when there are as many unread records as
        // peers.
        waitFor(() -> ChatRecordDao.getInstance().findUnread().size() == peers.length);
        // The main screen is built after the texts are stored, so its list starts with them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A new main screen on the message page with an empty list, once what earlier tests sent has arrived. */
    private static MainActivity emptyListShown() throws Exception {
        mainWithTextsFrom("sari"); // (it reaches the app after all that was sent to it before)
        // Clears sari's text and all that arrived before it, so the new screen's list starts
        // empty.
        ChatRecordDao.getInstance().deleteAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.tab_message));
        return main;
    }

    private static void pickMenu(MainActivity main, int item) {
        main.findViewById(R.id.iv_toolbarMore).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is called directly with the item looked up by id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private static void after1s() {
        // 1100 ms lets the main looper run just past a one-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void aMessageFromAStrangerShowsWithTheNameFetchedAndOpeningItMarksItRead() throws Exception {
        MainActivity main = mainWithTextsFrom("ayu");
        JsonObject ayu = seedSignIn("ayu");
        RecyclerView list = main.findViewById(R.id.swipe_target);
        // A stranger's profile must be fetched into SimpleBroadcasterDao before its row can show a
        // name.
        waitFor(() -> SimpleBroadcasterDao.getInstance().findByUid(ayu.get("uid").getAsString()) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.unReadLayout).getVisibility());
        print(main);
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ayu.get("uid").getAsString(), chat.getStringExtra("intend_data"));
        // The read mark is stored by the click itself; the badge hides only after the looper runs.
        assertEquals(0, ChatRecordDao.getInstance().findUnread().size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.unReadLayout).getVisibility());
    }

    @Test
    public void anImMessageArrivingWhileTheListIsShownAddsItsRowAndTheBadge() throws Exception {
        MainActivity main = emptyListShown();
        RecyclerView list = main.findViewById(R.id.swipe_target);

        peerSendText(seedSignIn("layla"), PrefsStore.getInstance().getUserId(), "are you there?");
        waitFor(() -> "1".equals(((TextView) main.findViewById(R.id.unreadView)).getText().toString())
                && list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.unReadLayout).getVisibility());
        assertEquals("are you there?", ((TextView) listItem(list, 0).findViewById(R.id.conv_content)).getText().toString());
    }

    @Test
    public void aServiceNoticeArrivingWhileTheListIsShownAddsItsRowAndTheBadge() throws Exception {
        MainActivity main = emptyListShown();
        RecyclerView list = main.findViewById(R.id.swipe_target);

        // An upload the server takes in: the service account sends a system notice over IM.
        api("/api/submitMedia", "{\"type\":\"photo\",\"path\":\"u/notice.jpg\"}", PrefsStore.getInstance().getString("apikey"));
        TextView unread = main.findViewById(R.id.unreadView);
        waitFor(() -> "1".equals(unread.getText().toString()) && list.getAdapter().getItemCount() == 1);
        // The notice text is compared verbatim.
        assertEquals("Your photo was approved", ((TextView) listItem(list, 0).findViewById(R.id.conv_content)).getText().toString());
    }

    @Test
    public void deletingAChatRemovesItsRowRecordsAndUnreadCount() throws Exception {
        MainActivity main = mainWithTextsFrom("layla", "mia");
        RecyclerView list = main.findViewById(R.id.swipe_target);
        TextView unread = main.findViewById(R.id.unreadView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("2", unread.getText().toString());
        // Captured before the delete, while row 1 still holds this view.
        View other = list.findViewHolderForAdapterPosition(1).itemView;
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Dialog item 0 on a long-pressed chat deletes it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A long press on the other row before the list is laid out again finds no position: nothing opens.
        AlertDialog deleteDialog = ShadowAlertDialog.getLatestAlertDialog();
        other.performLongClick();
        assertEquals(deleteDialog, ShadowAlertDialog.getLatestAlertDialog());

        assertEquals(1, list.getAdapter().getItemCount());
        // The chat's records are removed too, not only its row.
        assertEquals(1, ChatRecordDao.getInstance().findRecentChats().size());
        shadowOf(Looper.getMainLooper()).idle();
        // The badge goes from 2 to 1 only after the looper has run.
        assertEquals("1", unread.getText().toString());
    }

    @Test
    public void clearingAllEmptiesTheListAndTheBadge() throws Exception {
        MainActivity main = mainWithTextsFrom("sari", "ayu");
        RecyclerView list = main.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("2", ((TextView) main.findViewById(R.id.unreadView)).getText().toString());

        pickMenu(main, R.id.clear_message);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing takes effect after a delay of about a second.
        after1s();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, ChatRecordDao.getInstance().findRecentChats().size());
        assertEquals(View.GONE, main.findViewById(R.id.unReadLayout).getVisibility());
    }

    @Test
    public void markingAllReadClearsTheUnreadCountsAndTheBadge() throws Exception {
        MainActivity main = mainWithTextsFrom("mia", "layla");
        RecyclerView list = main.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        pickMenu(main, R.id.all_read);
        after1s();
        waitFor(() -> true);
        assertEquals(0, ChatRecordDao.getInstance().findUnread().size());
        // Marking all read keeps both rows; only the counts go.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.unReadLayout).getVisibility());
    }
}
