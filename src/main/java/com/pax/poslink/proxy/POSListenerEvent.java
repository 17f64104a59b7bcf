/*
 * Keeps a process-wide synchronized list of listeners that the POS listener worker notifies when
 * it starts handling a command, and again with the response it produced.
 */
package com.pax.poslink.proxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class POSListenerEvent {
    /**
     * Duplicates are allowed, so a listener added twice is notified twice per event.
     */
    private static List<POSListenerEvent.Event> events = Collections.synchronizedList(new ArrayList<POSListenerEvent.Event>());

    public static void registerEvent(POSListenerEvent.Event eventListener) {
        events.add(eventListener);
    }

    public static void unregisterEvent(POSListenerEvent.Event eventListener) {
        // Removes only the first matching entry, so a listener registered twice stays registered
        // once.
        events.remove(eventListener);
    }

    public static void unregisterAll() {
        events.clear();
    }

    static void notifyStartProcess(String message) {
        // Each notify goes over a copy, so listeners may be registered or removed meanwhile.
        for (POSListenerEvent.Event event : new ArrayList<POSListenerEvent.Event>(events)) {
            event.onStartProcess(message);
        }
    }

    static void notifyFinishProcess(String response) {
        for (POSListenerEvent.Event event : new ArrayList<POSListenerEvent.Event>(events)) {
            event.onFinishProcess(response);
        }
    }

    public interface Event {
        void onStartProcess(String message);

        void onFinishProcess(String response);
    }
}
