package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the payment terminal. It reads a request frame (STX, fields split by FS, ETX,
 * LRC), does the command's work on its own form list and variable store, and writes the reply
 * frame (result code, result text, then the reply's fields). Over TCP it listens on 127.0.0.1,
 * answers ACK to a good frame and NAK to a bad one.
 * <p>
 * Custom form replies hold FormList, VarList and RunFormResult in that order; lists are comma
 * separated and variables are name=value. The management commands share the variable store
 * (SETVAR takes name/value slots, GETVAR answers values by slot), UPDATERESOURCE needs its file to
 * exist, VASPUSHDATA keeps the Smart Tap data (lists split by RS, an item's fields by US), PRINTER
 * keeps the print data, and the card flows (REMOVECARD, INPUTACCOUNT, AUTHORIZECARD, GETPINBLOCK)
 * answer OK when they end.
 */
public class TerminalStandIn implements Closeable {
    public static final char STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15, FS = 0x1C, RS = 0x1E, US = 0x1F;
    public static final String OK = "000000";

    /** form name to its type and the input the customer gives when it runs */
    private final Map<String, String[]> forms = new LinkedHashMap<>();
    private final Map<String, String> variables = new ConcurrentHashMap<>();
    private final List<String> pushed = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private volatile CountDownLatch customer;

    /**
     * Adds a form of the given type; running it answers what the customer entered (null: the
     * customer enters nothing).
     */
    public void addForm(String type, String name, String customerInput) {
        forms.put(name, new String[] {type, customerInput});
    }

    /** Starts the TCP listener on 127.0.0.1 at the given port (0: any free one) and returns it. */
    public int listen(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException e) {
                    // the link closed; wait for the next one
                }
            }
        }, "terminal stand-in");
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    /** Answers the frames of a link (USB, the device's port, Bluetooth) on a thread of its own. */
    public void serveLink(InputStream in, OutputStream out) {
        Thread thread = new Thread(() -> {
            try {
                serve(in, out);
            } catch (IOException e) {
                // the link closed
            }
        }, "terminal stand-in link");
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers every frame that comes on the stream until it ends. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        String frame;
        while ((frame = readFrame(in)) != null) {
            String reply = reply(frame);
            out.write(((reply == null ? "" + NAK : ACK + reply)).getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }

    /**
     * Sends a proxy request (the command and its fields, after "P") over a link to the app and
     * returns the answer's result code, text and data; null when no ACK or a bad answer came.
     */
    public static List<String> proxy(InputStream in, OutputStream out, String... request) throws IOException {
        List<String> fields = new ArrayList<>(Arrays.asList(request));
        fields.add(0, "P");
        out.write(pack(fields).getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        return fields(in.read() == ACK ? readFrame(in) : null);
    }

    /** Reads the bytes from STX to the LRC after ETX; what comes before STX (an ACK) is skipped. */
    public static String readFrame(InputStream in) throws IOException {
        int b;
        while ((b = in.read()) != STX) {
            if (b < 0) {
                return null;
            }
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(STX);
        while ((b = in.read()) >= 0) {
            frame.write(b);
            if (b == ETX) {
                frame.write(in.read());
                return new String(frame.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** The reply frame for a request frame, or null when the request's LRC is wrong. */
    public String reply(String frame) {
        List<String> request = fields(frame);
        return request == null ? null : pack(answer(request.get(0), request));
    }

    /** The fields of a frame, or null when there is none or its LRC is wrong. */
    private static List<String> fields(String frame) {
        int etx = frame == null ? 0 : frame.length() - 2;
        if (etx < 1 || frame.charAt(0) != STX || frame.charAt(etx) != ETX
                || lrc(frame.substring(1, etx + 1)) != frame.charAt(etx + 1)) {
            return null;
        }
        return Arrays.asList(frame.substring(1, etx).split(String.valueOf(FS), -1));
    }

    private List<String> answer(String command, List<String> request) {
        switch (command) {
            case "GET FORM LIST": {
                List<String> names = new ArrayList<>();
                for (Map.Entry<String, String[]> form : forms.entrySet()) {
                    if (form.getValue()[0].equals(field(request, 1))) {
                        names.add(form.getKey());
                    }
                }
                return Arrays.asList(OK, "OK", String.join(",", names));
            }
            case "RUN FORM": {
                String[] form = forms.get(field(request, 2));
                if (form == null) {
                    return Arrays.asList("100001", "FORM NOT FOUND");
                }
                if (form[1] == null) {
                    return waitForCustomer(field(request, 3));
                }
                return Arrays.asList(OK, "OK", "", "", form[1]);
            }
            case "SET VAR LIST": {
                Map<String, String> parsed = new LinkedHashMap<>();
                for (String item : field(request, 5).split(",")) {
                    int eq = item.indexOf('=');
                    if (eq < 1) {
                        return Arrays.asList("100002", "INVALID VAR LIST");
                    }
                    parsed.put(item.substring(0, eq), item.substring(eq + 1));
                }
                variables.putAll(parsed);
                return Arrays.asList(OK, "OK");
            }
            case "GET VAR LIST": {
                List<String> values = new ArrayList<>();
                for (String name : field(request, 6).split(",")) {
                    values.add(name + "=" + variables.getOrDefault(name, ""));
                }
                return Arrays.asList(OK, "OK", "", String.join(",", values));
            }
            case "SETVAR":
                for (int i = 2; i + 1 < request.size(); i += 2) {
                    if (!request.get(i).isEmpty()) {
                        variables.put(request.get(i), request.get(i + 1));
                    }
                }
                return Arrays.asList(OK, "OK");
            case "GETVAR": {
                List<String> reply = new ArrayList<>(Arrays.asList(OK, "OK"));
                for (int i = 2; i <= 6; i++) {
                    reply.add(variables.getOrDefault(field(request, i), ""));
                }
                return reply;
            }
            case "UPDATERESOURCE":
                return new File(field(request, 1)).isFile() ? Arrays.asList(OK, "OK")
                        : Arrays.asList("100006", "FILE NOT FOUND");
            case "VASPUSHDATA":
                List<String> header = new ArrayList<>();
                for (int i = 1; i < 6; i++) {
                    header.add(field(request, i));
                }
                pushed.add("VAS:" + String.join(",", header));
                String[] kinds = {"NewService:", "ServiceUpdate:", "ServiceUsage:"};
                for (int i = 0; i < kinds.length; i++) {
                    for (String item : field(request, 6 + i).split(String.valueOf(RS))) {
                        if (!item.isEmpty()) {
                            pushed.add(kinds[i] + item.replace(US, ','));
                        }
                    }
                }
                return Arrays.asList(OK, "OK");
            case "PRINTER":
                pushed.add("PRINTER:" + field(request, 1));
                return Arrays.asList(OK, "OK");
            case "REMOVECARD":
            case "INPUTACCOUNT":
            case "AUTHORIZECARD":
            case "GETPINBLOCK":
                return Arrays.asList(OK, "OK");
            default:
                return Arrays.asList("100003", "UNKNOWN COMMAND");
        }
    }

    /** A form that the customer does not answer runs until a cancel or its timeout (in 0.1 s). */
    private List<String> waitForCustomer(String timeOut) {
        CountDownLatch wait = new CountDownLatch(1);
        customer = wait;
        try {
            if (wait.await(Long.parseLong(timeOut) * 100, TimeUnit.MILLISECONDS)) {
                return Arrays.asList("100004", "ABORTED");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            customer = null;
        }
        return Arrays.asList("100005", "TIMEOUT");
    }

    /** Cancels the form that runs: false when none runs. */
    public boolean cancel() {
        CountDownLatch wait = customer;
        if (wait != null) {
            wait.countDown();
        }
        return wait != null;
    }

    public boolean formRunning() {
        return customer != null;
    }

    /**
     * What VAS pushes brought, in order: the mode and the Smart Tap fields, then each service as
     * kind:fields; and each PRINTER request's data as PRINTER:data.
     */
    public List<String> pushed() {
        return pushed;
    }

    private static String field(List<String> fields, int index) {
        return index < fields.size() ? fields.get(index) : "";
    }

    public static String pack(List<String> fields) {
        String body = String.join(String.valueOf(FS), fields) + ETX;
        return STX + body + lrc(body);
    }

    public static char lrc(String data) {
        char lrc = 0;
        for (char c : data.toCharArray()) {
            lrc ^= c;
        }
        return lrc;
    }

    @Override
    public void close() throws IOException {
        if (server != null) {
            server.close();
        }
    }
}
