/*
 * Keeps one process-wide listener list and calls each listener, in the order added, with every
 * CommSetting passed to notifySet.
 */
package com.pax.poslink.setting;

import com.pax.poslink.CommSetting;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners of each CommSetting that PosLink is given.
 */
public class POSLinkCommSettingListenerManager {
    /**
     * Copy-on-write, so a notification walks a snapshot and listeners added meanwhile cause no
     * ConcurrentModificationException.
     */
    private static final List<POSLinkCommSettingListener> listeners = new CopyOnWriteArrayList<POSLinkCommSettingListener>();

    /**
     * Duplicates are not checked; a listener added twice is called twice.
     */
    public static void addListener(POSLinkCommSettingListener listener) {
        listeners.add(listener);
    }

    /**
     * Runs on the caller's thread; an exception from one listener stops the rest.
     */
    public static void notifySet(CommSetting commSetting) {
        for (POSLinkCommSettingListener listener : listeners) {
            listener.onSet(commSetting);
        }
    }

    public interface POSLinkCommSettingListener {
        void onSet(CommSetting commSetting);
    }
}
