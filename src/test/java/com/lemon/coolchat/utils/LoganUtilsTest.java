package com.lemon.coolchat.utils;

import static org.junit.Assert.assertTrue;

import com.dianping.logan.Logan;
import com.lemon.coolchat.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The app's log: lines written through LogUtils land in the day's Logan file, which uploads to the server. */
public class LoganUtilsTest extends AppTestBase {

    @Test
    public void theDaysLogIsWrittenAndUploadedToTheServer() throws Exception {
        LogUtils.logError("LoganUtilsTest", "a line to upload");
        Logan.f();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logan_v1");
        File[] files = dir.listFiles();
        assertTrue(files != null && files.length == 1);
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("a line to upload"));

        // The server keeps the upload and names the day's file, which the app then deletes.
        LoganUtils.uploadLogs();
        waitFor(() -> !files[0].exists());
    }
}
