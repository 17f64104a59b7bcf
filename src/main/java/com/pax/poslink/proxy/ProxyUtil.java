package com.pax.poslink.proxy;

import java.util.Collections;
import java.util.List;

/**
 * SUPPORT_COMM_TYPE is a singleton list; adding to it throws UnsupportedOperationException.
 */
public class ProxyUtil {
    /**
     * The comm types that have a ProxyPosConnection, so the terminal can reach its host through
     * the app over them.
     */
    public static final List<String> SUPPORT_COMM_TYPE = Collections.singletonList("BT");
}
