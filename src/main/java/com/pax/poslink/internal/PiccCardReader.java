/*
 * Drives a contactless card reader through a PiccManager class that is loaded at runtime by
 * reflection. The constructor looks up the manager singleton, the PICC_PARA class and each device
 * method once. Every public call then invokes the cached Method and turns any failure into a
 * PiccException. Failures are translated in two steps: getExceptionCode reads the numeric
 * exceptionCode field from the exception's cause, and toPiccException maps that number to an
 * EPiccException constant. getInstance shares one cached reader, although the constructor is also
 * public.
 */
package com.pax.poslink.internal;

import android.content.Context;

import com.pax.poslink.exceptions.EPiccException;
import com.pax.poslink.exceptions.PiccException;
import com.pax.poslink.internal.model.PiccCardInfo;
import com.pax.poslink.peripheries.NeptuneBase;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PiccCardReader implements PiccCardDevice {

  private Class<?> piccParaClass;

  private Object piccManagerInstance;
  private Method m1AuthorityMethod;
  private Method m1OperateMethod;
  private Method m1WriteBlockMethod;
  private Method m1ReadBlockMethod;
  private Method piccCloseMethod;
  private Method piccOpenMethod;
  private Method piccDetectMethod;
  private Method piccCmdExchangeMethod;
  private Method piccSetupMethod;

  private static PiccCardReader instance = null;

  /**
   * This is a synchronized lazy singleton. The first call with a non-null context builds the
   * reader from the application context. A null context before that returns null and caches
   * nothing, and once a reader exists the context argument is ignored.
   */
  public synchronized static PiccCardReader getInstance(Context context) {
    if (instance == null) {
      if (context == null) {
        return null;
      }
      instance = new PiccCardReader(context.getApplicationContext());
    }

    return instance;
  }

  public PiccCardReader(Context context) {
    try {
      // Any lookup failure stops this block and is only logged, leaving the later fields null.
      // Calls through a null Method then throw a NullPointerException that has no cause, so they
      // are reported with code -1 as INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL.
      ClassLoader loader = NeptuneBase.loadDex(context);
      Class<?> piccClass = loader.loadClass("com.pax.api.PiccManager");
      piccManagerInstance = getPiccInstance(piccClass);
      piccParaClass = loader.loadClass("com.pax.api.model.PICC_PARA");
      m1ReadBlockMethod = piccClass.getMethod("m1ReadBlock", byte.class);
      m1AuthorityMethod = piccClass.getMethod("m1Authority", byte.class, byte.class, byte[].class, byte[].class);
      m1OperateMethod = piccClass.getMethod("m1Operate", byte.class, byte.class, byte[].class, byte.class);
      m1WriteBlockMethod = piccClass.getMethod("m1WriteBlock", byte.class, byte[].class);
      piccCloseMethod = piccClass.getMethod("piccClose");
      piccOpenMethod = piccClass.getMethod("piccOpen");
      piccDetectMethod = piccClass.getMethod("piccDetect", byte.class);
      piccCmdExchangeMethod = piccClass.getMethod("piccCmdExchange", byte[].class, int.class);
      piccSetupMethod = piccClass.getMethod("piccSetup", byte.class, piccParaClass);
    } catch (Exception e) {
      LogStaticWrapper.getLog().exceptionLog(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] readM1Block(byte blkNum) throws PiccException {
    try {
      // The device library's own exception arrives wrapped in an InvocationTargetException, which
      // is why getCause is what gets passed to the code lookup. This method is the only one here
      // that also prints the trace.
      return (byte[]) m1ReadBlockMethod.invoke(piccManagerInstance, blkNum);
    } catch (Exception e) {
      e.printStackTrace();
      throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void writeM1Block(byte blkNum, byte[] data) throws PiccException {
    try {
      m1WriteBlockMethod.invoke(piccManagerInstance, blkNum, data);
    } catch (Exception e) {
      throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close() throws PiccException {
    try {
      piccCloseMethod.invoke(piccManagerInstance);
    } catch (Exception e) {
      throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void open() throws PiccException {
    try {
      piccOpenMethod.invoke(piccManagerInstance);
    } catch (Exception e) {
      throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void m1Authority(byte mode, byte blkNum, byte[] password, byte[] serialNo) throws PiccException {
    try {
      m1AuthorityMethod.invoke(piccManagerInstance, mode, blkNum, password, serialNo);
    } catch (Exception e) {
      throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void m1Operate(byte operation, byte blkNum, byte[] valueHex, byte destBlkNum) throws PiccException {
    try {
      m1OperateMethod.invoke(piccManagerInstance, operation, blkNum, valueHex, destBlkNum);
    } catch (Exception e) {
      throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
    }
  }

  @Override
  public PiccCardInfo detectPicc(byte waitTime) throws PiccException {
    // Only this one wait value goes to the device; any other value returns null without calling
    // it.
    if (waitTime != (byte) 0x4d) {
      return null;
    }

    try {
      Object piccObj = piccDetectMethod.invoke(piccManagerInstance, waitTime);
      // A missing result object and a null SerialInfo both yield null rather than an exception.
      if (piccObj == null) {
        return null;
      }

      // The result's public fields are read by name. A null CardType or CID fails unboxing with a
      // NullPointerException, which is reported with code -1.
      Field piccSerialInfo = piccObj.getClass().getField("SerialInfo");
      Field piccOther = piccObj.getClass().getField("Other");
      Field piccCardType = piccObj.getClass().getField("CardType");
      Field piccCid = piccObj.getClass().getField("CID");

      byte[] cardSN = (byte[]) piccSerialInfo.get(piccObj);
      if (cardSN == null) {
        return null;
      }

      byte[] other = (byte[]) piccOther.get(piccObj);
      byte cardType = (Byte) piccCardType.get(piccObj);
      byte cid = (Byte) piccCid.get(piccObj);
      return new PiccCardInfo(cardSN, cardType, cid, other);
    } catch (Exception e) {
      throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
    }
  }

  @Override
  public byte[] cmdExchange(byte[] send, int timeoutMs) throws PiccException {
    try {
      return (byte[]) piccCmdExchangeMethod.invoke(piccManagerInstance, send, timeoutMs);
    } catch (Exception e) {
      throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
    }
  }

  @Override
  public void setupPicc(byte slot, PiccCmdParam applyParam) throws PiccException {
    try {
      // PICC_PARA is built with its no-arg constructor and filled through two public fields from
      // applyParam before the setup call. A null applyParam ends as a PiccException with code -1.
      Object para = piccParaClass.getConstructor().newInstance();
      Field w = para.getClass().getField("picc_cmd_exchange_set_w");
      w.set(para, applyParam.getWValue());
      w = para.getClass().getField("picc_cmd_exchange_set_val");
      w.set(para, applyParam.getValue());
      piccSetupMethod.invoke(piccManagerInstance, slot, para);
    } catch (Exception e) {
      throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
    }
  }

  private static Object getPiccInstance(Class<?> piccClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    // getInstance is static in the loaded class, so it is invoked with a null receiver.
    Method getInstMtd = piccClass.getMethod("getInstance");
    return getInstMtd.invoke(null);
  }

  /**
   * Reads the public int field exceptionCode of the cause. A null cause, a missing field or any
   * other reflection failure yields -1.
   */
  private static int getExceptionCode(Throwable cause) {
    int code = -1;
    try {
      code = cause.getClass().getField("exceptionCode").getInt(cause);
    } catch (Exception e) {
      // ignore
    }

    return code;
  }

  /**
   * Codes that are not listed fall through to DEVICES_ERR_UNEXPECTED, the same constant as 0x61.
   * For example, 0x18 from the device becomes M1_CARD_AUTHENTICATION_FAILURE, and the -1 from
   * getExceptionCode becomes INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL.
   */
  private EPiccException toPiccException(int exceptionCode) {
    switch (exceptionCode) {
      case 1:
        return EPiccException.PARAMETER_ERROR;
      case 2:
        return EPiccException.RF_MODULE_CLOSE;
      case 3:
        return EPiccException.NOT_DETECT_CARD;
      case 4:
        return EPiccException.COMMUNICATION_CONFLICT;
      case 5:
        return EPiccException.PROTOCOL_ERROR_DATA;

      case 0x13:
        return EPiccException.CARD_NO_ACTIVATION;
      case 0x14:
        return EPiccException.MULTI_CARD_CONFLICT;
      case 0x15:
        return EPiccException.NO_RESPONSE_TIMEOUT;
      case 0x16:
        return EPiccException.PROTOCOL_ERROR;
      case 0x17:
        return EPiccException.COMMUNICATION_TRANSMISSION_ERROR;
      case 0x18:
        return EPiccException.M1_CARD_AUTHENTICATION_FAILURE;
      case 0x19:
        return EPiccException.SECTOR_IS_NOT_CERTIFIED;
      case 0x1a:
        return EPiccException.VALUE_BLOCK_FORMAT_ERROR;
      case 0x1b:
        return EPiccException.CARD_IS_STILL_IN_SENSING_AREA;
      case 0x1c:
        return EPiccException.CARD_STATUS_ERROR;

      case 0x22:
        return EPiccException.UNKNOWN_ERROR;
      case -1:
        return EPiccException.INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL;

      case 0x61:
        return EPiccException.DEVICES_ERR_UNEXPECTED;
      case 0x62:
        return EPiccException.DEVICES_ERR_INVALID_ARGUMENT;
      case 0x63:
        return EPiccException.DEVICES_ERR_CONNECT;
      case 0x64:
        return EPiccException.DEVICES_ERR_NO_SUPPORT;
      case 0x65:
        return EPiccException.DEVICES_ERR_NO_PERMISSION;
      case 0x66:
        return EPiccException.RPC_BUSY;
      default:
        return EPiccException.DEVICES_ERR_UNEXPECTED;
    }
  }

  /**
   * Holds the two bytes that setupPicc copies into the picc_cmd_exchange_set_w and
   * picc_cmd_exchange_set_val fields of PICC_PARA; both start at 0.
   */
  public static class PiccCmdParam {
    private byte wValue;
    private byte value;

    public byte getWValue() {
      return wValue;
    }

    public void setWValue(byte wValue) {
      this.wValue = wValue;
    }

    public byte getValue() {
      return value;
    }

    public void setValue(byte value) {
      this.value = value;
    }
  }
}
