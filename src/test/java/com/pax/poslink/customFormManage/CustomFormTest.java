/*
 * Drives the custom-form and variable-list calls of PosLink over TCP to a TerminalStandIn on
 * loopback, checking that values round-trip and how each kind of call fails. setUp points every
 * test's setting at the port the terminal opened; the failure tests repoint that port or change
 * the comm type before calling. Success shows as a transport code of OK plus a result code of
 * 000000. A refusal from the terminal keeps the transport code OK and carries its own result code
 * and text.
 */
package com.pax.poslink.customFormManage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.ProcessTransResult.ProcessTransResultCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.TerminalStandIn;

@RunWith(RobolectricTestRunner.class)
public class CustomFormTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TerminalStandIn terminal = new TerminalStandIn();
    private final CommSetting setting = new CommSetting();

    @Before
    public void setUp() throws IOException {
        setting.setType("TCP");
        setting.setDestIP("127.0.0.1");
        // Port 0 lets the system pick a free port, and listen returns the one it bound, so tests
        // never clash on a fixed port.
        setting.setDestPort(terminal.listen(0));
        setting.setTimeOut(5000);
    }

    @After
    public void tearDown() throws IOException {
        // Closes the listener so the next test's setUp binds a fresh one.
        terminal.close();
    }

    @Test
    public void setVarListThenGetVarListGivesTheValuesBack() {
        SetVarListRequest set = new SetVarListRequest();
        // é is a byte of 0x80 or above: ISO-8859-1 bytes cross the link unharmed
        set.setVarList("tip=15,name=Caf\u00e9");
        SetVarListResponse setResponse = SetVarList.setVarList(context, set, setting);
        assertEquals(ProcessTransResultCode.OK, setResponse.getProcessTransResult().Code);
        assertEquals("000000", setResponse.getResultCode());

        GetVarListRequest get = new GetVarListRequest();
        // The names are asked in the reverse of the order they were set, and the reply follows the
        // asked order, not the stored one.
        get.setVarNameList("name,tip");
        GetVarListResponse getResponse = GetVarList.getVarList(context, get, setting);
        assertEquals("000000", getResponse.getResultCode());
        assertEquals("name=Caf\u00e9,tip=15", getResponse.getVarList());
    }

    @Test
    public void formListAndRunForm() {
        terminal.addForm("1", "SURVEY", "YES");
        terminal.addForm("1", "SIGN", "done");
        terminal.addForm("2", "RECEIPT", "printed");
        // Only the forms added under "1" come back, in the order they were added; RECEIPT, added
        // under "2", is left out.
        GetFormListResponse list = GetFormList.getFormList(context, new GetFormListRequest(), setting);
        assertEquals("000000", list.getResultCode());
        assertEquals("SURVEY,SIGN", list.getFormList());

        RunFormRequest run = new RunFormRequest();
        run.setFormName("SURVEY");
        RunFormResponse ran = RunForm.runForm(context, run, setting);
        assertEquals("000000", ran.getResultCode());
        assertEquals("YES", ran.getRunFormResult());

        run.setFormName("NOSUCHFORM");
        // An unknown form still completes the exchange: the transport code stays OK and the
        // refusal lives in the result code and text.
        RunFormResponse refused = RunForm.runForm(context, run, setting);
        assertEquals(ProcessTransResultCode.OK, refused.getProcessTransResult().Code);
        assertEquals("100001", refused.getResultCode());
        assertEquals("FORM NOT FOUND", refused.getResultTxt());
    }

    @Test
    public void nothingListeningIsAnError() throws IOException {
        // a port that is bound but not listening: no link can take it, not even a link to itself
        Socket holder = new Socket();
        holder.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        setting.setDestPort(holder.getLocalPort());
        GetVarListResponse response = GetVarList.getVarList(context, new GetVarListRequest(), setting);
        // Closed only after the call, so the port stays held, and unreachable, for the whole call.
        holder.close();
        assertEquals(ProcessTransResultCode.ERROR, response.getProcessTransResult().Code);
        assertEquals("CONNECT ERROR", response.getProcessTransResult().Msg);
        // No reply came, so the result code is left empty.
        assertEquals("", response.getResultCode());
    }

    @Test
    public void unknownCommTypeIsAnError() {
        setting.setType("SERIAL");
        SetVarListResponse response = SetVarList.setVarList(context, new SetVarListRequest(), setting);
        assertEquals(ProcessTransResultCode.ERROR, response.getProcessTransResult().Code);
        // The type is refused before any link is tried, and the message names the type.
        assertEquals("UNSUPPORTED COMM TYPE: SERIAL", response.getProcessTransResult().Msg);
    }

    @Test
    public void replyWithBadLrcIsAnError() throws Exception {
        // A backlog of one on loopback: this test serves its own single connection instead of
        // using the shared listener.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            setting.setDestPort(server.getLocalPort());
            Thread terminalThread = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    TerminalStandIn.readFrame(socket.getInputStream());
                    String reply = TerminalStandIn.pack(Arrays.asList("000000", "OK", "A"));
                    // Flips the lowest bit of the packed frame's last character, which is enough
                    // for PosLink to reject the reply as the assertions below expect.
                    reply = reply.substring(0, reply.length() - 1) + (char) (reply.charAt(reply.length() - 1) ^ 1);
                    socket.getOutputStream().write((TerminalStandIn.ACK + reply).getBytes(StandardCharsets.ISO_8859_1));
                    // Waits for one more byte, or the end of the stream, before closing, so
                    // PosLink reads the corrupt frame on a socket that is still open.
                    socket.getInputStream().read();
                } catch (IOException ignored) {
                    // the test reads the outcome from PosLink
                }
            });
            terminalThread.start();
            GetFormListResponse response = GetFormList.getFormList(context, new GetFormListRequest(), setting);
            // Joined before asserting, so the serving thread has finished and cannot run on into a
            // later test.
            terminalThread.join();
            assertEquals(ProcessTransResultCode.ERROR, response.getProcessTransResult().Code);
            assertEquals("INVALID RESPONSE", response.getProcessTransResult().Msg);
            // The rejected reply fills no fields, so the form list stays empty.
            assertEquals("", response.getFormList());
        }
    }
}
