/*
 * Checks the device reader wrappers against the PiccManager, IccManager, PedManager and
 * PaxFingerprintManager singletons, whose fields the tests set before a call and read after it.
 * Each test loads a card, slot or finger into a singleton, drives the wrapper, then compares what
 * comes back, or what the singleton recorded, with the expected values. Device failures are caught
 * through piccError and iccError and compared as error enums. The singletons keep their state from
 * test to test, so tests set the fields they depend on, such as picc.card or icc.slots, before
 * using them.
 */
package com.pax.poslink.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pax.api.IccManager;
import com.pax.api.PiccManager;
import com.pax.api.fingerprint.PaxFingerprintManager;
import com.pax.poslink.entity.ApduRespInfo;
import com.pax.poslink.entity.ApduSendInfo;
import com.pax.poslink.entity.FingerprintResult;
import com.pax.poslink.exceptions.EIccPaxException;
import com.pax.poslink.exceptions.EPiccException;
import com.pax.poslink.exceptions.PaxIccException;
import com.pax.poslink.exceptions.PiccException;
import com.pax.poslink.internal.model.PiccCardInfo;
import com.pax.poslink.peripheries.FingerprintReader;
import com.pax.poslink.peripheries.IccCardReader;
import com.pax.poslink.peripheries.PedManager.KeyCode;
import com.pax.poslink.peripheries.PedManager.PedKeyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceReadersTest {
    private static final byte[] SERIAL = {0x11, 0x22, 0x33, 0x44};
    /**
     * Six bytes of all ones; m1Authority accepts this key in these tests, and another key fails
     * authentication.
     */
    private static final byte[] KEY = {-1, -1, -1, -1, -1, -1};

    private final Context context = RuntimeEnvironment.getApplication();
    private final PiccManager picc = PiccManager.getInstance();
    private final IccManager icc = IccManager.getInstance();
    private final PaxFingerprintManager fingerprint = PaxFingerprintManager.getInstance();

    /**
     * Casts each int to its low eight bits, so values such as 0xA4 or -1 can be written without a
     * (byte) cast on each.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /** A value block of the value at block address 5. */
    private static byte[] valueBlock(int value) {
        // Splits the value into four bytes, low byte first. For example, 100 gives 100,0,0,0, and
        // 120 - 256 = -136 gives 0x78,0xFF,0xFF,0xFF.
        byte[] v = bytes(value, value >> 8, value >> 16, value >> 24);
        // The value, its bitwise complement, the value again, then the address 5, its complement,
        // 5 and its complement. The bytes are widened to int for ~ and cut back to bytes by bytes.
        return bytes(v[0], v[1], v[2], v[3], ~v[0], ~v[1], ~v[2], ~v[3], v[0], v[1], v[2], v[3], 5, ~5, 5, ~5);
    }

    /**
     * Runs the call and returns the error enum of the PiccException it throws; a call that returns
     * normally fails the test.
     */
    private static EPiccException piccError(PiccCall call) {
        try {
            call.run();
            fail("no PiccException");
            return null;
        } catch (PiccException e) {
            return e.getPiccException();
        }
    }

    private static EIccPaxException iccError(IccCall call) {
        try {
            call.run();
            fail("no PaxIccException");
            return null;
        } catch (PaxIccException e) {
            return e.getIccException();
        }
    }

    private interface PiccCall {
        void run() throws PiccException;
    }

    private interface IccCall {
        void run() throws PaxIccException;
    }

    @Test
    public void piccReaderDetectsTheCardExchangesCommandsAndWorksItsM1Blocks() throws Exception {
        PiccCardReader reader = new PiccCardReader(context);
        reader.open();
        picc.card = null;
        // With no card, detection gives null rather than an exception.
        assertNull(reader.detectPicc((byte) 0x4d));
        picc.card = new PiccManager.Card(SERIAL, (byte) 'M', (byte) 2, bytes(9));
        // The card answers a command whose second byte is 0xA4 with the four bytes checked below,
        // and any other command with two other bytes.
        picc.card.answer = command -> command[1] == (byte) 0xA4 ? bytes(0x6F, 0x00, 0x90, 0x00) : bytes(0x6D, 0x00);
        // Mode 0x01 finds nothing even with the card present, while 0x4d, the byte value of 'M',
        // the type the card was built with, finds it.
        assertNull(reader.detectPicc((byte) 0x01));
        PiccCardInfo info = reader.detectPicc((byte) 0x4d);
        assertArrayEquals(SERIAL, info.getSerialInfo());
        assertEquals('M', info.getCardType());
        assertEquals(2, info.getCid());
        assertArrayEquals(bytes(0x6F, 0x00, 0x90, 0x00), reader.cmdExchange(bytes(0x00, 0xA4, 0x04, 0x00), 500));

        // Authenticates block 5 with KEY before the block writes and reads below, which are
        // refused without it, as the next test shows.
        reader.m1Authority((byte) 'A', (byte) 5, KEY, SERIAL);
        reader.writeM1Block((byte) 5, valueBlock(100));
        // Adds 20 to block 5's value and writes the sum, 120, to block 6, leaving block 5 at 100.
        // It then subtracts bytes(0,1,0,0), which is 256 read low byte first, in place: 120 - 256
        // = -136.
        reader.m1Operate((byte) '+', (byte) 5, bytes(20, 0, 0, 0), (byte) 6);
        reader.m1Operate((byte) '-', (byte) 6, bytes(0, 1, 0, 0), (byte) 6);
        assertArrayEquals(valueBlock(100), reader.readM1Block((byte) 5));
        // The expected block keeps address bytes 5 even though it sits in block 6.
        assertArrayEquals(valueBlock(120 - 256), reader.readM1Block((byte) 6));

        PiccCardReader.PiccCmdParam param = new PiccCardReader.PiccCmdParam();
        param.setWValue((byte) 1);
        param.setValue((byte) 0x42);
        // The slot letter and both parameter fields reach the manager unchanged.
        reader.setupPicc((byte) 'r', param);
        assertEquals('r', picc.setupSlot);
        assertEquals(1, picc.setup.picc_cmd_exchange_set_w);
        assertEquals(0x42, picc.setup.picc_cmd_exchange_set_val);
        reader.close();
        assertFalse(picc.open);
    }

    @Test
    public void piccDeviceCodesBecomeTheirErrors() throws Exception {
        // getInstance gives the shared reader; closing it first shows the error that a closed
        // reader gives.
        PiccCardReader reader = PiccCardReader.getInstance(context);
        picc.card = null;
        reader.close();
        assertEquals(EPiccException.RF_MODULE_CLOSE, piccError(() -> reader.detectPicc((byte) 0x4d)));
        reader.open();
        // The reader is open, but no card is loaded, so the exchange fails as no card detected.
        assertEquals(EPiccException.NOT_DETECT_CARD, piccError(() -> reader.cmdExchange(bytes(0), 100)));
        // A card with no answer function, so exchanges time out.
        picc.card = new PiccManager.Card(SERIAL, (byte) 'M', (byte) 0, null);
        assertEquals(EPiccException.NO_RESPONSE_TIMEOUT, piccError(() -> reader.cmdExchange(bytes(0), 100)));
        // A read before any authentication is refused for the sector.
        assertEquals(EPiccException.SECTOR_IS_NOT_CERTIFIED, piccError(() -> reader.readM1Block((byte) 4)));
        assertEquals(EPiccException.M1_CARD_AUTHENTICATION_FAILURE,
                piccError(() -> reader.m1Authority((byte) 'B', (byte) 4, new byte[6], SERIAL)));
        assertEquals(EPiccException.PARAMETER_ERROR,
                piccError(() -> reader.m1Authority((byte) 'C', (byte) 4, KEY, SERIAL)));
        reader.m1Authority((byte) 'B', (byte) 4, KEY, SERIAL);
        assertEquals(EPiccException.VALUE_BLOCK_FORMAT_ERROR,
                piccError(() -> reader.m1Operate((byte) '>', (byte) 4, null, (byte) 5)));
    }

    @Test
    public void iccReaderPowersOnTheCardAndExchangesApdus() throws Exception {
        icc.slots.clear();
        // Slot 1 returns these four bytes at power-on. It answers exactly the command built below
        // with four bytes, and anything else with two.
        icc.slots.put((byte) 1, new IccManager.Card(bytes(0x3B, 0x02, 0x14, 0x50),
                command -> Arrays.equals(command, bytes(0x00, 0xB2, 0x01, 0x0C, 0x02, 0xAA, 0xBB))
                        ? bytes(0x70, 0x01, 0x90, 0x00) : bytes(0x6A, 0x82)));
        IccCardReader reader = new IccCardReader(context);
        assertTrue(reader.detectCard((byte) 1));
        assertFalse(reader.detectCard((byte) 2));
        assertArrayEquals(bytes(0x3B, 0x02, 0x14, 0x50), reader.powerOn((byte) 1));
        ApduSendInfo send = new ApduSendInfo();
        send.setCommand(bytes(0x00, 0xB2, 0x01, 0x0C));
        send.setDataIn(bytes(0xAA, 0xBB));
        send.setLc((short) 2);
        // Lc 2 appends 0x02 and the two data bytes after the header, and Le 0 adds nothing, which
        // is why the card matches on seven bytes.
        send.setLe((short) 0);
        ApduRespInfo resp = reader.sendIsoCommand((byte) 1, send);
        // The reply's last two bytes go to SwA and SwB, and the rest, 0x70 0x01, go to dataOut
        // with lenOut 2.
        assertEquals((byte) 0x90, resp.getSwA());
        assertEquals(0x00, resp.getSwB());
        assertArrayEquals(bytes(0x70, 0x01), resp.getDataOut());
        assertEquals(2, resp.getLenOut());

        reader.setAutoResp((byte) 1, true);
        // The true flag reaches the manager as 1 for slot 1.
        assertEquals(1, (byte) icc.autoResp.get((byte) 1));
        reader.setLight((byte) 0);
        reader.closeIcc((byte) 1);
        // Once closed, the slot refuses commands as not reset.
        assertEquals(EIccPaxException.ICC_ERR_NO_RESET, iccError(() -> reader.sendIsoCommand((byte) 1, send)));
    }

    @Test
    public void iccChannelZeroIsRefusedHereAndDeviceCodesBecomeTheirErrors() throws Exception {
        IccCardReader reader = new IccCardReader(context);
        icc.slots.clear();
        // Counts manager calls, so the next two checks can show that channel 0 is refused before
        // the manager is reached.
        int calls = icc.calls;
        assertEquals(EIccPaxException.ICC_ERR_CHANNEL, iccError(() -> reader.powerOn((byte) 0)));
        assertEquals(EIccPaxException.ICC_ERR_CHANNEL, iccError(() -> reader.setAutoResp((byte) 0, true)));
        assertEquals(calls, icc.calls);
        assertEquals(EIccPaxException.ICC_ERR_CHANNEL, iccError(() -> reader.detectCard((byte) 9)));
        // Channel 1 with no card loaded fails as card pulled out.
        assertEquals(EIccPaxException.ICC_ERR_PULLOUT_CARD, iccError(() -> reader.powerOn((byte) 1)));
        // A card whose answer function returns null: power-on succeeds, but the exchange times
        // out.
        icc.slots.put((byte) 2, new IccManager.Card(bytes(0x3B), command -> null));
        reader.powerOn((byte) 2);
        ApduSendInfo send = new ApduSendInfo();
        send.setCommand(bytes(0x00, 0x84, 0x00, 0x00));
        send.setLe((short) 8);
        assertEquals(EIccPaxException.ICC_ERR_TIMEOUT, iccError(() -> reader.sendIsoCommand((byte) 2, send)));
    }

    @Test
    public void pedGetsTheLayoutOfKeysFromAListOrFromLaidOutViews() {
        PedKeyLayout layout = new PedKeyLayout(context);
        com.pax.api.PedManager ped = com.pax.api.PedManager.getInstance();
        List<PedKeyInfo> keys = Arrays.asList(new PedKeyInfo(KeyCode.KEYCODE_7, 10, 20, 100, 60),
                new PedKeyInfo(KeyCode.KEYCODE_ENTER, 300, 400, 120, 60));
        // Given a list, the manager gets the same bytes that buildKeyLayout makes, and the false
        // flag is stored as once.
        layout.setKeyLayout(false, keys);
        assertArrayEquals(PedKeyLayout.buildKeyLayout(keys), ped.layout);
        assertFalse(ped.once);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        View cancel = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(90, 50);
        params.leftMargin = 30;
        params.topMargin = 200;
        screen.addView(cancel, params);
        activity.setContentView(screen);
        // Runs layout so the view has a screen position before it is read.
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        cancel.getLocationOnScreen(at);
        Map<KeyCode, View> views = new EnumMap<>(KeyCode.class);
        views.put(KeyCode.KEYCODE_CANCEL, cancel);
        // Given views, each key takes the view's on-screen position and its 90 by 50 size, and the
        // true flag reaches once.
        layout.setKeyLayout(true, views);
        assertArrayEquals(PedKeyLayout.buildKeyLayout(Collections.singletonList(
                new PedKeyInfo(KeyCode.KEYCODE_CANCEL, at[0], at[1], 90, 50))), ped.layout);
        assertTrue(ped.once);
    }

    @Test
    public void keyLayoutIsSixteenSlotsOfKeyPlaceAndSize() {
        new PedKeyLayout(context);
        // Seventeen keys in all: ENTER with a y and a height wider than their bytes, CLEAR, one
        // key with no code, and fourteen CANCEL.
        List<PedKeyInfo> keys = new ArrayList<>();
        keys.add(new PedKeyInfo(KeyCode.KEYCODE_ENTER, 300, 0x10203, 120, 0x1020304));
        keys.add(new PedKeyInfo(KeyCode.KEYCODE_CLEAR, 1, 2, 3, 4));
        keys.add(new PedKeyInfo(null, 1, 2, 3, 4));
        for (int i = 0; i < 14; i++) {
            keys.add(new PedKeyInfo(KeyCode.KEYCODE_CANCEL, 5, 5, 5, 5));
        }
        byte[] layout = PedKeyLayout.buildKeyLayout(keys);
        // Sixteen slots of sixteen bytes: the layout stays at 256 bytes, so the seventeenth key
        // gets no slot.
        assertEquals(256, layout.length);
        assertArrayEquals(bytes(0x0D, 0x01, 0x2C, 0x02, 0x03, 0, 0, 0, 0x78, 1, 2, 3, 4, 0, 0, 0),
                Arrays.copyOfRange(layout, 0, 16));
        // Each slot starts 16 bytes after the one before. Byte 16 opens CLEAR's slot, byte 32
        // opens the slot of the key with no code, which becomes '0', and byte 240 opens the slot
        // of the last key that fits.
        assertEquals(0x08, layout[16]);
        assertEquals('0', layout[32]);
        assertEquals(0x1b, layout[255 - 15]);
        // With only one key, slot 1 is left all zero.
        assertArrayEquals(new byte[16], Arrays.copyOfRange(PedKeyLayout.buildKeyLayout(keys.subList(0, 1)), 16, 32));
    }

    /** What a capture reported: the result, or the error code. */
    private static class Capture implements FingerprintReader.FingerprintListener {
        /**
         * Set by onSuccess; stays null when the capture failed.
         */
        FingerprintResult result;
        /**
         * Boxed so that a missing error reads as null rather than 0.
         */
        Integer error;

        public void onSuccess(FingerprintResult result) {
            this.result = result;
        }

        public void onError(int errorCode) {
            error = errorCode;
        }
    }

    @Test
    public void fingerprintReaderCapturesVerifiesAndReachesTheReader() {
        ReflectiveFingerprintReader reader = new ReflectiveFingerprintReader(context);
        byte[] finger = bytes(1, 2, 3, 4, 5);
        fingerprint.finger = finger;
        fingerprint.quality = 87;
        reader.open();
        // The timeout is passed to the manager as given.
        reader.setTimeout(3000);
        assertEquals(3000, fingerprint.timeout);

        Capture capture = new Capture();
        reader.capture(1000, capture);
        assertEquals(87, capture.result.getImageQuality());
        assertArrayEquals(finger, capture.result.getCaptureImage());
        byte[] feature = capture.result.getFeatureCode();
        // The feature code is the manager's featureOf of the captured image.
        assertArrayEquals(PaxFingerprintManager.featureOf(finger), feature);
        // verify gives 0 when the two features match and 1 when they differ.
        assertEquals(0, reader.verify(1000, feature, PaxFingerprintManager.featureOf(bytes(1, 2, 3, 4, 5))));
        assertEquals(1, reader.verify(1000, feature, PaxFingerprintManager.featureOf(bytes(9))));

        Capture image = new Capture();
        // captureImage returns only the image, with no feature code, and passes image type 2 to
        // the manager.
        reader.captureImage(1000, 2, image);
        assertArrayEquals(finger, image.result.getCaptureImage());
        assertNull(image.result.getFeatureCode());
        assertEquals(2, fingerprint.imageType);

        // With no finger loaded, the capture reports error -2 through onError instead of a result.
        fingerprint.finger = null;
        Capture none = new Capture();
        reader.capture(200, none);
        assertEquals(-2, (int) none.error);
        reader.stop();
        assertTrue(fingerprint.stopped);
        reader.close();
        assertFalse(fingerprint.open);
        // After close, verify returns -1 even for a feature checked against itself.
        assertEquals(-1, reader.verify(1000, feature, feature));
    }
}
