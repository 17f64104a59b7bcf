/*
 * Opens a TLS socket to a proxy host and exchanges ISO-8859-1 text over it for the
 * ProxyHostConnection interface. The constructor builds two SSL contexts once: a TLSv1.2 context
 * with the JVM's default trust, and a second one from SSLUtil that adds trust managers read from
 * two inline PEM certificates. connect uses the second context only when the host string contains
 * one of the listed host entries. Every outcome is written into one shared ProcessTransResult,
 * which connect returns. send remembers its text so resend can repeat it, recv polls the socket
 * byte by byte until data arrives or time runs out, and disconnect closes the socket once until
 * the next connect.
 */
package com.pax.poslink.proxy;

import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.ssl.SSLSocketClient;
import com.pax.poslink.ssl.SSLUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * 安全加速接口协议的连接实现
 */
public class ProxyHostConnectionSSLChannel implements ProxyHostConnection {
    /**
     * One result object is reused by the constructor, connect and handleError, so every connect
     * returns this same instance with its Code and Msg overwritten.
     */
    protected ProcessTransResult transResult = new ProcessTransResult();
	/**
	 * 0 while a connection is open, 1 after disconnect; connect resets it so disconnect closes the
	 * socket only once per connection.
	 */
	private int disconnected = 0;
	/**
	 * Text of the latest send call, kept even when that write failed; null until the first send,
	 * which makes resend return -1.
	 */
	private String lastSendBuf;
	private SSLSocketClient socketClient;
	private SSLContext defaultSslContext;
	private SSLContext specificSslContext;
    /**
     * A host matches when its string contains any of these entries as a substring, not only when
     * it is equal to one.
     */
    private static final String[] trustedHosts = {"t.proxyhost.example","192.168.6.18","g1.proxyhost.example"};
	private String host;
	private int port;
	/**
	 * Returned by recv when nothing arrived before the timeout, so callers can tell it apart from
	 * -1 for a read error.
	 */
	public static final int TIMEOUT_ERROR = -2;
	private Thread workerThread;

    public ProxyHostConnectionSSLChannel() {
        InputStream[] certificates = null;
        try {
            // ISO-8859-1 maps each character to exactly one byte, so the PEM text reaches the
            // parser unchanged.
            InputStream certSpecific1 = new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMIID7jCCA1egAwIBAgIJAI0XutN4rHA9MA0GCSqGSIb3DQEBBQUAMIGhMQswCQYD\nVQQGEwJVUzERMA8GA1UECBMITmV3IFlvcmsxETAPBgNVBAcTCE5ldyBZb3JrMSAw\nHgYDVQQKExdQQVhEYXRhIFRlY2hub2xvZ3kgQ29ycDESMBAGA1UECxMJUEFYRGF0\nYUNBMRIwEAYDVQQDEwlQQVhEYXRhQ0ExIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRA\ncGF4ZGF0YS5jb20wHhcNMTEwOTAyMDIxNjUzWhcNMzEwODI4MDIxNjUzWjCBoTEL\nMAkGA1UEBhMCVVMxETAPBgNVBAgTCE5ldyBZb3JrMREwDwYDVQQHEwhOZXcgWW9y\nazEgMB4GA1UEChMXUEFYRGF0YSBUZWNobm9sb2d5IENvcnAxEjAQBgNVBAsTCVBB\nWERhdGFDQTESMBAGA1UEAxMJUEFYRGF0YUNBMSIwIAYJKoZIhvcNAQkBFhNzdXBw\nb3J0QHBheGRhdGEuY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDSUHb3\nov6KsYBp4mFiJmL9zMCBf20Cn9ZVntjmeCVg/a0z01ldR4wr1ZaHTsm9yScVEz9a\nYJkpKP8SoK/aZOQJYE5OS0M5VYXKxft1oeXa+dbDSsEuDA3iGDJ+Aq2V+0klLgZN\nwx2oM39mWqDK5pgKSCiwGJY6Vc0tIwpJo+dQwwIDAQABo4IBKjCCASYwHQYDVR0O\nBBYEFPRw4sZ83KIYoxiWMbcbJ4FwmIQ7MIHWBgNVHSMEgc4wgcuAFPRw4sZ83KIY\noxiWMbcbJ4FwmIQ7oYGnpIGkMIGhMQswCQYDVQQGEwJVUzERMA8GA1UECBMITmV3\nIFlvcmsxETAPBgNVBAcTCE5ldyBZb3JrMSAwHgYDVQQKExdQQVhEYXRhIFRlY2hu\nb2xvZ3kgQ29ycDESMBAGA1UECxMJUEFYRGF0YUNBMRIwEAYDVQQDEwlQQVhEYXRh\nQ0ExIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAcGF4ZGF0YS5jb22CCQCNF7rTeKxw\nPTAMBgNVHRMEBTADAQH/MAsGA1UdDwQEAwIBBjARBglghkgBhvhCAQEEBAMCAQYw\nDQYJKoZIhvcNAQEFBQADgYEAwz60r76GYmdA34BZKtzAN734lrbGwy+NyT6tl/9x\nvs4xbauve7Srl2rYBL+tXsPU6WsP1z2CEqrYCEa5uv62fq8mR5pLhyoID3Tly6j8\n2gRm5B96mcQoFN3pLBNElax/gkS4gophkO0rNXm4Y8gl9gqTVvRL1gBFRJXyF/oE\nRvo=\n-----END CERTIFICATE-----".getBytes("ISO-8859-1"));
            InputStream certSpecific2 = new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMIID7jCCA1egAwIBAgIJALql3ILn/dqmMA0GCSqGSIb3DQEBBQUAMIGhMQswCQYD\nVQQGEwJVUzERMA8GA1UECBMITmV3IFlvcmsxETAPBgNVBAcTCE5ldyBZb3JrMSAw\nHgYDVQQKExdQQVhEYXRhIFRlY2hub2xvZ3kgQ29ycDESMBAGA1UECxMJUEFYRGF0\nYUNBMRIwEAYDVQQDEwlQQVhEYXRhQ0ExIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRA\ncGF4ZGF0YS5jb20wHhcNMTExMTE2MDgxMTU0WhcNMzExMTExMDgxMTU0WjCBoTEL\nMAkGA1UEBhMCVVMxETAPBgNVBAgTCE5ldyBZb3JrMREwDwYDVQQHEwhOZXcgWW9y\nazEgMB4GA1UEChMXUEFYRGF0YSBUZWNobm9sb2d5IENvcnAxEjAQBgNVBAsTCVBB\nWERhdGFDQTESMBAGA1UEAxMJUEFYRGF0YUNBMSIwIAYJKoZIhvcNAQkBFhNzdXBw\nb3J0QHBheGRhdGEuY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuJAQ8\nJP/87hIfPJRo9SEs/2qMxl30V8byfHVz4xirYpeEAfAAZ9PvOTH7ez+qF28g41s0\n8AOobHVEUbt3orj5fy+CSUpk4YG8LQXJNYTDBdJmZEdJReEgkATL3EcWtkbaTuLA\nsAqouRjm81IhZAQqIgTlmtmBXByQyTAJlzhIbwIDAQABo4IBKjCCASYwHQYDVR0O\nBBYEFGoZ7N8w0n/E9Ck55i72egQOAJyFMIHWBgNVHSMEgc4wgcuAFGoZ7N8w0n/E\n9Ck55i72egQOAJyFoYGnpIGkMIGhMQswCQYDVQQGEwJVUzERMA8GA1UECBMITmV3\nIFlvcmsxETAPBgNVBAcTCE5ldyBZb3JrMSAwHgYDVQQKExdQQVhEYXRhIFRlY2hu\nb2xvZ3kgQ29ycDESMBAGA1UECxMJUEFYRGF0YUNBMRIwEAYDVQQDEwlQQVhEYXRh\nQ0ExIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAcGF4ZGF0YS5jb22CCQC6pdyC5/3a\npjAMBgNVHRMEBTADAQH/MAsGA1UdDwQEAwIBBjARBglghkgBhvhCAQEEBAMCAQYw\nDQYJKoZIhvcNAQEFBQADgYEAP9ehQlY1fEP/w/trAh0SN0168LyRFiwOulSdxNm3\nT5yVD9qxPZTTIc6/2Y4snisyXsPLknHiaIuunxcR1+/rMGM1M4mR2XSZ+9+3ndv3\nl47xR0k01m/fjULiyCJ7syLbv3hRKzgZMyni4xQP1Cfss6FVvNq4omsU6eGqXkBw\nh/M=\n-----END CERTIFICATE-----".getBytes("ISO-8859-1"));


            certificates = new InputStream[]{certSpecific1,certSpecific2};
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            // Same two certificates, here encoded with the platform default charset.
            InputStream certSpecific1 = new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMIID7jCCA1egAwIBAgIJAI0XutN4rHA9MA0GCSqGSIb3DQEBBQUAMIGhMQswCQYD\nVQQGEwJVUzERMA8GA1UECBMITmV3IFlvcmsxETAPBgNVBAcTCE5ldyBZb3JrMSAw\nHgYDVQQKExdQQVhEYXRhIFRlY2hub2xvZ3kgQ29ycDESMBAGA1UECxMJUEFYRGF0\nYUNBMRIwEAYDVQQDEwlQQVhEYXRhQ0ExIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRA\ncGF4ZGF0YS5jb20wHhcNMTEwOTAyMDIxNjUzWhcNMzEwODI4MDIxNjUzWjCBoTEL\nMAkGA1UEBhMCVVMxETAPBgNVBAgTCE5ldyBZb3JrMREwDwYDVQQHEwhOZXcgWW9y\nazEgMB4GA1UEChMXUEFYRGF0YSBUZWNobm9sb2d5IENvcnAxEjAQBgNVBAsTCVBB\nWERhdGFDQTESMBAGA1UEAxMJUEFYRGF0YUNBMSIwIAYJKoZIhvcNAQkBFhNzdXBw\nb3J0QHBheGRhdGEuY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDSUHb3\nov6KsYBp4mFiJmL9zMCBf20Cn9ZVntjmeCVg/a0z01ldR4wr1ZaHTsm9yScVEz9a\nYJkpKP8SoK/aZOQJYE5OS0M5VYXKxft1oeXa+dbDSsEuDA3iGDJ+Aq2V+0klLgZN\nwx2oM39mWqDK5pgKSCiwGJY6Vc0tIwpJo+dQwwIDAQABo4IBKjCCASYwHQYDVR0O\nBBYEFPRw4sZ83KIYoxiWMbcbJ4FwmIQ7MIHWBgNVHSMEgc4wgcuAFPRw4sZ83KIY\noxiWMbcbJ4FwmIQ7oYGnpIGkMIGhMQswCQYDVQQGEwJVUzERMA8GA1UECBMITmV3\nIFlvcmsxETAPBgNVBAcTCE5ldyBZb3JrMSAwHgYDVQQKExdQQVhEYXRhIFRlY2hu\nb2xvZ3kgQ29ycDESMBAGA1UECxMJUEFYRGF0YUNBMRIwEAYDVQQDEwlQQVhEYXRh\nQ0ExIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAcGF4ZGF0YS5jb22CCQCNF7rTeKxw\nPTAMBgNVHRMEBTADAQH/MAsGA1UdDwQEAwIBBjARBglghkgBhvhCAQEEBAMCAQYw\nDQYJKoZIhvcNAQEFBQADgYEAwz60r76GYmdA34BZKtzAN734lrbGwy+NyT6tl/9x\nvs4xbauve7Srl2rYBL+tXsPU6WsP1z2CEqrYCEa5uv62fq8mR5pLhyoID3Tly6j8\n2gRm5B96mcQoFN3pLBNElax/gkS4gophkO0rNXm4Y8gl9gqTVvRL1gBFRJXyF/oE\nRvo=\n-----END CERTIFICATE-----".getBytes());
            InputStream certSpecific2 = new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMIID7jCCA1egAwIBAgIJALql3ILn/dqmMA0GCSqGSIb3DQEBBQUAMIGhMQswCQYD\nVQQGEwJVUzERMA8GA1UECBMITmV3IFlvcmsxETAPBgNVBAcTCE5ldyBZb3JrMSAw\nHgYDVQQKExdQQVhEYXRhIFRlY2hub2xvZ3kgQ29ycDESMBAGA1UECxMJUEFYRGF0\nYUNBMRIwEAYDVQQDEwlQQVhEYXRhQ0ExIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRA\ncGF4ZGF0YS5jb20wHhcNMTExMTE2MDgxMTU0WhcNMzExMTExMDgxMTU0WjCBoTEL\nMAkGA1UEBhMCVVMxETAPBgNVBAgTCE5ldyBZb3JrMREwDwYDVQQHEwhOZXcgWW9y\nazEgMB4GA1UEChMXUEFYRGF0YSBUZWNobm9sb2d5IENvcnAxEjAQBgNVBAsTCVBB\nWERhdGFDQTESMBAGA1UEAxMJUEFYRGF0YUNBMSIwIAYJKoZIhvcNAQkBFhNzdXBw\nb3J0QHBheGRhdGEuY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuJAQ8\nJP/87hIfPJRo9SEs/2qMxl30V8byfHVz4xirYpeEAfAAZ9PvOTH7ez+qF28g41s0\n8AOobHVEUbt3orj5fy+CSUpk4YG8LQXJNYTDBdJmZEdJReEgkATL3EcWtkbaTuLA\nsAqouRjm81IhZAQqIgTlmtmBXByQyTAJlzhIbwIDAQABo4IBKjCCASYwHQYDVR0O\nBBYEFGoZ7N8w0n/E9Ck55i72egQOAJyFMIHWBgNVHSMEgc4wgcuAFGoZ7N8w0n/E\n9Ck55i72egQOAJyFoYGnpIGkMIGhMQswCQYDVQQGEwJVUzERMA8GA1UECBMITmV3\nIFlvcmsxETAPBgNVBAcTCE5ldyBZb3JrMSAwHgYDVQQKExdQQVhEYXRhIFRlY2hu\nb2xvZ3kgQ29ycDESMBAGA1UECxMJUEFYRGF0YUNBMRIwEAYDVQQDEwlQQVhEYXRh\nQ0ExIjAgBgkqhkiG9w0BCQEWE3N1cHBvcnRAcGF4ZGF0YS5jb22CCQC6pdyC5/3a\npjAMBgNVHRMEBTADAQH/MAsGA1UdDwQEAwIBBjARBglghkgBhvhCAQEEBAMCAQYw\nDQYJKoZIhvcNAQEFBQADgYEAP9ehQlY1fEP/w/trAh0SN0168LyRFiwOulSdxNm3\nT5yVD9qxPZTTIc6/2Y4snisyXsPLknHiaIuunxcR1+/rMGM1M4mR2XSZ+9+3ndv3\nl47xR0k01m/fjULiyCJ7syLbv3hRKzgZMyni4xQP1Cfss6FVvNq4omsU6eGqXkBw\nh/M=\n-----END CERTIFICATE-----".getBytes());

            certificates = new InputStream[]{certSpecific1,certSpecific2};
        }

        try {

			defaultSslContext = SSLContext.getInstance("TLSv1.2");
			// Null key and trust managers make this context use the JVM's default trust store; it
			// serves every host that does not match trustedHosts.
			defaultSslContext.init(null, null, new SecureRandom());
			// A PEM stream may yield several trust managers, so all of them are merged into one
			// array for the specific context.
			List<TrustManager> trustManagerList = new ArrayList<TrustManager>();
            for (InputStream stream : certificates) {
                Collections.addAll(trustManagerList, SSLUtil.getSpecificTrustManagersFromPem(stream));
            }
            specificSslContext = SSLUtil.createSSLContextSpecificCertAndDefaultCert(trustManagerList.toArray(new TrustManager[trustManagerList.size()]));
		} catch (Exception e1) {
			transResult.Msg = "POSLINK PROXY ERROR: SSL CONNECT ERROR";
			try {
				handleError(e1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isNetworkAvailable() {

		// No check is made; callers always see the network as available.
		return true;
	}

	@Override
	public ProcessTransResult connect(String host, int port, int timeoutMs) throws IOException {
		// Stored before connecting so reconnect can reuse them even when this attempt fails.
		this.host = host;
		this.port = port;
		try {
            boolean trusted = false;
            for (String trustedHost : trustedHosts){
                if (host.contains(trustedHost)){
                    trusted = true;
                    break;
                }
            }


			// The context with the inline certificates is used only for matching hosts; all others
			// get the default context.
			socketClient = new SSLSocketClient(trusted?specificSslContext:defaultSslContext);

			//最多能15000
			socketClient.connect(host, port, Math.min(15000, Math.max(3000, timeoutMs)));
			LogStaticWrapper.getLog().v("url:"+host+"  port:"+port);
		}catch (UnknownHostException e) {
			transResult.Msg = "IP FORMAT ERROR";
			LogStaticWrapper.getLog().e("Unknown Host="+host + ", port" + port);
			handleError(e);
			return transResult;
		} catch (IOException e) {
			transResult.Msg = "POSLINK PROXY ERROR: SSL CONNECT ERROR";
			handleError(e);
			return transResult;
		}catch (Exception e) {
			transResult.Msg = "POSLINK PROXY ERROR: SSL CONNECT ERROR";
			handleError(e);
			return transResult;
		}
		
		transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
		// Clearing the flag lets the next disconnect close this new socket.
		disconnected = 0;
		return transResult;
	}

	/**
	 * Marks transResult as ERROR, logs the Msg the caller set beforehand and then the exception,
	 * and closes any existing socket; an IOException from close propagates to the caller.
	 */
	private void handleError(Exception e) throws IOException {
		transResult.Code =  ProcessTransResult.ProcessTransResultCode.ERROR;
		LogStaticWrapper.getLog().v(transResult.Msg);
		if (e != null)
			LogStaticWrapper.getLog().exceptionLog(e);
		if (socketClient != null) socketClient.close();
	}


	@Override
	public ProcessTransResult reconnect(int timeoutMs) throws IOException {
		// Reuses the host and port of the last connect call; before any connect, host is null, so
		// the contains check throws inside connect's try and the call ends as a connect error.
		return connect(host, port, timeoutMs);
	}

	@Override
	public int send(String sendBuf, int timeoutMs) {
		// Saved before writing so resend repeats this text even when the write below fails.
		lastSendBuf = sendBuf;
		int ret = 0;
		try {
			// ISO-8859-1 turns each char from 0 to 255 into one byte. The write result is returned
			// as is, or -1 on any exception, including a null socketClient before the first
			// connect.
			ret = socketClient.write(sendBuf.getBytes("iso-8859-1"));
			// Every write is followed by a fixed 50 ms pause before send returns.
			sleepQuietly(50);
		} catch (Exception e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
            ret = -1;
		}
		return ret;
	}

	@Override
	public int resend(int timeoutMs) {
		if (lastSendBuf == null) return -1;
		return send(lastSendBuf, timeoutMs);
	}

	@Override
	public int recv(int expectedLen, int timeoutMs, StringBuffer recvBuf) {
		// Zero expected bytes returns 0 at once without touching the socket.
		if (expectedLen == 0) return expectedLen;

		long startTime = System.currentTimeMillis();
		// Polls until timeoutMs has passed and returns as soon as recvBuf holds any text, even
		// fewer than expectedLen; while nothing is available it loops again without sleeping.
		while(!isTimedOut(startTime, timeoutMs)) {
			try {
				// Reads one byte at a time only while the socket reports data, and stops once
				// recvBuf reaches expectedLen; text already in recvBuf counts toward that length.
				while (socketClient.available() && recvBuf.length()<expectedLen) {
                    recvBuf.append(new String(socketClient.read(1), Charset.forName("iso-8859-1")));
				}
			} catch (Exception e) {
				LogStaticWrapper.getLog().exceptionLog(e);
                e.printStackTrace();
                // A read error returns -1 at once; bytes already appended stay in recvBuf.
                return -1;
			}
			if (recvBuf.length() == 0) {
				continue;
			}
			// Returns the total length of recvBuf, not just the bytes from this call: if recvBuf
			// already held 3 chars, expectedLen is 10 and 5 bytes are available, it returns 8.
			return recvBuf.length();
		}
		return TIMEOUT_ERROR;
	}

	/**
	 * Restores the interrupt flag after logging so callers can still see the interruption.
	 */
	private static void sleepQuietly(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			LogStaticWrapper.getLog().exceptionLog(e);
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public int disconnect() {
		// Only the first call after a connect closes the socket; later calls just set the flag and
		// return 0. A close failure is printed, not returned.
		if (disconnected == 0) {
			if (workerThread != null) workerThread.interrupt();
			try {
				if (socketClient != null) socketClient.close();
			} catch (IOException e) {
                e.printStackTrace();
            }
		}
		disconnected = 1;
		return 0;
	}

	/**
	 * True only once strictly more than timeoutVal ms have passed; with timeoutVal 0 the first
	 * check, at 0 ms elapsed, is still false, so recv polls at least once.
	 */
	private boolean isTimedOut(long startTime, int timeoutVal) {
		long dwTicks = System.currentTimeMillis() - startTime;
		return timeoutVal < dwTicks;
	}

}
