package com.lemon.coolchat.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Records an uncaught exception (the Logan log and a file under CommonUtils.crashDir), then hands
 * it on to the handler that was installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context ctx) {
        // May be null when no handler was installed before.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installing twice must not chain the handler to itself.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Everything in here is best effort; the original exception is still passed on below.
        try {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            String report = "thread " + thread.getName() + " version "
                    + ApplicationHelper.getInstance().getVersionName() + "\n" + trace;
            LogUtils.logError("CrashHandler", report);
            saveReport(report);
        } catch (Throwable ignored) {
            // Recording must never hide the original crash.
        }
        // Called last, so the previous handler ends the process only after the report is written.
        // When there was none, nothing more is done here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveReport(String report) {
        // Named by millisecond, so two crashes in the same millisecond write to one file.
        File file = new File(CommonUtils.crashDir, "crash_" + System.currentTimeMillis() + ".log");
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(report.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
