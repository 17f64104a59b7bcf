package standin;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the terminal's payment host behind the proxy: a TLS server on 127.0.0.1 with a
 * certificate of its own, made by the JDK's keytool into a temporary key store. It answers each
 * piece of data it receives with the piece's length (four digits) and the piece.
 */
public class PaymentHostStandIn implements Closeable {
    public static final String PASSWORD = "standin";

    private final File keyStore;
    private final ServerSocket server;

    public PaymentHostStandIn() throws Exception {
        keyStore = File.createTempFile("payment-host", ".p12");
        keyStore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "host", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(keys.getKeyManagers(), null, null);
        server = context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread link = new Thread(() -> answer(socket), "payment host stand-in link");
                    link.setDaemon(true);
                    link.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "payment host stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private static void answer(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] piece = new byte[4096];
            int n;
            while ((n = in.read(piece)) > 0) {
                byte[] answer = String.format("%04d", n).getBytes(StandardCharsets.ISO_8859_1);
                answer = Arrays.copyOf(answer, 4 + n);
                System.arraycopy(piece, 0, answer, 4, n);
                out.write(answer);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The PKCS12 store (password PASSWORD) that holds the host's certificate. */
    public File keyStore() {
        return keyStore;
    }

    @Override
    public void close() throws IOException {
        server.close();
        keyStore.delete();
    }
}
