package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.binding.MessageManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Editing the own nickname, introduction and domain from the profile screen of the "me" tab. */
public class EditSaveActivityTest extends AppTestBase {

    @Test
    public void fieldsAreSavedAndShownAndOnlyANicknameRenamesTheChatUser() {
        MainActivity main = meTab(null);
        main.findViewById(R.id.btn_edit).performClick();
        SelfInfoActivity info = Robolectric.buildActivity(SelfInfoActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();

        // The name is typed with spaces around it; the shown nickname and the chat user's name
        // both come back trimmed.
        edit(info, R.id.self_info_nickname_layout, R.id.tv_save, "  New Name ");
        assertEquals("New Name", ((TextView) info.findViewById(R.id.self_info_nickname)).getText().toString());
        assertEquals("New Name", MessageManager.getCurrentUser().getName());

        // The intro is saved with the top bar's right text and the domain with tv_save, so both
        // save controls are covered.
        edit(info, R.id.self_info_intro_layout, R.id.top_bar_right_tv, "About me");
        edit(info, R.id.self_info_domain_layout, R.id.tv_save, "example.org");
        assertEquals("About me", ((TextView) info.findViewById(R.id.self_info_intro)).getText().toString());
        assertEquals("example.org", ((TextView) info.findViewById(R.id.self_info_domain)).getText().toString());
        // Saving the intro and the domain leaves the chat user's name as the nickname left it.
        assertEquals("New Name", MessageManager.getCurrentUser().getName());

        JsonObject self = selfOnServer();
        assertEquals("New Name", self.get("nickname").getAsString());
        assertEquals("About me", self.get("intro").getAsString());
        assertEquals("example.org", self.get("domain").getAsString());
    }

    private static void edit(SelfInfoActivity info, int row, int save, String text) {
        info.findViewById(row).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        EditSaveActivity edit = Robolectric.buildActivity(EditSaveActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_content)).setText(text);
        edit.findViewById(save).performClick();
        // The edit screen finishes only once saving is done; its result is then handed back to the
        // profile screen as the system would.
        waitFor(edit::isFinishing);
        shadowOf(info).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }
}
