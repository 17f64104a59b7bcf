package com.pax.poslink.peripheries;

import com.pax.poslink.entity.FingerprintResult;

/**
 * The fingerprint reader's callbacks.
 */
public class FingerprintReader {
    /**
     * Hears how a capture ended: the result, or the reader's error code.
     */
    public interface FingerprintListener {
        /**
         * Called when a capture ends with a result; onError when it ends with a code.
         */
        void onSuccess(FingerprintResult result);

        void onError(int errorCode);
    }
}
