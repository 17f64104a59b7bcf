package com.pax.poslink.print;

import com.google.zxing.common.BitMatrix;

/**
 * One piece of a formatted print string: a text or a barcode, with the alignment, font size and
 * invert that were set before it; with neither it is a line break, which ends its line.
 */
public class PrintDataItem {
    /**
     * The align values index the per-line width sums and start positions in PrintDataConverter, so
     * they must stay 0 to 2.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    /**
     * The font values index FONT_SIZES directly, so they start at 1.
     */
    public static final int FONT_SMALL = 1;
    public static final int FONT_NORMAL = 2;
    public static final int FONT_BIG = 3;

    /**
     * When both text and barcode are null, the item is a line break.
     */
    final String text;
    final BitMatrix barcode;
    final int align;
    final int font;
    final boolean invert;

    PrintDataItem(String text, BitMatrix barcode, int align, int font, boolean invert) {
        this.text = text;
        this.barcode = barcode;
        this.align = align;
        this.font = font;
        this.invert = invert;
    }
}
