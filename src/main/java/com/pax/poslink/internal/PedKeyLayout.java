/*
 * Turns on-screen PIN pad key positions into a fixed 256-byte layout and hands it to a PED manager
 * class that is loaded at runtime through reflection. The constructor resolves the manager
 * singleton and two layout setters once. Each setKeyLayout call then builds the array and passes
 * it to one of the two setters. The array comes either from a list of key descriptions, through
 * the public static buildKeyLayout, or from views, through buildKeyLayoutFromViews. Both builders
 * share keyCodeMap and write the same 16 records of 16 bytes.
 */
package com.pax.poslink.internal;

import android.content.Context;
import android.view.View;

import com.pax.poslink.peripheries.NeptuneBase;
import com.pax.poslink.peripheries.PedManager;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PedKeyLayout implements PedKeyLayoutDevice {
  /**
   * These three fields are resolved in the constructor. If any lookup there fails, the rest stay
   * null, and setKeyLayout then only logs the resulting exception.
   */
  private Object pedInstance;
  private Method setLayoutMethod;
  private Method setLayoutOnceMethod;
  /**
   * Filled once when the class loads, so the static buildKeyLayout has it before any instance.
   */
  private static Map<PedManager.KeyCode, Byte> keyCodeMap = new HashMap<PedManager.KeyCode, Byte>();

  static {
    // The ten digit keys map to their ASCII digit characters, and enter, clear and cancel map to
    // the single bytes below. Both builders write any key code absent from this map as '0'.
    keyCodeMap.put(PedManager.KeyCode.KEYCODE_0, (byte) '0');
    keyCodeMap.put(PedManager.KeyCode.KEYCODE_1, (byte) '1');
    keyCodeMap.put(PedManager.KeyCode.KEYCODE_2, (byte) '2');
    keyCodeMap.put(PedManager.KeyCode.KEYCODE_3, (byte) '3');
    keyCodeMap.put(PedManager.KeyCode.KEYCODE_4, (byte) '4');
    keyCodeMap.put(PedManager.KeyCode.KEYCODE_5, (byte) '5');
    keyCodeMap.put(PedManager.KeyCode.KEYCODE_6, (byte) '6');
    keyCodeMap.put(PedManager.KeyCode.KEYCODE_7, (byte) '7');
    keyCodeMap.put(PedManager.KeyCode.KEYCODE_8, (byte) '8');
    keyCodeMap.put(PedManager.KeyCode.KEYCODE_9, (byte) '9');
    keyCodeMap.put(PedManager.KeyCode.KEYCODE_ENTER, (byte) 0x0D);
    keyCodeMap.put(PedManager.KeyCode.KEYCODE_CLEAR, (byte) 0x08);
    keyCodeMap.put(PedManager.KeyCode.KEYCODE_CANCEL, (byte) 0x1b);
  }

  public PedKeyLayout(Context context) {
    try {
      // A failure anywhere in this block is only logged, so the object is still created, but the
      // fields after the failing step stay null.
      Class<?> mgrClass = loadPedClass(context);
      Method getInstMtd = mgrClass.getMethod("getInstance");
      pedInstance = getInstMtd.invoke(null);
      setLayoutMethod = mgrClass.getMethod("pedSetCustomKeyBoardLayout", byte[].class);
      setLayoutOnceMethod = mgrClass.getMethod("pedSetCustomKeyBoardLayoutOnce", byte[].class);
    } catch (Exception e) {
      LogStaticWrapper.getLog().exceptionLog(e);
    }
  }

  private Class<?> loadPedClass(Context context) throws Exception {
    return NeptuneBase.loadDex(context).loadClass("com.pax.api.PedManager");
  }

  @Override
  public void setKeyLayout(boolean setOnce, Map<PedManager.KeyCode, View> keyLayout) {
    // The array is built outside the try, so a builder exception such as one from a null map
    // reaches the caller. A failing or unresolved setter is only logged.
    byte[] layout = buildKeyLayoutFromViews(keyLayout);
    try {
      // setOnce only chooses which resolved setter receives the same array.
      if (setOnce) {
        setLayoutOnceMethod.invoke(pedInstance, layout);
      } else {
        setLayoutMethod.invoke(pedInstance, layout);
      }
    } catch (Exception e) {
      LogStaticWrapper.getLog().exceptionLog(e);
    }
  }

  @Override
  public void setKeyLayout(boolean setOnce, List<PedManager.PedKeyInfo> keyLayout) {
    // The array is built outside the try here too, so builder exceptions reach the caller while
    // setter failures are only logged.
    byte[] layout = buildKeyLayout(keyLayout);
    try {
      if (setOnce) {
        setLayoutOnceMethod.invoke(pedInstance, layout);
      } else {
        setLayoutMethod.invoke(pedInstance, layout);
      }
    } catch (Exception e) {
      LogStaticWrapper.getLog().exceptionLog(e);
    }
  }

  /**
   * Always fills 16 slots. List entries past the 16th are ignored, and slots beyond the list's
   * size get key code 0 and zero geometry. Record i starts at byte i * 16.
   */
  public static byte[] buildKeyLayout(List<PedManager.PedKeyInfo> keyLayout) {
    byte[] result = new byte[16 * 16];
    byte keyCode = (byte) '0';
    int x = 0, y = 0;
    int w = 0, h = 0;
    try {
      for (int i = 0; i < 16; ++i) {
        if (i < keyLayout.size()) {
          PedManager.PedKeyInfo info = keyLayout.get(i);
          PedManager.KeyCode code = info.getKeyCode();
          if (keyCodeMap.containsKey(code)) {
            keyCode = keyCodeMap.get(code);
          } else {
            // An unknown key code falls back to '0' rather than failing.
            keyCode = (byte) '0';
          }
          x = info.getOffsetX();
          y = info.getOffsetY();
          w = info.getWidth();
          h = info.getHeight();
        } else {
          keyCode = (byte) 0x00;
          x = 0;
          y = 0;
          w = 0;
          h = 0;
        }
        // Each record holds the key byte, then x and y as two big-endian bytes each, then width
        // and height as four big-endian bytes each, then three zero bytes. Only the low 16 bits of
        // x and y survive: x = 300 becomes 0x01, 0x2C.
        result[i * 16 + 0] = keyCode;
        result[i * 16 + 1] = (byte) (x >> 8);
        result[i * 16 + 2] = (byte) (x & 0xff);
        result[i * 16 + 3] = (byte) (y >> 8);
        result[i * 16 + 4] = (byte) (y & 0xff);
        result[i * 16 + 5] = (byte) (w >> 24);
        result[i * 16 + 6] = (byte) (w >> 16 & 0xff);
        result[i * 16 + 7] = (byte) (w >> 8 & 0xff);
        result[i * 16 + 8] = (byte) (w & 0xff);
        result[i * 16 + 9] = (byte) (h >> 24);
        result[i * 16 + 10] = (byte) (h >> 16 & 0xff);
        result[i * 16 + 11] = (byte) (h >> 8 & 0xff);
        result[i * 16 + 12] = (byte) (h & 0xff);
        result[i * 16 + 13] = (byte) 0x00;
        result[i * 16 + 14] = (byte) 0x00;
        result[i * 16 + 15] = (byte) 0x00;
      }
    } catch (Exception e) {
      // This only prints the trace; the exception still reaches the caller, for example a
      // NullPointerException for a null list or a null element.
      e.printStackTrace();
      throw e;
    }
    return result;
  }

  /**
   * Uses the same record format as buildKeyLayout, but the slot order is whatever order the map's
   * entry iterator yields. Entries past the 16th are ignored.
   */
  private byte[] buildKeyLayoutFromViews(Map<PedManager.KeyCode, View> keyLayout) {
    byte[] result = new byte[16 * 16];
    byte keyCode = (byte) '0';
    int x = 0, y = 0;
    int w = 0, h = 0;
    try {
      Iterator<Map.Entry<PedManager.KeyCode, View>> iter = keyLayout.entrySet().iterator();
      for (int i = 0; i < 16; ++i) {
        if (iter.hasNext()) {
          Map.Entry<PedManager.KeyCode, View> next = iter.next();
          View view = next.getValue();
          PedManager.KeyCode code = next.getKey();
          if (null != view) {
            int coords[] = new int[2];
            // Takes screen coordinates and the current size; a view that has not been laid out
            // reports width and height 0.
            view.getLocationOnScreen(coords);
            x = coords[0];
            y = coords[1];
            w = view.getWidth();
            h = view.getHeight();
          } else {
            // A null view still takes a slot and keeps its key code, but its geometry is zero.
            x = 0;
            y = 0;
            w = 0;
            h = 0;
          }
          if (keyCodeMap.containsKey(code)) {
            keyCode = keyCodeMap.get(code);
          } else {
            keyCode = (byte) '0';
          }
        } else {
          keyCode = (byte) 0x00;
          x = 0;
          y = 0;
          w = 0;
          h = 0;
        }
        result[i * 16 + 0] = keyCode;
        result[i * 16 + 1] = (byte) (x >> 8);
        result[i * 16 + 2] = (byte) (x & 0xff);
        result[i * 16 + 3] = (byte) (y >> 8);
        result[i * 16 + 4] = (byte) (y & 0xff);
        result[i * 16 + 5] = (byte) (w >> 24);
        result[i * 16 + 6] = (byte) (w >> 16 & 0xff);
        result[i * 16 + 7] = (byte) (w >> 8 & 0xff);
        result[i * 16 + 8] = (byte) (w & 0xff);
        result[i * 16 + 9] = (byte) (h >> 24);
        result[i * 16 + 10] = (byte) (h >> 16 & 0xff);
        result[i * 16 + 11] = (byte) (h >> 8 & 0xff);
        result[i * 16 + 12] = (byte) (h & 0xff);
        result[i * 16 + 13] = (byte) 0x00;
        result[i * 16 + 14] = (byte) 0x00;
        result[i * 16 + 15] = (byte) 0x00;
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    return result;
  }
}
