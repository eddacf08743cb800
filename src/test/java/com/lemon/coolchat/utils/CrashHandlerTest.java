package com.lemon.coolchat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dianping.logan.Logan;
import com.lemon.coolchat.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** An uncaught exception is recorded (crash file and log) and handed on to the handler installed before. */
public class CrashHandlerTest extends AppTestBase {

    @Test
    public void anUncaughtExceptionIsRecordedAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        try {
            // This must come before init, so CrashHandler takes the recording handler as the one
            // to hand on to.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());

            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash for the test");
            });
            crashing.start();
            // The uncaught handler runs on the crashing thread before it ends, so handedOn is set
            // once join returns.
            crashing.join();

            assertEquals("crash for the test", handedOn[0].getMessage());
            // Only files whose names start with crash_ count as reports.
            File[] reports = new File(CommonUtils.crashDir).listFiles((d, n) -> n.startsWith("crash_"));
            assertTrue(reports != null && reports.length > 0);
            boolean found = false;
            for (File f : reports) {
                found |= new String(Files.readAllBytes(f.toPath())).contains("crash for the test");
            }
            assertTrue(found);
            Logan.f();
            File[] logs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logan_v1").listFiles();
            assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("crash for the test"));
        } finally {
            // Restores the runner's handler for the later tests in this JVM.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
