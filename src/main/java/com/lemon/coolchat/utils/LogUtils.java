/*
 * Level-named logging entry points that all funnel into one private switch, which forwards to
 * LoganUtils or, for the ignored level, drops the message.
 */
package com.lemon.coolchat.utils;

public class LogUtils {

    // Centralized log method to reduce duplication
    private static void log(LogLevel level, String tag, String message) {
        // VERBOSE, DEBUG and ERROR go to the LoganUtils methods that write Logan levels 1, 2 and
        // 3; IGNORED and any other value write nothing.
        switch (level) {
            case VERBOSE:
                LoganUtils.logVerbose(tag, message);
                break;
            case DEBUG:
                LoganUtils.logDebug(tag, message);
                break;
            case ERROR:
                LoganUtils.logError(tag, message);
                break;
            default:
            case IGNORED:
                // Do nothing
                break;
        }
    }

    public static void logVerbose(String tag, String message) {
        log(LogLevel.VERBOSE, tag, message);
    }

    public static void logDebug(String tag, String message) {
        log(LogLevel.DEBUG, tag, message);
    }

    public static void logError(String tag, String message) {
        log(LogLevel.ERROR, tag, message);
    }

    public static void logIgnored(String tag, String message) {
        log(LogLevel.IGNORED, tag, message);
    }

    /**
     * Written at error level under the fixed tag "default".
     */
    public static void logDefault(String message) {
        log(LogLevel.ERROR, "default", message);
    }

    // Enum to represent different logging levels
    private enum LogLevel {
        VERBOSE,
        DEBUG,
        ERROR,
        IGNORED
    }
}
