/*
 * Appends one timestamped info line per call to a single log file, opening and closing the file
 * each time.
 */
package com.pax.poslink.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to poslink.log in java.io.tmpdir (the app's cache folder on a device).
 */
public class FileLogger {
    private static final File FILE = new File(System.getProperty("java.io.tmpdir"), "poslink.log");

    /**
     * Synchronized, so lines written through this class never interleave; each line reads time,
     * then "I/", tag, ": " and message.
     */
    public static synchronized void i(String tag, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer writer = new FileWriter(FILE, true)) {
            writer.write(time + " I/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            android.util.Log.e(tag, msg, e);
        }
    }
}
