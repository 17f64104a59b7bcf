package com.pax.api.fingerprint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Stands in for the device API's fingerprint reader. A run puts a finger on it (finger: its image,
 * with its quality) or takes it away (null). A finger's feature code is the SHA-256 digest of its
 * image; fingerVerify answers 0 when the template matches the app's data, 1 when not, and -1 while
 * the reader is closed. The timeout set, whether it was stopped and the image type of the last
 * image capture are kept.
 */
public class PaxFingerprintManager {
    private static final PaxFingerprintManager instance = new PaxFingerprintManager();

    public byte[] finger;
    public int quality;
    public boolean open;
    public boolean stopped;
    public int timeout;
    public int imageType;

    public static PaxFingerprintManager getInstance() {
        return instance;
    }

    public synchronized void fingerOpen() {
        open = true;
        stopped = false;
    }

    public synchronized void fingerClose() {
        open = false;
    }

    public synchronized void fingerStop() {
        stopped = true;
    }

    public synchronized void setTimeOut(int timeoutMs) {
        timeout = timeoutMs;
    }

    public synchronized int fingerVerify(int timeoutMs, byte[] template, byte[] appData) {
        if (!open) {
            return -1;
        }
        return Arrays.equals(template, appData) ? 0 : 1;
    }

    public static byte[] featureOf(byte[] image) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(image);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
