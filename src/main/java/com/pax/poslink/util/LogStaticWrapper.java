package com.pax.poslink.util;

import com.pax.poslink.Log;

/**
 * One logger instance for the whole library; each call hands on to Log.
 */
public class LogStaticWrapper {
    /**
     * The instance is created eagerly when the class loads, so getLog never returns null.
     */
    private static final LogStaticWrapper instance = new LogStaticWrapper();

    public static LogStaticWrapper getLog() {
        return instance;
    }

    public void v(String msg) {
        Log.v(msg);
    }

    public void d(String msg) {
        Log.d(msg);
    }

    public void e(String msg) {
        Log.e(msg);
    }

    public void exceptionLog(Exception e) {
        Log.exceptionLog(e);
    }

    public void debugExceptionPrint(Exception e) {
        // The stack trace goes to debug level, unlike exceptionLog.
        Log.d(android.util.Log.getStackTraceString(e));
    }
}
