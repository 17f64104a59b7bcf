/*
 * Holds one detected contactless card's serial bytes, type byte, cid and other bytes, fixed at
 * construction.
 */
package com.pax.poslink.internal.model;

/**
 * A contactless card that the reader detected.
 */
public class PiccCardInfo {
  private final byte[] serialInfo;
  private final byte cardType;
  private final byte cid;
  private final byte[] other;

  /**
   * The arrays are kept as given and the getters return those same arrays, so changes made to them
   * show through.
   */
  public PiccCardInfo(byte[] serialInfo, byte cardType, byte cid, byte[] other) {
    this.serialInfo = serialInfo;
    this.cardType = cardType;
    this.cid = cid;
    this.other = other;
  }

  public byte[] getSerialInfo() {
    return serialInfo;
  }

  public byte getCardType() {
    return cardType;
  }

  public byte getCid() {
    return cid;
  }

  public byte[] getOther() {
    return other;
  }
}
