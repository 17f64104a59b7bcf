/*
 * Checks end to end what POSLinkPrinter puts on paper, using the bitmaps, cut modes and gray level
 * that PrintManager records in its fields. Each test sends a job with a Result listener and blocks
 * in Result.await until the job's single callback arrives. The printed bitmap is then read back as
 * bands of dark rows, so that alignment, font size and inversion can be checked from pixel
 * positions. setUp puts back the E500 model, an empty PrintManager, printer support and
 * model-chosen width before each test, because the printer is one shared instance.
 */
package com.pax.poslink.peripheries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.pax.api.BaseSystemManager;
import com.pax.api.PrintManager;
import com.pax.poslink.CommSetting;
import com.pax.poslink.peripheries.POSLinkPrinter.PrintDataFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.TerminalStandIn;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    /**
     * The same application context is passed to getInstance each time, so every test drives one
     * printer object whose settings carry over unless setUp resets them.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final POSLinkPrinter printer = POSLinkPrinter.getInstance(context);

    /** What a print job reported: "OK", or the error's code; and the thread it came on. */
    private static class Result implements POSLinkPrinter.PrintListener {
        /**
         * The latch counts down once, so only the first callback is awaited; code and thread keep
         * whatever the last callback wrote.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String code;
        Thread thread;

        public void onSuccess() {
            finish("OK");
        }

        public void onError(ProcessResult processResult) {
            finish(processResult.getCode());
        }

        private void finish(String result) {
            code = result;
            // Recording the calling thread lets the no-printer test check that the callback is
            // delivered on the main looper.
            thread = Thread.currentThread();
            done.countDown();
        }

        String await() throws InterruptedException {
            // A job that never calls back fails the test after 10 seconds instead of hanging.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return code;
        }
    }

    @Before
    public void setUp() {
        ShadowBuild.setModel("E500");
        // Clears what earlier tests printed and cut, so index 0 of cuts and the size of printed
        // refer only to this test.
        PrintManager.reset();
        BaseSystemManager.getInstance().getDeviceInfo().isPrinterSupport = 1;
        // Another test sets the width to 300, so it goes back to 0 here, which makes prints take
        // the model's width, 576 for the E500.
        printer.setPrintWidth(0);
    }

    private static Bitmap lastPrinted() {
        List<Bitmap> printed = PrintManager.getInstance().printed;
        // The newest bitmap is the last one added; this throws if nothing was printed.
        return printed.get(printed.size() - 1);
    }

    private static boolean dark(Bitmap bitmap, int x, int y) {
        // Only the red channel is compared, which is enough for black and white output; black
        // gives 0 and is dark, white gives 255.
        return Color.red(bitmap.getPixel(x, y)) < 128;
    }

    /** The runs of rows with dark pixels: top, bottom (exclusive), leftmost and rightmost dark x. */
    private static List<int[]> bands(Bitmap bitmap) {
        List<int[]> bands = new ArrayList<>();
        int[] band = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            int min = -1, max = -1;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (dark(bitmap, x, y)) {
                    // The first dark x in the row is kept as min, and each later dark x moves max,
                    // so for dark pixels at 3, 4 and 10 the row gives min 3 and max 10.
                    min = min < 0 ? x : min;
                    max = x;
                }
            }
            if (min < 0) {
                // A fully light row closes the current band, so the next dark row opens a new one;
                // the blank gap between receipt lines is what separates them.
                band = null;
            } else if (band == null) {
                band = new int[] {y, y + 1, min, max};
                bands.add(band);
            } else {
                // A dark row that follows another extends the band downward and widens its x
                // range, so rows 5 to 7 form the band {5, 8, min, max}.
                band[1] = y + 1;
                band[2] = Math.min(band[2], min);
                band[3] = Math.max(band[3], max);
            }
        }
        return bands;
    }

    private static void assertCentred(int width, int[] band) {
        // Compares the left margin with the right margin and allows 3 pixels of rounding; a
        // 100-pixel band at x 238..337 on width 576 has margins 238 and 576-1-337 = 238.
        assertEquals(band[2], width - 1 - band[3], 3);
    }

    @Test
    public void printsAFormattedReceiptWhereTheFormatPutsEachPart() throws Exception {
        String receipt = new PrintDataFormatter().addCenterAlign().addBigFont().addContent("RECEIPT")
                .addLineSeparator().addLineSeparator()
                .addNormalFont().addLeftAlign().addContent("Coffee").addRightAlign().addContent("3.50")
                .addLineSeparator().addLineSeparator()
                .addSmallFont().addLeftAlign().addDate().addContent(" ").addTime()
                .addLineSeparator().addLineSeparator()
                .addNormalFont().addCenterAlign().addInvert().addContent(" PAID ")
                .addLineSeparator().addLineSeparator()
                .addBarcode(4, 300, "123456").build();
        Result result = new Result();
        printer.print(receipt, result);
        assertEquals("OK", result.await());

        Bitmap printed = lastPrinted();
        assertEquals(576, printed.getWidth());
        List<int[]> bands = bands(printed);
        // Five bands: the title, the item line, the date and time, the inverted PAID, and the
        // barcode; the double separators leave blank rows between them.
        assertEquals(5, bands.size());
        int[] title = bands.get(0), item = bands.get(1), date = bands.get(2), paid = bands.get(3),
                barcode = bands.get(4);
        assertCentred(576, title);
        // Band height stands in for font size, so the big-font title must be taller than the
        // small-font date.
        assertTrue(title[1] - title[0] > date[1] - date[0]);
        // Coffee and 3.50 share one band, so the left-aligned part starts within 6 pixels of the
        // left edge and the right-aligned part ends within 6 pixels of the right edge.
        assertTrue(item[2] < 6 && item[3] > 576 - 6);
        // The small-font date and time start at the left and end before the middle, x 288.
        assertTrue(date[2] < 6 && date[3] < 288);
        assertCentred(576, paid);
        // The pixel one step inside the top-left corner of the PAID band must be dark, which is
        // what the inverted section is expected to show there.
        assertTrue(dark(printed, paid[2] + 1, paid[0] + 1));
        assertCentred(576, barcode);
        // The barcode band is exactly 80 rows tall, whatever height is given in addBarcode.
        assertEquals(80, barcode[1] - barcode[0]);
        assertEquals(1, PrintManager.getInstance().printed.size());
        // The receipt is followed by one full paper cut on the E500.
        assertEquals(POSLinkPrinter.CutMode.FULL_PAPER_CUT, (int) PrintManager.getInstance().cuts.get(0));

        Result sync = new Result();
        printer.print("\\CSYNC", sync, true);
        assertEquals("OK", sync.await());
        // The three-argument print form also reports OK and adds a second bitmap.
        assertEquals(2, PrintManager.getInstance().printed.size());
    }

    @Test
    public void printsABitmapCentredOrRightAlignedOnTheModelsWidth() throws Exception {
        Bitmap black = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        Result centred = new Result();
        printer.print(black, centred, 1);
        assertEquals("OK", centred.await());
        assertEquals(576, lastPrinted().getWidth());
        // A 100-pixel-wide bitmap with mode 1 is centred on 576: (576 - 100) / 2 = 238.
        assertEquals(238, bands(lastPrinted()).get(0)[2]);

        Result right = new Result();
        printer.print(black, right, 2);
        assertEquals("OK", right.await());
        // Mode 2 right-aligns it: 576 - 100 = 476 to the left of it, and its last column is 575.
        assertEquals(476, bands(lastPrinted()).get(0)[2]);
        assertEquals(575, bands(lastPrinted()).get(0)[3]);

        Result none = new Result();
        printer.print((Bitmap) null, none, 1);
        // A null bitmap gets the same code as empty text in errorsComeWithTheirCodes.
        assertEquals("209912", none.await());
    }

    @Test
    public void errorsComeWithTheirCodes() throws Exception {
        Result empty = new Result();
        printer.print("", empty);
        assertEquals("209912", empty.await());

        Result badBarcode = new Result();
        printer.print(new PrintDataFormatter().addBarcode(7, 200, "ABC").build(), badBarcode);
        // Barcode type 7 with the value ABC is refused with its own code.
        assertEquals("209918", badBarcode.await());

        PrintManager.getInstance().status = 2;
        Result noPaper = new Result();
        printer.print("\\LTEXT", noPaper);
        assertEquals("209904", noPaper.await());
        // With status 2 the job fails before any bitmap is added.
        assertTrue(PrintManager.getInstance().printed.isEmpty());
        // the device's code keeps its sign; a code the map lacks is a printer error
        PrintManager.getInstance().status = -16;
        Result unfinished = new Result();
        printer.print("\\LTEXT", unfinished);
        assertEquals("209909", unfinished.await());
        PrintManager.getInstance().status = 50;
        Result unknown = new Result();
        printer.print("\\LTEXT", unknown);
        assertEquals("Printer Error", unknown.await());
    }

    @Test
    public void withNoPrinterTheTextGoesToTheTerminalThroughPosLink() throws Exception {
        BaseSystemManager.getInstance().getDeviceInfo().isPrinterSupport = 0;
        try (TerminalStandIn terminal = new TerminalStandIn()) {
            CommSetting setting = new CommSetting();
            setting.setType("TCP");
            setting.setDestIP("127.0.0.1");
            setting.setDestPort(terminal.listen(0));
            setting.setTimeOut(5000);
            String text = new PrintDataFormatter().addCenterAlign().addContent("THANK YOU").build();
            Result result = new Result();
            printer.print(text, setting, result);
            long deadline = System.currentTimeMillis() + 10000;
            // The result is posted to the paused main looper, so the test keeps idling it until
            // the callback runs or 10 seconds pass.
            while (result.done.getCount() > 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            assertEquals("OK", result.await());
            assertEquals(Looper.getMainLooper().getThread(), result.thread);
            // Without a printer the formatted text reaches the terminal unchanged, prefixed with
            // PRINTER:.
            assertEquals("PRINTER:" + text, terminal.pushed().get(0));
        }
        Result noSetting = new Result();
        // Without a printer and without a CommSetting there is nowhere to send the text, so the
        // job fails and nothing is printed.
        printer.print("\\CTEXT", noSetting);
        assertEquals("209900", noSetting.await());
        assertTrue(PrintManager.getInstance().printed.isEmpty());
    }

    @Test
    public void settingsReachThePrinter() throws Exception {
        printer.setGray(POSLinkPrinter.GreyLevel.TWO_LAYER_THERMAL);
        // TWO_LAYER_THERMAL reaches PrintManager as gray level 3, and PARTIAL_PAPER_CUT below
        // reaches it as cut mode 1.
        assertEquals(3, PrintManager.getInstance().gray);
        printer.cutPaper(POSLinkPrinter.CutMode.PARTIAL_PAPER_CUT);
        assertEquals(1, (int) PrintManager.getInstance().cuts.get(0));
        assertEquals(576, printer.getRecommendWidth());
        ShadowBuild.setModel("A920");
        // The recommended width follows the current model: 576 for the E500 and 404 for the A920.
        assertEquals(404, printer.getRecommendWidth());

        // A nonzero width replaces the model's width, so the next bitmap is 300 pixels wide.
        printer.setPrintWidth(300);
        Result result = new Result();
        printer.print("\\CTEXT", result);
        assertEquals("OK", result.await());
        assertEquals(300, lastPrinted().getWidth());
        // the print's own gray level is set again, and the A920 does not cut
        assertEquals(POSLinkPrinter.GreyLevel.TWO_LAYER_THERMAL, PrintManager.getInstance().gray);
        assertEquals(1, PrintManager.getInstance().cuts.size());
    }

    @Test
    public void anUnlistedModelPrintsAtItsFamilysWidth() throws Exception {
        ShadowBuild.setModel("A77");
        Result a77 = new Result();
        printer.print("\\CA77", a77);
        assertEquals("OK", a77.await());
        // The A77 prints at the A920's width of 404, for text as well as for bitmaps, and the E900
        // prints at the E500's width of 576.
        assertEquals(404, lastPrinted().getWidth());
        Result centred = new Result();
        printer.print(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888), centred, 1);
        assertEquals("OK", centred.await());
        assertEquals(404, lastPrinted().getWidth());
        ShadowBuild.setModel("E900");
        Result e900 = new Result();
        printer.print("\\CE900", e900);
        assertEquals("OK", e900.await());
        assertEquals(576, lastPrinted().getWidth());
    }

    @Test
    public void signatureDataGivesItsStrokes() {
        // Points are x,y pairs separated by ^, and the pair 65535,0 ends one stroke and starts the
        // next.
        Bitmap signature = POSLinkPrinter.convertSignDataToBitmap(
                "125,35^126,34^129,34^133,34^139,33^7,31^1,31^0,31^65535,0^20,50^30,55^40,60");
        // x 0..139 and y 31..55 with 10 pixels of padding around
        assertEquals(160, signature.getWidth());
        assertEquals(45, signature.getHeight());
        // The point (0, 31) lands at (10, 10) once the minimum y is subtracted and 10 pixels of
        // padding are added.
        assertTrue(dark(signature, 10 + 0, 10 + 31 - 31));
        // The segment from (20, 50) to (30, 55) passes x 25 at y 52, which becomes (35, 31) in the
        // bitmap.
        assertTrue(dark(signature, 10 + 25, 10 + 52 - 31));
        // the divider starts a new stroke: nothing joins (0,31) to (20,50)
        assertTrue(!dark(signature, 10 + 10, 10 + 40 - 31));
        // A single point draws no stroke, so the method returns null.
        assertNull(POSLinkPrinter.convertSignDataToBitmap("125,35"));
    }
}
