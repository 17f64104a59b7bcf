package com.pax.poslink.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult.ProcessTransResultCode;
import com.pax.poslink.bluetooth.PaxBluetoothConnection;
import com.pax.poslink.customFormManage.RunForm;
import com.pax.poslink.customFormManage.RunFormRequest;
import com.pax.poslink.customFormManage.RunFormResponse;
import com.pax.poslink.ssl.SSLSocketClient;
import com.pax.poslink.ssl.SSLUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

import standin.PaymentHostStandIn;
import standin.TerminalStandIn;

/**
 * The terminal reaches its payment host through the app: requests over the Bluetooth link, the
 * host stand-in over TLS. With Conscrypt off, the default trust store setting names the host's.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProxyTest {
    private static final String MAC = "00:11:22:33:44:55";
    private static final List<String> OK = Arrays.asList("000000", "OK");
    private static final String SALE_ANSWER = "3030313053414c452031302e3030";
    private static PaymentHostStandIn host;
    private final Application app = RuntimeEnvironment.getApplication();
    private final POSListener listener = new POSListener(new ProxyFactory(app));
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private final CommSetting bt = new CommSetting();
    private ShadowBluetoothSocket link;

    @BeforeClass
    public static void startHost() throws Exception {
        host = new PaymentHostStandIn();
        trustHost();
    }

    private static void trustHost() {
        System.setProperty("javax.net.ssl.trustStore", host.keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PaymentHostStandIn.PASSWORD);
    }

    @AfterClass
    public static void stopHost() throws IOException {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        host.close();
    }

    @Before
    public void setUp() throws IOException {
        POSListenerLauncher.getInstance().init(listener);
        POSListenerEvent.registerEvent(new POSListenerEvent.Event() {
            @Override
            public void onStartProcess(String message) {
                events.add("start");
            }

            @Override
            public void onFinishProcess(String response) {
                events.add(response);
            }
        });
        bt.setType("BT");
        bt.setMacAddr(MAC);
        bt.setEnableProxy(true);
        pair();
    }

    @After
    public void tearDown() {
        POSListenerLauncher.getInstance().stop();
        POSListenerEvent.unregisterAll();
        PaxBluetoothConnection.getInstance(app).disconnect();
    }

    /** The terminal's end of the Bluetooth socket the app gets next. */
    private void pair() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        link = shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(null));
    }

    private List<String> proxy(String... request) throws IOException {
        return TerminalStandIn.proxy(link.getOutputStreamSink(), link.getInputStreamFeeder(), request);
    }

    private List<String> connect(String host, int port) throws IOException {
        return proxy("CONNECT", host, String.valueOf(port), "3000");
    }

    private void awaitListener() throws InterruptedException {
        for (int i = 0; i < 500 && !listener.isRunning(); i++) {
            Thread.sleep(10);
        }
        assertTrue(listener.isRunning());
    }

    private void listen() throws InterruptedException {
        new PosLink(app).SetCommSetting(bt);
        awaitListener();
    }

    @Test
    public void terminalReachesItsPaymentHostThroughTheApp() throws Exception {
        listen();
        assertEquals(OK, connect("127.0.0.1", host.port()));
        // the data field is hex: "SALE 10.00" to the host, "0010SALE 10.00" back
        assertEquals(OK, proxy("SEND", "53414C452031302E3030", "3000"));
        assertEquals(Arrays.asList("000000", "OK", SALE_ANSWER), proxy("RECV", "64", "3000"));
        assertEquals(OK, proxy("DISCONNECT"));
        for (String answer : new String[] {PosLink.packFrame("000000", "OK"), PosLink.packFrame("000000", "OK"),
                PosLink.packFrame("000000", "OK", SALE_ANSWER), PosLink.packFrame("000000", "OK")}) {
            assertEquals("start", events.poll(3, TimeUnit.SECONDS));
            assertEquals(answer, events.poll(3, TimeUnit.SECONDS));
        }
    }

    @Test
    public void connectFailuresReachTheTerminal() throws Exception {
        listen();
        int closed;
        try (ServerSocket nothing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = nothing.getLocalPort();
        }
        assertEquals(Arrays.asList("100001", "POSLINK PROXY ERROR: SSL CONNECT ERROR"), connect("127.0.0.1", closed));
        assertEquals(Arrays.asList("100001", "IP FORMAT ERROR"), connect("no-such-host.invalid", 443));
    }

    @Test
    public void badRequestsAreAnsweredAndTheListenerGoesOn() throws Exception {
        listen();
        assertEquals(Arrays.asList("100001", "UNKNOWN COMMAND"), proxy("ECHO"));
        assertEquals(Arrays.asList("100001", "INVALID REQUEST"), proxy("CONNECT", "127.0.0.1", "port", "3000"));
        assertEquals(Arrays.asList("100001", "SEND ERROR"), proxy("SEND", "x", "3000"));
        assertEquals(Arrays.asList("100001", "RECV ERROR"), proxy("RECV", "8", "300"));
        assertEquals(OK, connect("127.0.0.1", host.port()));
        assertEquals(Arrays.asList("100001", "RECV TIMEOUT"), proxy("RECV", "8", "300"));
    }

    @Test
    public void disabledProxyStopsTheListenerAndProcessingDefersItsStart() throws Exception {
        listen();
        bt.setEnableProxy(false);
        new PosLink(app).SetCommSetting(bt);
        assertFalse(listener.isRunning());

        TerminalStandIn terminal = new TerminalStandIn();
        terminal.addForm("1", "SIGN", null);
        final CommSetting tcp = new CommSetting();
        tcp.setType("TCP");
        tcp.setDestIP("127.0.0.1");
        tcp.setDestPort(terminal.listen(0));
        final RunFormRequest sign = new RunFormRequest();
        sign.setFormName("SIGN");
        sign.setTimeOut("300");
        FutureTask<RunFormResponse> form = new FutureTask<RunFormResponse>(() -> RunForm.runForm(app, sign, tcp));
        new Thread(form).start();
        while (!terminal.formRunning()) {
            Thread.sleep(5);
        }
        ShadowBluetoothDevice.reset();
        pair();
        bt.setEnableProxy(true);
        new PosLink(app).SetCommSetting(bt);
        Thread.sleep(2500);
        assertFalse(listener.isRunning());

        terminal.cancel();
        assertEquals("100004", form.get().getResultCode());
        terminal.close();
        awaitListener();
        assertEquals(OK, connect("127.0.0.1", host.port()));

        // the link drops and the listener ends by itself; a proxy turned off then stays off
        app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(null).close();
        for (int i = 0; i < 500 && listener.isRunning(); i++) {
            Thread.sleep(10);
        }
        bt.setEnableProxy(false);
        new PosLink(app).SetCommSetting(bt);
        ShadowBluetoothDevice.reset();
        pair();
        Thread.sleep(2500);
        assertFalse(listener.isRunning());
    }

    @Test
    public void controlAndHighBytesCrossTheProxyAsHex() throws Exception {
        listen();
        assertEquals(OK, connect("127.0.0.1", host.port()));
        // STX, ETX, FS and bytes 0x80-0xFF, which a frame could not carry raw
        assertEquals(OK, proxy("SEND", "02031C80E9FF", "3000"));
        assertEquals(Arrays.asList("000000", "OK", "3030303602031c80e9ff"), proxy("RECV", "64", "3000"));
    }

    @Test
    public void requestInTwoPiecesReachesTheHostWhole() throws Exception {
        listen();
        assertEquals(OK, connect("127.0.0.1", host.port()));
        // "SPLIT-PIECE-42", cut after "SPLIT-"
        String frame = PosLink.packFrame("P", "SEND", "53504C49542D50494543452D3432", "3000");
        int cut = frame.indexOf("50494543");
        link.getInputStreamFeeder().write(frame.substring(0, cut).getBytes("ISO-8859-1"));
        Thread.sleep(15);
        link.getInputStreamFeeder().write(frame.substring(cut).getBytes("ISO-8859-1"));
        assertEquals(PosLink.packFrame("000000", "OK"), TerminalStandIn.readFrame(link.getOutputStreamSink()));
        assertEquals(Arrays.asList("000000", "OK", "3030313453504c49542d50494543452d3432"),
                proxy("RECV", "64", "3000"));
    }

    @Test
    public void sslChannelUsedDirectly() throws Exception {
        ProxyHostConnectionSSLChannel channel = new ProxyHostConnectionSSLChannel();
        assertEquals(-1, channel.resend(1000));
        assertEquals(ProcessTransResultCode.OK, channel.connect("127.0.0.1", host.port(), 3000).Code);
        assertEquals(5, channel.send("hello", 1000));
        StringBuffer received = new StringBuffer();
        assertEquals(9, channel.recv(64, 3000, received));
        assertEquals(ProxyHostConnectionSSLChannel.TIMEOUT_ERROR, channel.recv(64, 200, new StringBuffer()));
        assertEquals(5, channel.resend(1000));
        assertEquals(18, channel.recv(64, 3000, received));
        assertEquals("0005hello0005hello", received.toString());
        assertEquals(0, channel.disconnect());
        assertEquals(0, channel.disconnect());
    }

    @Test
    public void specificContextTrustsTheGivenCertificateBesideTheDefaultOnes() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(host.keyStore())) {
            store.load(in, PaymentHostStandIn.PASSWORD.toCharArray());
        }
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(
                store.getCertificate("host").getEncoded()) + "\n-----END CERTIFICATE-----\n";
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        try {
            SSLSocketClient specific = new SSLSocketClient(SSLUtil.createSSLContextSpecificCertAndDefaultCert(
                    SSLUtil.getSpecificTrustManagersFromPem(new ByteArrayInputStream(pem.getBytes("ISO-8859-1")))));
            specific.connect("127.0.0.1", host.port(), 3000);
            specific.close();
            SSLSocketClient defaultOnly = new SSLSocketClient(SSLUtil.createSSLContextSpecificCertAndDefaultCert(new TrustManager[0]));
            defaultOnly.connect("127.0.0.1", host.port(), 3000);
            fail("the host's certificate is in no default store");
        } catch (SSLHandshakeException expected) {
            // refused
        } finally {
            trustHost();
        }
    }

    @Test
    public void recvHandlerTakesTheLrcFromTheReadAfterEtx() {
        final StringBuilder terminal = new StringBuilder("\u0006\u0002A\u001cB\u0003\u00c1\u0002next");
        StringBuffer frame = new StringBuffer();
        assertEquals(0, ProxyPosConnection.RecvHandler.doRecv(frame, 1000, (buf, size, timeoutMs) -> {
            buf[0] = (byte) terminal.charAt(0);
            terminal.deleteCharAt(0);
            return 1;
        }));
        assertEquals("A\u001cB\u0003\u00c1", frame.toString());
        assertEquals("\u0002next", terminal.toString());
        StringBuffer failed = new StringBuffer();
        assertEquals(-2, ProxyPosConnection.RecvHandler.doRecv(failed, 1000, (buf, size, timeoutMs) -> -2));
        assertEquals("", failed.toString());
    }
}
