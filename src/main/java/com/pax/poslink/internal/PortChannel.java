/*
 * Opens, closes, sends over, reads from and resets one numbered port through a PortManager class
 * that is loaded at runtime by reflection. The channel number is fixed in the constructor and
 * passed with every call. mapErrorCode translates each device failure from the library's
 * exceptionCode into this class's codes, whose texts are in errorMessages. Each method then
 * decides whether to return, log or swallow the code.
 */
package com.pax.poslink.internal;

import android.content.Context;

import com.pax.poslink.peripheries.NeptuneBase;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class PortChannel {
  private Object portManagerInstance;
  private Method portOpenMethod;
  private Method portCloseMethod;
  private Method portRecvsMethod;
  private Method portSendsMethod;
  private Method portResetMethod;

  private byte portNumber;

  /**
   * The library code is on the left and this class's code on the right. mapErrorCode turns any
   * library code not listed here into -99, which equals -0x63, the UNKNOWN ERROR entry in
   * errorMessages.
   */
  private static final Map<Integer, Integer> errorCodeMap = MapBuilder.<Integer, Integer>create()
      .put(-0x10, -0x74)
      .put(0x03, -0x67)
      .put(0x10, -0xd8)
      .put(0x02, -0xca)
      .put(0x05, -0xcd)
      .put(-0xff, -0x65)
      .build();

  public static final Map<Integer, String> errorMessages = MapBuilder.<Integer, String>create()
      .put(-0x74, "CHANNEL IS OCCUPIED")
      .put(-0x67, "CHANNEL IS NOT OPEN")
      .put(-0xd8, "DEVICE NOT FIND")
      .put(-0xca, "INVALID CHANNEL NUMBER")
      .put(-0xcd, "NO AVAILABLE PORTS")
      .put(-0x65, "TIMEOUT RECEIVING DATA")
      .put(-0x63, "UNKNOWN ERROR")
      .build();

  public PortChannel(Context context, byte channel) {
    this.portNumber = channel;
    try {
      ClassLoader loader = NeptuneBase.loadDex(context);
      Class<?> portClass = loader.loadClass("com.pax.api.PortManager");
      Method getInstMtd = portClass.getMethod("getInstance");
      portManagerInstance = getInstMtd.invoke(null);
      portOpenMethod = portClass.getMethod("portOpen", byte.class, String.class);
      portCloseMethod = portClass.getMethod("portClose", byte.class);
      portRecvsMethod = portClass.getMethod("portRecvs", byte.class, int.class, int.class);
      portSendsMethod = portClass.getMethod("portSends", byte.class, byte[].class);
      portResetMethod = portClass.getMethod("portReset", byte.class);
    } catch (Exception e) {
      LogStaticWrapper.getLog().exceptionLog(e);
    }
  }

  /**
   * Returns 0 on success and the translated code on failure; for example, library code 0x03 gives
   * -0x67. Returns -1 when the cause has no readable exceptionCode.
   */
  public int open(String params) {
    try {
      portOpenMethod.invoke(portManagerInstance, portNumber, params);
    } catch (Exception e) {
      try {
        return mapErrorCode(e.getCause());
      } catch (Exception e1) {
        LogStaticWrapper.getLog().exceptionLog(e);
        return -1;
      }
    }
    return 0;
  }

  public void close() {
    try {
      portCloseMethod.invoke(portManagerInstance, portNumber);
    } catch (Exception e) {
      try {
        int exceptionCode = mapErrorCode(e.getCause());
        if (exceptionCode == -0xca) {
          // invalid channel number: nothing to close, not logged
          return;
        }
      } catch (Exception e1) {
        // nothing to do
      }
      LogStaticWrapper.getLog().exceptionLog(e);
    }
  }

  public void send(byte[] data) {
    try {
      portSendsMethod.invoke(portManagerInstance, portNumber, data);
    } catch (Exception e) {
      LogStaticWrapper.getLog().exceptionLog(e);
    }
  }

  /**
   * Unlike send, this lets failures reach the caller, wrapped in an InvocationTargetException when
   * the device call itself throws.
   */
  public void sendStrict(byte[] data) throws Exception {
    portSendsMethod.invoke(portManagerInstance, portNumber, data);
  }

  public byte[] receive(int rlen, int timeout) {
    try {
      return (byte[]) portRecvsMethod.invoke(portManagerInstance, portNumber, rlen, timeout);
    } catch (Exception e) {
      try {
        int exceptionCode = mapErrorCode(e.getCause());
        if (exceptionCode == -0x65
            || exceptionCode == -0x63) {
          // Timeout or unknown error: treated as no data, not logged
          return new byte[0];
        }
      } catch (Exception e1) {
        // nothing to do
      }
      LogStaticWrapper.getLog().exceptionLog(e);
    }
    // Every failure path ends with an empty array, so the return value alone cannot tell a logged
    // failure from a timeout.
    return new byte[0];
  }

  /**
   * Returns 0 on success, the translated code on failure, or -1 when no code can be read. Only the
   * channel-not-open code skips logging.
   */
  public int reset() {
    try {
      portResetMethod.invoke(portManagerInstance, portNumber);
    } catch (Exception e) {
      try {
        int exceptionCode = mapErrorCode(e.getCause());
        if (exceptionCode == -0x67) {
          // channel not open: returned without logging
          return exceptionCode;
        }
        LogStaticWrapper.getLog().exceptionLog(e);
        return exceptionCode;
      } catch (Exception e1) {
        // A failure with no readable code returns -1, as in open.
        return -1;
      }
    }
    return 0;
  }


  /**
   * Throws NoSuchFieldException when the cause lacks exceptionCode and NullPointerException when
   * the cause is null. Every caller catches both as the case of no readable code.
   */
  private static int mapErrorCode(Throwable e) throws NoSuchFieldException, IllegalAccessException {
    Field field = e.getClass().getField("exceptionCode");
    int code = field.getInt(e);
    if (!errorCodeMap.containsKey(code)) {
      LogStaticWrapper.getLog().e("PortManager Error=" + code);
      return -99;
    } else {
      return errorCodeMap.get(code);
    }
  }
}
