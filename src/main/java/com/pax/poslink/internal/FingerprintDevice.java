package com.pax.poslink.internal;

import com.pax.poslink.peripheries.FingerprintReader;

/**
 * The fingerprint reader. Captures report to the listener.
 */
public interface FingerprintDevice {
  void close();

  void open();

  void stop();

  /**
   * The result reaches the listener, not the return value; timeoutInMills is in milliseconds.
   */
  void capture(int timeoutInMills, FingerprintReader.FingerprintListener listener);

  void captureImage(int timeoutInMills, int imgType, FingerprintReader.FingerprintListener listener);

  /** The reader's answer to whether the two templates match. */
  int verify(int timeoutInMills, byte[] templateData, byte[] appData);

  void setTimeout(int timeoutInMills);
}
