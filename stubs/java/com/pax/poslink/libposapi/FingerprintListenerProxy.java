/*
 * Capture callbacks: success gets the image, its quality and feature code; failure gets an error
 * code.
 */
package com.pax.poslink.libposapi;

/**
 * Stands in for the device library's fingerprint capture listener and the result it is given.
 */
public interface FingerprintListenerProxy {
    void onSuccess(Result result);

    void onError(int errorCode);

    class Result {
        private final byte[] captureImage;
        private final int imageQuality;
        private final byte[] featureCode;

        Result(byte[] captureImage, int imageQuality, byte[] featureCode) {
            this.captureImage = captureImage;
            this.imageQuality = imageQuality;
            this.featureCode = featureCode;
        }

        public byte[] getCaptureImage() {
            return captureImage;
        }

        public int getImageQuality() {
            return imageQuality;
        }

        public byte[] getFeatureCode() {
            return featureCode;
        }
    }
}
