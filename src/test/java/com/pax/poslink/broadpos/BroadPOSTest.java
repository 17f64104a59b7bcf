/*
 * Tests BroadPOSCommunicator's listening and detect-any-time services, and
 * BroadPOSReceiverHelper's handling of the poslink broadcast. Before each test, reflection clears
 * the static instance field of three singletons, so none keeps a previous test's application. Both
 * listeners append one string per callback to calls, and each test compares the whole ordered list
 * with a single string. Service connections and broadcasts come on the main looper, which idle
 * drains.
 */
package com.pax.poslink.broadpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pax.poslink.aidl.PaxQChipAIDL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.PaymentAppStandIn;
import standin.TerminalStandIn;

@RunWith(RobolectricTestRunner.class)
public class BroadPOSTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<String>();

    /** The singletons outlive a test's application; each test starts without them. */
    @Before
    public void dropSingletons() throws Exception {
        // Each class must declare a static field named instance; otherwise getDeclaredField throws
        // and every test fails in setup. set(null, null) clears the field, since a null target is
        // allowed for a static field.
        for (Class<?> type : new Class<?>[] {BroadPOSCommunicator.class, BroadPOSReceiverHelper.class, PaxQChipAIDL.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private PaymentAppStandIn install(String packageName, boolean detectAnyTime) {
        // Each installed app gets its own TerminalStandIn, and the detectAnyTime flag is passed on
        // unchanged.
        PaymentAppStandIn paymentApp = new PaymentAppStandIn(packageName, new TerminalStandIn());
        paymentApp.install(app, detectAnyTime);
        return paymentApp;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final BroadPOSCommunicator.StartListenerCallBack listening = new BroadPOSCommunicator.StartListenerCallBack() {
        public void onSuccess() {
            calls.add("onSuccess");
        }

        public void onFail(String msg) {
            // The callback is recorded as "onFail" followed by the message, which is the text the
            // failure assertions match.
            calls.add("onFail " + msg);
        }
    };

    private final BroadPOSCommunicator.DetectAnyTimeListener detecting = new BroadPOSCommunicator.DetectAnyTimeListener() {
        public void onConnectService() {
            calls.add("onConnectService");
        }

        public void onDetectCacheChange(int cacheInfo) {
            calls.add("onDetectCacheChange " + cacheInfo);
        }

        public void onFail(int code, String message) {
            // The code goes between "onFail" and the message, so these entries differ from the
            // listening ones.
            calls.add("onFail " + code + " " + message);
        }
    };

    @Test
    public void listeningServiceNeedsExactlyOnePaymentApp() {
        BroadPOSCommunicator communicator = BroadPOSCommunicator.getInstance(app);
        communicator.startListeningService(listening);
        install("com.pax.us.pay.std.broadpos", true);
        // Traced: the first start, with no app, fails with NOT FOUND. After one install, this
        // start succeeds once the looper is idled. After stopping, a second package makes the
        // third start fail with MULTIPLE.
        communicator.startListeningService(listening);
        idle();
        communicator.stopListeningService();
        install("com.pax.us.pay.native.broadpos", true);
        communicator.startListeningService(listening);
        assertEquals("[onFail ERROR:BROADPOS NOT FOUND, onSuccess, onFail ERROR:MULTIPLE BROADPOS NOT ALLOWED]",
                calls.toString());
        // Only the connection opened by the successful start was unbound, by stopListeningService.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void detectAnyTimeReportsCacheChangesUntilStopped() throws Exception {
        PaymentAppStandIn paymentApp = install("com.pax.us.pay.std.broadpos", true);
        BroadPOSCommunicator communicator = BroadPOSCommunicator.getInstance(app);
        communicator.startDetectAnyTime("110", detecting);
        idle();
        paymentApp.cardEntered(PaymentAppStandIn.SWIPED);
        paymentApp.readerFailed("READER ERROR");
        // Under mode "110" a swipe is reported as 2 and a reader failure as CODE_DETECT_ERR with
        // its text; the insertion after stopping adds nothing.
        communicator.stopDetectAnyTime();
        paymentApp.cardEntered(PaymentAppStandIn.INSERTED);
        assertEquals("[onConnectService, onDetectCacheChange 2, onFail " + ResultConstant.CODE_DETECT_ERR
                + " READER ERROR]", calls.toString());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void detectModeBitsArePackedInOrder() throws Exception {
        PaymentAppStandIn paymentApp = install("com.pax.us.pay.std.broadpos", true);
        BroadPOSCommunicator.getInstance(app).startDetectAnyTime("1", detecting);
        idle();
        paymentApp.cardEntered(PaymentAppStandIn.SWIPED);
        paymentApp.cardEntered(PaymentAppStandIn.INSERTED);
        // Under mode "1" the swipe gives 1 and the insertion gives no callback; starting again
        // with "001" connects anew and then fails as not supported.
        BroadPOSCommunicator.getInstance(app).startDetectAnyTime("001", detecting);
        idle();
        assertEquals("[onConnectService, onDetectCacheChange 1, onConnectService, onFail "
                + ResultConstant.CODE_DETECT_MODE_BROADPOS_NOT_SUPPORT + " ERROR:DETECT MODE NOT SUPPORT]",
                calls.toString());
    }

    @Test
    public void detectAnyTimeOnAnOlderPaymentAppIsNotSupported() {
        // An app installed with detectAnyTime false still connects, then fails with BROADPOS NOT
        // SUPPORT.
        install("com.pax.us.pay.std.broadpos", false);
        BroadPOSCommunicator.getInstance(app).startDetectAnyTime("110", detecting);
        idle();
        assertEquals("[onConnectService, onFail " + ResultConstant.CODE_BROADPOS_NOT_SUPPORT
                + " ERROR:BROADPOS NOT SUPPORT.]", calls.toString());
    }

    @Test
    public void receiverHandsTheBroadcastOnUntilUnset() {
        final List<ReceiverResult> results = new ArrayList<ReceiverResult>();
        BroadPOSReceiverHelper helper = BroadPOSReceiverHelper.getInstance(app);
        // Unsetting when nothing is set is accepted and leaves no trace in the sequence below.
        helper.setReceiverListener(null);
        helper.setReceiverListener(result -> results.add(null));
        // a new listener replaces the old one; the receiver stays registered once
        helper.setReceiverListener(results::add);
        app.sendBroadcast(new Intent("com.pax.broadcast.poslink").putExtra("code", 1).putExtra("message", "batch now"));
        // Code 1 maps to NEED_BATCH carrying the message; code 7, sent without a message, maps to
        // UNKNOWN.
        app.sendBroadcast(new Intent("com.pax.broadcast.poslink").putExtra("code", 7));
        idle();
        helper.setReceiverListener(null);
        // Unsetting twice is accepted; afterwards the broadcast reaches no listener and no
        // receiver stays registered.
        helper.setReceiverListener(null);
        app.sendBroadcast(new Intent("com.pax.broadcast.poslink").putExtra("code", 1));
        idle();
        assertEquals(2, results.size());
        assertEquals(ReceiverResultCode.NEED_BATCH, results.get(0).getCode());
        assertEquals("batch now", results.get(0).getMessage());
        assertEquals(ReceiverResultCode.UNKNOWN, results.get(1).getCode());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }
}
