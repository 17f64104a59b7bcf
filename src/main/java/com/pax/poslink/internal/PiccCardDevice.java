package com.pax.poslink.internal;

import com.pax.poslink.exceptions.PiccException;
import com.pax.poslink.internal.model.PiccCardInfo;

/**
 * The contactless (PICC) card reader: the card's detection, its commands, and the M1 blocks.
 */
public interface PiccCardDevice {
  /** Reads a 16-byte M1 block of a sector authorised with m1Authority. */
  byte[] readM1Block(byte blkNum) throws PiccException;

  /**
   * The counterpart of readM1Block; the block's sector is authorised with m1Authority as for a
   * read.
   */
  void writeM1Block(byte blkNum, byte[] data) throws PiccException;

  void close() throws PiccException;

  /**
   * Opens the reader; close releases it.
   */
  void open() throws PiccException;

  /** Authorises a block's sector with key A ('A') or B ('B') and the card's serial number. */
  void m1Authority(byte mode, byte blkNum, byte[] password, byte[] serialNo) throws PiccException;

  /** Adds ('+') the value to, takes it ('-') from, or copies ('>') a value block into destBlkNum. */
  void m1Operate(byte operation, byte blkNum, byte[] valueHex, byte destBlkNum) throws PiccException;

  /** The card in the field, or null when there is none. */
  PiccCardInfo detectPicc(byte waitTime) throws PiccException;

  /** Sends a command to the card and returns its answer. */
  byte[] cmdExchange(byte[] send, int timeoutMs) throws PiccException;

  /**
   * Applies the PiccCardReader command parameters to the given slot.
   */
  void setupPicc(byte slot, PiccCardReader.PiccCmdParam param) throws PiccException;
}
