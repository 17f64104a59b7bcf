package com.pax.poslink.libposapi;

import android.os.SystemClock;

import com.pax.api.fingerprint.PaxFingerprintManager;

/**
 * Stands in for the device library's fingerprint captures: it waits up to the timeout for a finger
 * on the reader stand-in, then reports to the listener its image and quality, with its feature code
 * for fingerCapture. Errors: -1 the reader closed, -2 no finger in time.
 */
public class FingerprintManageProxy {
    private static final FingerprintManageProxy instance = new FingerprintManageProxy();

    public static FingerprintManageProxy getInstance() {
        return instance;
    }

    public void fingerCapture(int timeoutMs, FingerprintListenerProxy listener) {
        capture(timeoutMs, true, listener);
    }

    public void fingerCaptureImg(int timeoutMs, int imgType, FingerprintListenerProxy listener) {
        PaxFingerprintManager.getInstance().imageType = imgType;
        capture(timeoutMs, false, listener);
    }

    private void capture(int timeoutMs, boolean withFeature, FingerprintListenerProxy listener) {
        PaxFingerprintManager reader = PaxFingerprintManager.getInstance();
        long end = SystemClock.uptimeMillis() + timeoutMs;
        while (reader.open && reader.finger == null && SystemClock.uptimeMillis() < end) {
            SystemClock.sleep(5);
        }
        byte[] finger = reader.finger;
        if (!reader.open) {
            listener.onError(-1);
        } else if (finger == null) {
            listener.onError(-2);
        } else {
            listener.onSuccess(new FingerprintListenerProxy.Result(finger, reader.quality,
                    withFeature ? PaxFingerprintManager.featureOf(finger) : null));
        }
    }
}
