package com.pax.poslink.internal;

import android.view.View;

import com.pax.poslink.peripheries.PedManager;

import java.util.List;
import java.util.Map;

/**
 * Gives the PIN pad the places of its keys on the screen, for every PIN entry or (setOnce) the next
 * one only.
 */
public interface PedKeyLayoutDevice {
  /** Each key where its laid-out view stands on the screen. */
  void setKeyLayout(boolean setOnce, Map<PedManager.KeyCode, View> keyLayout);

  /**
   * The same layout given as pixel rectangles, for keys that have no view to measure.
   */
  void setKeyLayout(boolean setOnce, List<PedManager.PedKeyInfo> keyLayout);
}
