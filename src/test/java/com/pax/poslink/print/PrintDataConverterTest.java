/*
 * Checks how PrintDataConverter.parse turns escaped print text into a list of PrintDataItems, each
 * holding text or a barcode bitmap together with the alignment, font and invert flag in force for
 * it. Tests cover escapes that set the style of what follows, elements that expand to text,
 * barcode fields, and input that parse must refuse with an exception.
 */
package com.pax.poslink.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrintDataConverterTest {
    private static List<PrintDataItem> parse(String data) throws Exception {
        return PrintDataConverter.parse(data).getPrintDataItems();
    }

    private static void assertText(String text, int align, int font, boolean invert, PrintDataItem item) {
        assertEquals(text, item.text);
        assertEquals(align, item.align);
        assertEquals(font, item.font);
        assertEquals(invert, item.invert);
    }

    @Test
    public void eachEscapeSetsWhatFollows() throws Exception {
        List<PrintDataItem> items = parse("\\C\\3Title\n\\L\\1a\\Ib\nc\\R\\2d");
        // Seven items: Title, a line break, a, b, a line break, c and d; every newline becomes its
        // own item.
        assertEquals(7, items.size());
        assertText("Title", PrintDataItem.ALIGN_CENTER, PrintDataItem.FONT_BIG, false, items.get(0));
        // A line break item has null text but carries the alignment and font in force when it was
        // reached.
        assertText(null, PrintDataItem.ALIGN_CENTER, PrintDataItem.FONT_BIG, false, items.get(1));
        assertText("a", PrintDataItem.ALIGN_LEFT, PrintDataItem.FONT_SMALL, false, items.get(2));
        assertText("b", PrintDataItem.ALIGN_LEFT, PrintDataItem.FONT_SMALL, true, items.get(3));
        // alignment and font hold over the line break, invert ends with its line
        assertText("c", PrintDataItem.ALIGN_LEFT, PrintDataItem.FONT_SMALL, false, items.get(5));
        assertText("d", PrintDataItem.ALIGN_RIGHT, PrintDataItem.FONT_NORMAL, false, items.get(6));
    }

    @Test
    public void elementsGiveTheirText() throws Exception {
        // Date and Time expand to the current date and time, while Header, Trailer and Disclaimer
        // add nothing here, so the whole line stays one item.
        List<PrintDataItem> items = parse("On \\$Date at \\$Time\\$Header\\$Trailer\\$Disclaimer.");
        assertEquals(1, items.size());
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        assertTrue(items.get(0).text, items.get(0).text.matches("On " + today + " at \\d\\d:\\d\\d:\\d\\d\\."));
    }

    @Test
    public void aBarcodeTakesTheValueByItsLength() throws Exception {
        // The fields are type, width, value length and value; a length of 3 takes a,b including
        // its comma, and the newline after it is item 1.
        List<PrintDataItem> items = parse("\\$BARD,4,200,3,a,b\nX\\$BARD,11,120,2,QR");
        assertNull(items.get(0).text);
        assertTrue(items.get(0).barcode.getWidth() >= 200);
        assertEquals(PrintDataConverter.BARCODE_HEIGHT, items.get(0).barcode.getHeight());
        assertEquals("X", items.get(2).text);
        assertEquals(120, items.get(3).barcode.getWidth());
        // Type 11 gives a square, 120 by 120, at the given width.
        assertEquals(120, items.get(3).barcode.getHeight());
    }

    @Test
    public void whatCannotBeReadIsRefused() throws Exception {
        // Refused: an unknown escape, a trailing backslash, an unknown element, a length of 9 with
        // only 2 characters given, and a type that is not a number.
        for (String data : new String[] {"\\X", "text\\", "\\$Logo", "\\$BARD,4,200,9,12", "\\$BARD,x,1,1,a"}) {
            try {
                parse(data);
                fail(data);
            } catch (PrintDataException expected) {
                // refused
            }
        }
        // These inputs read correctly but describe a barcode that cannot be built: type 99, and
        // type 7 with the value ABC.
        for (String data : new String[] {"\\$BARD,99,200,1,1", "\\$BARD,7,200,3,ABC"}) {
            try {
                parse(data);
                fail(data);
            } catch (PrintDataConverter.BarcodeParser.BarcodeFormatException expected) {
                // refused
            }
        }
    }
}
