package com.pax.poslink;

/**
 * The library's log, written to android.util.Log.
 */
public class Log {
    private static final String TAG = "POSLink";

    public static void v(String msg) {
        android.util.Log.v(TAG, msg);
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void exceptionLog(Throwable e) {
        android.util.Log.e(TAG, android.util.Log.getStackTraceString(e));
    }

    /**
     * Shows a message as text with each control byte as [hh], headed by its direction (0 = sent,
     * 1 = received).
     */
    public static String convert2Hex(String data, int direction) {
        // Any direction other than 0 is labelled RECV.
        StringBuilder sb = new StringBuilder(direction == 0 ? "SEND: " : "RECV: ");
        if (data == null) {
            return sb.append("null").toString();
        }
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            // Only the low byte is shown, so FS (0x1C) prints as [1c] and a char of 0x141 prints
            // as [41].
            if (c < 0x20 || c >= 0x7F) {
                sb.append(String.format("[%02x]", c & 0xFF));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
