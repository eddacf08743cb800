package com.lemon.coolchat.utils;

import static org.junit.Assert.assertTrue;

import com.dianping.logan.Logan;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.signal.AgoraSignalManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The app's log: lines written through LogUtils land in the day's Logan file, which uploads when the server asks. */
public class LoganUtilsTest extends AppTestBase {

    @Test
    public void theServerAsksForTheDaysLogWhichIsUploadedAndDeleted() throws Exception {
        signInToMainScreen();
        // The upload request arrives as an RTM event, so the app must be online first.
        waitFor(() -> AgoraSignalManager.getInstance().isOnline());
        LogUtils.logError("LoganUtilsTest", "a line to upload");
        Logan.f();
        File[] files = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logan_v1").listFiles();
        // Exactly one file, the day's file, which the wait below watches.
        assertTrue(files != null && files.length == 1);
        assertTrue(logged(files[0]).contains("a line to upload"));

        // The server's event over RTM: the app uploads the day's file, and deletes it once the server names it
        // (later lines start a new one).
        serverPost(null, "/admin/uploadLogs", "{\"uid\":\"" + PrefsStore.getInstance().getUserId() + "\"}");
        // files[0] was taken before the request; logged gives "" once the file is gone, which ends
        // the wait.
        waitFor(() -> !logged(files[0]).contains("a line to upload"));
    }

    private static String logged(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
