package com.pax.poslink.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the format that POSLinkPrinter.PrintDataFormatter writes and draws it as a bitmap.
 * <p>
 * \L \C \R set the alignment and \1 \2 \3 the font size (small, normal, big) of what follows; both
 * hold until set again. \I inverts what follows up to the end of its line. "\n" ends a line.
 * \$Date and \$Time give the current date and time, \$SN# the device serial number; \$Header,
 * \$Trailer and \$Disclaimer give nothing, as no such text is set on this device.
 * \$BARD,type,width,length,value is a barcode of the value's first length characters, its type the
 * ordinal of ZXing's BarcodeFormat (e.g. 2 CODE_39, 4 CODE_128, 7 EAN_13, 11 QR_CODE), its width
 * in pixels.
 */
public class PrintDataConverter {
    /** Text size in pixels of each font, by \1 \2 \3. */
    static final int[] FONT_SIZES = {0, 20, 26, 36};
    /** Height in pixels of a barcode of one dimension; QR, Data Matrix and Aztec codes are square. */
    static final int BARCODE_HEIGHT = 80;
    /**
     * Type, width and length, each at most nine digits, so parseInt cannot overflow. The type may
     * be negative, which encode then refuses. E.g. ",4,300,5," gives type 4, width 300, length 5.
     */
    private static final Pattern BARCODE_FIELDS = Pattern.compile(",(-?\\d{1,9}),(\\d{1,9}),(\\d{1,9}),");

    /**
     * An empty string gives no items. Text after the last "\n" becomes an item without a line
     * break after it.
     */
    public static PrintDataItemContainer parse(String formatPrintStr)
            throws PrintDataException, BarcodeParser.BarcodeFormatException {
        List<PrintDataItem> items = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        int align = PrintDataItem.ALIGN_LEFT;
        int font = PrintDataItem.FONT_NORMAL;
        boolean invert = false;
        int i = 0;
        while (i < formatPrintStr.length()) {
            char c = formatPrintStr.charAt(i++);
            if (c != '\\' && c != '\n') {
                text.append(c);
                continue;
            }
            boolean barcode = c == '\\' && formatPrintStr.startsWith("$BARD", i);
            // A \$ element other than a barcode joins the current text, as the settings stay the
            // same. Any other escape may change them, so the text so far becomes an item first.
            if (c == '\n' || !formatPrintStr.startsWith("$", i) || barcode) {
                // what follows has other settings: the text so far is one item
                if (text.length() > 0) {
                    items.add(new PrintDataItem(text.toString(), null, align, font, invert));
                    text.setLength(0);
                }
            }
            // The break takes the current settings, and its font sets the height of an empty line.
            // Alignment and font carry on to the next line; invert does not.
            if (c == '\n') {
                items.add(new PrintDataItem(null, null, align, font, invert));
                invert = false;
                continue;
            }
            // A backslash at the very end reads as ' ' and falls to the unknown-escape error.
            char tag = i < formatPrintStr.length() ? formatPrintStr.charAt(i++) : ' ';
            switch (tag) {
                case 'L':
                    align = PrintDataItem.ALIGN_LEFT;
                    break;
                case 'C':
                    align = PrintDataItem.ALIGN_CENTER;
                    break;
                case 'R':
                    align = PrintDataItem.ALIGN_RIGHT;
                    break;
                case '1':
                case '2':
                case '3':
                    // '1' to '3' give 1 to 3, the FONT_ values, which index FONT_SIZES directly.
                    font = tag - '0';
                    break;
                case 'I':
                    invert = true;
                    break;
                case '$':
                    if (barcode) {
                        Matcher fields = BARCODE_FIELDS.matcher(formatPrintStr);
                        // i stood past '$'; this also skips "BARD" so the fields start at the
                        // first comma.
                        i += "BARD".length();
                        // lookingAt makes the fields start exactly at i, not anywhere later.
                        if (!fields.region(i, formatPrintStr.length()).lookingAt()) {
                            throw new PrintDataException("Barcode fields expected at " + i);
                        }
                        // The value is the next length characters after the last comma, taken
                        // literally, even backslashes or "\n". E.g. ",4,300,5,12345\n" takes
                        // "12345" and then reads the "\n".
                        i = fields.end() + Integer.parseInt(fields.group(3));
                        if (i > formatPrintStr.length()) {
                            throw new PrintDataException("Barcode value shorter than its length");
                        }
                        // Font and invert are stored but never used to draw a barcode; only the
                        // alignment places it.
                        items.add(new PrintDataItem(null, BarcodeParser.encode(Integer.parseInt(fields.group(1)),
                                Integer.parseInt(fields.group(2)), formatPrintStr.substring(fields.end(), i)),
                                align, font, invert));
                    } else {
                        i = element(formatPrintStr, i, text);
                    }
                    break;
                default:
                    // i stood past the tag, so i - 2 is the backslash. E.g. "ab\X" reports 2.
                    throw new PrintDataException("Unknown escape at " + (i - 2));
            }
        }
        if (text.length() > 0) {
            items.add(new PrintDataItem(text.toString(), null, align, font, invert));
        }
        return new PrintDataItemContainer(items);
    }

    /** Adds the text of the \$ element at start to text, and returns the index after its name. */
    private static int element(String data, int start, StringBuilder text) throws PrintDataException {
        // Names match as prefixes: "\$Datex" gives the date, then 'x' as text.
        if (data.startsWith("Date", start)) {
            text.append(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
            return start + "Date".length();
        }
        if (data.startsWith("Time", start)) {
            text.append(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()));
            return start + "Time".length();
        }
        if (data.startsWith("SN#", start)) {
            text.append(Build.SERIAL);
            return start + "SN#".length();
        }
        for (String empty : new String[] {"Header", "Trailer", "Disclaimer"}) {
            if (data.startsWith(empty, start)) {
                return start + empty.length();
            }
        }
        // start stood past '$', so start - 2 is the backslash.
        throw new PrintDataException("Unknown element at " + (start - 2));
    }

    /**
     * Draws the items line under line on a white bitmap of the given width: on each line the left
     * aligned items from the left edge, the centred ones in the middle and the right aligned ones
     * up to the right edge, each at the foot of the line.
     */
    public static Bitmap convertPrintDataToBitmap(Context context, PrintDataItemContainer container, int width,
                                                  Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        List<List<PrintDataItem>> lines = new ArrayList<>();
        List<PrintDataItem> line = new ArrayList<>();
        // A break item stays as the last item of its line, so its font counts in the line's
        // height.
        for (PrintDataItem item : container.getPrintDataItems()) {
            line.add(item);
            if (item.text == null && item.barcode == null) {
                lines.add(line);
                line = new ArrayList<>();
            }
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        int height = 0;
        // All heights are summed first, as the bitmap's size is fixed when it is made.
        for (List<PrintDataItem> each : lines) {
            height += lineHeight(each, paint);
        }
        // createBitmap refuses a height of 0, so an empty container gives one white row.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        int top = 0;
        for (List<PrintDataItem> each : lines) {
            int bottom = top + lineHeight(each, paint);
            // Indexed by ALIGN_LEFT, ALIGN_CENTER and ALIGN_RIGHT.
            int[] alignWidths = new int[3];
            for (PrintDataItem item : each) {
                alignWidths[item.align] += itemWidth(item, paint);
            }
            // Left items start at 0, the centred ones as one group in the middle, the right ones
            // end at the edge. E.g. width 384, centred 100, right 60 gives 0, 142 and 324.
            int[] x = {0, (width - alignWidths[1]) / 2, width - alignWidths[2]};
            for (PrintDataItem item : each) {
                int itemWidth = itemWidth(item, paint);
                // Each item is drawn right after the one before it of the same alignment.
                draw(canvas, paint, item, x[item.align], top, bottom, itemWidth);
                x[item.align] += itemWidth;
            }
            top = bottom;
        }
        return bitmap;
    }

    private static void draw(Canvas canvas, Paint paint, PrintDataItem item, int left, int top, int bottom,
                             int itemWidth) {
        if (item.barcode != null) {
            BitMatrix matrix = item.barcode;
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // The barcode's foot sits on the line's foot.
            canvas.drawBitmap(Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(),
                    Bitmap.Config.ARGB_8888), left, bottom - matrix.getHeight(), null);
        } else if (item.text != null) {
            // The paint is shared between items, so size and colour are set again for each one.
            paint.setTextSize(FONT_SIZES[item.font]);
            if (item.invert) {
                paint.setColor(Color.BLACK);
                // The inverted background fills the whole line height over the item's width.
                canvas.drawRect(left, top, left + itemWidth, bottom, paint);
            }
            paint.setColor(item.invert ? Color.WHITE : Color.BLACK);
            // The baseline is set a descent above the foot, so descenders end at the line's foot.
            canvas.drawText(item.text, left, bottom - paint.getFontMetrics().descent, paint);
        }
    }

    private static int itemWidth(PrintDataItem item, Paint paint) {
        if (item.barcode != null) {
            // This is the matrix's own width, not the width asked for in the element.
            return item.barcode.getWidth();
        }
        paint.setTextSize(FONT_SIZES[item.font]);
        // A break item is 0 wide.
        return item.text == null ? 0 : (int) Math.ceil(paint.measureText(item.text));
    }

    /** The tallest item's height; a line break counts as text of its font. */
    private static int lineHeight(List<PrintDataItem> line, Paint paint) {
        int height = 0;
        for (PrintDataItem item : line) {
            if (item.barcode != null) {
                height = Math.max(height, item.barcode.getHeight());
            } else {
                paint.setTextSize(FONT_SIZES[item.font]);
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // Ascent is negative, so descent - ascent is the font's full height.
                height = Math.max(height, (int) Math.ceil(metrics.descent - metrics.ascent));
            }
        }
        return height;
    }

    /** Encodes a barcode element's value with ZXing. */
    public static class BarcodeParser {
        /** A barcode type that is not known or that cannot encode the value. */
        public static class BarcodeFormatException extends Exception {
            public BarcodeFormatException(String message) {
                super(message);
            }
        }

        static BitMatrix encode(int type, int width, String value) throws BarcodeFormatException {
            BarcodeFormat[] formats = BarcodeFormat.values();
            // The type is an ordinal of the ZXing BarcodeFormat in use. A negative type from the
            // pattern is refused here.
            if (type < 0 || type >= formats.length) {
                throw new BarcodeFormatException("Unknown barcode type " + type);
            }
            BarcodeFormat format = formats[type];
            boolean square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX
                    || format == BarcodeFormat.AZTEC;
            try {
                // ZXing reports a value or format it cannot encode with either exception; both
                // become BarcodeFormatException.
                return new MultiFormatWriter().encode(value, format, width, square ? width : BARCODE_HEIGHT);
            } catch (WriterException | IllegalArgumentException e) {
                throw new BarcodeFormatException(format + ": " + e.getMessage());
            }
        }
    }
}
