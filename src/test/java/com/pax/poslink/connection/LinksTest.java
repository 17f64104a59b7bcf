/*
 * Sets up each link in a Robolectric shadow and checks that PosLink requests made through it reach
 * the TerminalStandIn and come back. setUp points the UsbTerminalConnection shadow at this test's
 * terminal and detaches the port manager; tearDown disconnects the Bluetooth singleton and
 * detaches the port again, so no link outlives a test. plugUsb registers a device with one bulk
 * interface, pairBluetooth wires a socket's streams to the terminal, and roundTrip stores one
 * variable and reads it back. Further tests cover which connection the factory chooses, frames
 * with a high LRC, the port's mapped error codes and how much a read returns.
 */
package com.pax.poslink.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.pax.api.PortManager;
import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.bluetooth.BluetoothConnection;
import com.pax.poslink.bluetooth.IBluetoothConnection;
import com.pax.poslink.bluetooth.PaxBluetoothConnection;
import com.pax.poslink.customFormManage.GetVarList;
import com.pax.poslink.customFormManage.GetVarListRequest;
import com.pax.poslink.customFormManage.SetVarList;
import com.pax.poslink.customFormManage.SetVarListRequest;
import com.pax.poslink.fullIntegration.Variable;
import com.pax.poslink.internal.PortChannel;
import com.pax.poslink.usb.PaxUsbConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.UUID;

import standin.TerminalStandIn;
import standin.UsbTerminalConnection;

/**
 * PosLink over USB, the device's integrated port and Bluetooth, each carrying frames to the
 * terminal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbTerminalConnection.class)
public class LinksTest {
    /**
     * The same address names the remote device in pairBluetooth and the target in the bt setting.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private final TerminalStandIn terminal = new TerminalStandIn();
    private final CommSetting usb = new CommSetting();
    private final CommSetting bt = new CommSetting();

    @Before
    public void setUp() {
        UsbTerminalConnection.terminal = terminal;
        // No terminal is attached to the port until a test attaches one; portErrorsComeBackMapped
        // shows open failing in that state.
        PortManager.attach(null);
        usb.setType("USB");
        usb.setTimeOut(3000);
        bt.setType("BT");
        bt.setMacAddr(MAC);
        bt.setTimeOut(3000);
    }

    @After
    public void tearDown() {
        // The Bluetooth connection comes from getInstance, so it is disconnected here rather than
        // left to the next test.
        PaxBluetoothConnection.getInstance(app).disconnect();
        PortManager.attach(null);
    }

    private UsbDevice plugUsb(boolean permitted) {
        UsbInterface bulk = new UsbInterface(0, 0, "terminal", 0xFF, 0, 0);
        // By the USB standard, address 0x81 has the IN direction bit set and 0x01 does not, and
        // attribute 2 marks both as bulk, which is the pair PaxUsbConnection.testOpen looks for.
        bulk.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 0);
        configuration.setInterfaces(new UsbInterface[] {bulk});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "", "", "1",
                new UsbConfiguration[] {configuration}, "", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
        // The permitted flag sets whether UsbManager.hasPermission reports true for this device.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    private BluetoothSocket pairBluetooth() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothSocket socket = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        ShadowBluetoothSocket link = shadowOf(socket);
        // The terminal reads what the app writes into the socket's output sink and answers through
        // its input feeder.
        terminal.serveLink(link.getOutputStreamSink(), link.getInputStreamFeeder());
        return socket;
    }

    /** Stores the value under the name and reads it back. */
    private String roundTrip(CommSetting setting, String name, String value) {
        Variable.SetVariableRequest set = new Variable.SetVariableRequest();
        set.setVariableName(name);
        set.setVariableValue(value);
        // The set must succeed with "000000" before the value is read back.
        assertEquals("000000", Variable.setVariable(app, set, setting).getResultCode());
        Variable.GetVariableRequest get = new Variable.GetVariableRequest();
        get.setVariableName(name);
        return Variable.getVariable(app, get, setting).getVariableValue();
    }

    @Test
    public void usbDeviceCarriesVariables() {
        plugUsb(false);
        // Without permission supportUSB is false; plugging the same device again with permission
        // turns it true.
        assertFalse(ConnectionFactory.supportUSB(app));

        plugUsb(true);
        assertTrue(ConnectionFactory.supportUSB(app));
        // No device has this name, so opening by it fails; the factory still picks the USB
        // connection.
        assertTrue(PaxUsbConnection.getInstance(app).testOpen("/dev/bus/usb/009/009") < 0);
        assertTrue(ConnectionFactory.createInternalConnection(app) instanceof PaxUsbConnection);
        assertEquals("3", roundTrip(usb, "lane", "3"));
    }

    @Test
    public void integratedPortCarriesVariablesWithoutUsb() {
        PortManager.attach(terminal);
        assertFalse(ConnectionFactory.supportUSB(app));
        // With the port attached and no USB device, the factory picks the integrated port
        // connection instead.
        assertTrue(ConnectionFactory.createInternalConnection(app) instanceof PaxIntegrateDeviceConnection);
        assertEquals("15PORT", roundTrip(usb, "tip", "15PORT"));
    }

    @Test
    public void bluetoothCarriesVariables() throws IOException {
        pairBluetooth();
        assertEquals("15BT", roundTrip(bt, "tip", "15BT"));
        assertEquals("3", roundTrip(bt, "lane", "3"));
    }

    @Test
    public void bluetoothConnectFailureIsAnError() throws IOException {
        // blockConnect makes the socket's connect fail, and the GETVAR request then ends in ERROR
        // with "CONNECT ERROR".
        shadowOf(pairBluetooth()).blockConnect();
        bt.setTimeOut(200);
        PosLink posLink = new PosLink(app);
        posLink.SetCommSetting(bt);
        posLink.ManageRequest = new ManageRequest();
        posLink.ManageRequest.TransType = posLink.ManageRequest.ParseTransType("GETVAR");
        ProcessTransResult result = posLink.ProcessTrans();
        assertEquals(ProcessTransResult.ProcessTransResultCode.ERROR, result.Code);
        assertEquals("CONNECT ERROR", result.Msg);
    }

    /**
     * Each round stores five values of bytes 0x80 to 0xFF and reads them back: an odd count of such
     * bytes in a frame sets the high bit of its LRC.
     */
    private void crossHighLrcFrames(CommSetting setting) {
        // Traced: c runs 0x80, 0xBD, 0xFA and stops at 0x137, so there are three rounds; the last
        // round's values reach 0xFE, which stays within a byte.
        for (char c = 0x80; c <= 0xFB; c += 0x3D) {
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                // The names are v0 to v4, each holding c plus its index, joined by commas with
                // none before the first.
                list.append(i == 0 ? "" : ",").append('v').append(i).append('=').append((char) (c + i));
            }
            SetVarListRequest set = new SetVarListRequest();
            set.setVarList(list.toString());
            assertEquals("000000", SetVarList.setVarList(app, set, setting).getResultCode());
            GetVarListRequest get = new GetVarListRequest();
            get.setVarNameList("v0,v1,v2,v3,v4");
            // The reply must list the five values in the asked order, byte for byte.
            assertEquals(list.toString(), GetVarList.getVarList(app, get, setting).getVarList());
        }
    }

    @Test
    public void highLrcFramesCrossEveryLink() throws IOException {
        UsbDevice device = plugUsb(true);
        crossHighLrcFrames(usb);
        pairBluetooth();
        crossHighLrcFrames(bt);
        // Removing the device and attaching the port sends the usb setting through the integrated
        // port for the third round, the same choice integratedPortCarriesVariablesWithoutUsb shows
        // the factory make.
        shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(device);
        PortManager.attach(terminal);
        crossHighLrcFrames(usb);
    }

    @Test
    public void portErrorsComeBackMapped() {
        PortChannel held = new PortChannel(app, PortManager.TERMINAL_CHANNEL);
        // With no terminal attached, open returns -0xd8 and reset returns -0x67.
        assertEquals(-0xd8, held.open("115200,8,N,1"));
        assertEquals(-0x67, held.reset());

        PortManager.attach(terminal);
        assertEquals(0, held.open("115200,8,N,1"));
        // While held has the channel open, a second channel's open returns -0x74, which
        // errorMessages maps to the occupied text; channel 5 gives -0xca.
        int occupied = new PortChannel(app, PortManager.TERMINAL_CHANNEL).open("115200,8,N,1");
        assertEquals(-0x74, occupied);
        assertEquals("CHANNEL IS OCCUPIED", PortChannel.errorMessages.get(occupied));
        assertEquals(-0xca, new PortChannel(app, (byte) 5).open("115200,8,N,1"));
        held.close();
    }

    @Test
    public void portReadGivesPartialDataOrTimesOut() {
        PortManager.attach(terminal);
        PaxIntegrateDeviceConnection port = PaxIntegrateDeviceConnection.getInstance(app);
        assertEquals(0, port.open());
        byte[] buffer = new byte[250];
        // Nothing has been sent yet, so a 20 ms read returns TIME_OUT_ERROR rather than zero.
        assertEquals(AbstractUsbConnection.TIME_OUT_ERROR, port.syncRead(buffer, buffer.length, 20));

        String request = TerminalStandIn.pack(Arrays.asList("GETVAR", ""));
        port.syncWrite(request, 100);
        // the terminal's ACK and reply, fewer bytes than asked
        assertEquals(1 + terminal.reply(request).length(), port.syncRead(buffer, buffer.length, 200));
        // After close, a read returns -1.
        port.close();
        assertEquals(-1, port.syncRead(buffer, buffer.length, 20));
    }

    @Test
    public void bluetoothReadCopiesAtMostTheAskedLength() {
        // Every call on this proxy returns null except recv, which returns five bytes.
        IBluetoothConnection link = (IBluetoothConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IBluetoothConnection.class},
                (proxy, method, args) -> method.getName().equals("recv") ? new byte[] {1, 2, 3, 4, 5} : null);
        byte[] buffer = new byte[] {0, 0, 0, 9};
        // Only three of the five bytes are copied, so the call returns 3 and the fourth byte keeps
        // its 9.
        assertEquals(3, new BluetoothConnection(link, MAC, 100).syncRead(buffer, 3, 100));
        assertEquals(9, buffer[3]);
    }
}
