/*
 * Holds three byte arrays and an int quality, set only through setters; until they are set, the
 * arrays are null and imageQuality is 0. Setters keep the arrays passed in, and getters return
 * those same references.
 */
package com.pax.poslink.entity;

public class FingerprintResult {
    private byte[] bmpData;
    private byte[] captureImage;
    private byte[] featureCode;
    /**
     * No range is enforced, and the default 0 cannot be told apart from a set 0.
     */
    private int imageQuality;

    public byte[] getBmpData() {
        return bmpData;
    }

    public void setBmpData(byte[] bmpData) {
        this.bmpData = bmpData;
    }

    public byte[] getCaptureImage() {
        return captureImage;
    }

    public void setCaptureImage(byte[] captureImage) {
        this.captureImage = captureImage;
    }

    public byte[] getFeatureCode() {
        return featureCode;
    }

    public void setFeatureCode(byte[] featureCode) {
        this.featureCode = featureCode;
    }

    public int getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(int imageQuality) {
        this.imageQuality = imageQuality;
    }
}
