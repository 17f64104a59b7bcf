package standin;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.OutputStream;
import java.util.Arrays;

/**
 * Robolectric's USB device connection with the terminal stand-in at its far end once an interface
 * is claimed: what the app writes reaches the terminal, and the terminal's answers come in. A run
 * names it in {@code @Config(shadows = ...)} and sets the terminal.
 */
@Implements(UsbDeviceConnection.class)
public class UsbTerminalConnection extends ShadowUsbDeviceConnection {
    public static volatile TerminalStandIn terminal;

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        boolean claimed = super.claimInterface(usbInterface, force);
        // Unlike Android, where claiming an interface moves no data, each claim here starts a
        // terminal link, so terminal must be set first.
        terminal.serveLink(getOutgoingDataStream(), new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                writeIncomingData(Arrays.copyOfRange(b, off, off + len));
            }
        });
        return claimed;
    }
}
