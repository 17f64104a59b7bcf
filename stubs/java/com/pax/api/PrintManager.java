package com.pax.api;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device API's printer. prnInit starts a page, prnBitmap adds to it and prnStart
 * prints it: each printed bitmap is kept, in order, so a run can look at it or save it as PNG
 * (Bitmap.compress). A run sets the printer's status (0 ready, else the device's error code, e.g. 2
 * out of paper, that prnStatus answers and prnStart throws as PrinterDevException) and its cutter
 * (-1 none, else the cut mode prnGetCutMode answers); the gray level and the cuts made are kept.
 */
public class PrintManager {
    private static PrintManager instance = new PrintManager();

    public int status;
    public int cutter = 0;
    public int gray;
    /** Each cut made, in order: the mode preset for a page when it is printed, or given to prnCutPaper. */
    public final List<Integer> cuts = new ArrayList<>();
    public final List<Bitmap> printed = new ArrayList<>();
    private final List<Bitmap> page = new ArrayList<>();
    private int presetCut = -1;

    public static class PrinterDevException extends Exception {
        public final byte exceptionCode;

        PrinterDevException(int exceptionCode) {
            super("printer error " + exceptionCode);
            this.exceptionCode = (byte) exceptionCode;
        }
    }

    public static synchronized PrintManager getInstance() {
        return instance;
    }

    /** Gives a new printer, ready, with a cutter and nothing printed. */
    public static synchronized void reset() {
        instance = new PrintManager();
    }

    public synchronized void prnInit() {
        page.clear();
        presetCut = -1;
    }

    public synchronized void prnSetGray(int level) {
        gray = level;
    }

    public synchronized void prnBitmap(Bitmap bitmap) {
        page.add(bitmap);
    }

    public synchronized int prnGetCutMode() {
        return cutter;
    }

    public synchronized void prnPresetCutPaper(int mode) {
        presetCut = mode;
    }

    public synchronized void prnStart() throws PrinterDevException {
        if (status != 0) {
            throw new PrinterDevException(status);
        }
        printed.addAll(page);
        page.clear();
        if (presetCut >= 0) {
            cuts.add(presetCut);
        }
    }

    public synchronized byte prnStatus() {
        return (byte) status;
    }

    public synchronized int prnCutPaper(int mode) {
        cuts.add(mode);
        return 0;
    }
}
