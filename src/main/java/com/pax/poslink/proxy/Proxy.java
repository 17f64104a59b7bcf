package com.pax.poslink.proxy;

import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import java.io.IOException;

/**
 * Carries the terminal's requests to its payment host. A request frame is STX, "P", FS, the
 * command and its fields split by FS, ETX and LRC; POSListener hands on what follows "P" and FS.
 * The commands, with timeouts in milliseconds:
 * <ul>
 * <li>CONNECT, host, port, timeout;</li>
 * <li>SEND, data, timeout: the data in hex, two digits a byte;</li>
 * <li>RECV, length, timeout: what came within the time, at most length bytes;</li>
 * <li>DISCONNECT.</li>
 * </ul>
 * The answer frame holds the result code (OK or ERROR), the result text and, for RECV, the data
 * in hex, so that host data holding STX, ETX or FS crosses.
 */
public class Proxy {
    public static final String OK = "000000";
    public static final String ERROR = "100001";

    private final ProxyPosConnection posConnection;
    private final ProxyHostConnection hostConnection;

    public Proxy(ProxyPosConnection posConnection, ProxyHostConnection hostConnection) {
        this.posConnection = posConnection;
        this.hostConnection = hostConnection;
    }

    public ProxyPosConnection getPosConnection() {
        return posConnection;
    }

    /**
     * Runs the request (its fields, ETX and LRC) on the host connection, sends the answer frame
     * to the terminal and returns it.
     */
    public String proxyProcess(String request) throws IOException {
        // Drops the last two characters, ETX and LRC. It splits on FS with limit -1 so that empty
        // trailing fields stay. E.g. "SEND␜4142␜5000" gives three fields.
        String[] fields = request.substring(0, request.length() - 2).split("\u001c", -1);
        String answer;
        try {
            answer = run(fields);
        } catch (NumberFormatException e) {
            answer = PosLink.packFrame(ERROR, "INVALID REQUEST");
        }
        // The answer gets 5000 ms to reach the terminal; a negative result means it was not sent.
        if (posConnection.writeData(answer, 5000) < 0) {
            throw new IOException("Send answer to POS error");
        }
        return answer;
    }

    private String run(String[] fields) throws IOException {
        // split always returns at least one element, so fields[0] exists.
        String command = fields[0];
        if ("CONNECT".equals(command)) {
            // A missing field reads as "", so a missing port or timeout ends as INVALID REQUEST.
            ProcessTransResult result = hostConnection.connect(field(fields, 1),
                    Integer.parseInt(field(fields, 2)), Integer.parseInt(field(fields, 3)));
            return result.Code == ProcessTransResult.ProcessTransResultCode.OK
                    ? PosLink.packFrame(OK, "OK") : PosLink.packFrame(ERROR, result.Msg);
        }
        if ("SEND".equals(command)) {
            // Two hex digits make one character. E.g. "4142" sends "AB".
            int ret = hostConnection.send(FormatUtil.convertHexToAscii(field(fields, 1)),
                    Integer.parseInt(field(fields, 2)));
            return ret < 0 ? PosLink.packFrame(ERROR, "SEND ERROR") : PosLink.packFrame(OK, "OK");
        }
        if ("RECV".equals(command)) {
            StringBuffer data = new StringBuffer();
            int ret = hostConnection.recv(Integer.parseInt(field(fields, 1)),
                    Integer.parseInt(field(fields, 2)), data);
            if (ret < 0) {
                // Only the SSL channel's timeout code gives RECV TIMEOUT; every other negative
                // value gives RECV ERROR.
                return PosLink.packFrame(ERROR, ret == ProxyHostConnectionSSLChannel.TIMEOUT_ERROR
                        ? "RECV TIMEOUT" : "RECV ERROR");
            }
            // The data goes back in hex, so STX, ETX or FS from the host cannot break the frame.
            return PosLink.packFrame(OK, "OK", FormatUtil.convertDspToHex(data.toString()));
        }
        if ("DISCONNECT".equals(command)) {
            // The result of disconnect is ignored; the answer is always OK.
            hostConnection.disconnect();
            return PosLink.packFrame(OK, "OK");
        }
        // An unknown command still gets an answer, with the ERROR code.
        return PosLink.packFrame(ERROR, "UNKNOWN COMMAND");
    }

    private static String field(String[] fields, int index) {
        // A missing field reads as "".
        return index < fields.length ? fields[index] : "";
    }
}
