package com.pax.poslink.internal;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.util.AndroidUtil;

import java.util.List;

/**
 * Finds the payment app that an AIDL setting talks to.
 */
public class PackageNameResolver {
    /**
     * The package of the one payment app installed; null when there is none or more than one.
     */
    public static String resolve(Context context, CommSetting setting) {
        // The setting is not read here; the choice rests only on which payment apps are installed.
        List<String> hosts = findHosts(context);
        return hosts.size() == 1 ? hosts.get(0) : null;
    }

    /**
     * The packages of the payment apps installed.
     */
    public static List<String> findHosts(Context context) {
        List<String> hosts = AndroidUtil.lookForApps(context, "com.pax.us.pay.std");
        // Both package families count as hosts, so one app of each makes two and resolve gives
        // null.
        hosts.addAll(AndroidUtil.lookForApps(context, "com.pax.us.pay.native"));
        return hosts;
    }
}
