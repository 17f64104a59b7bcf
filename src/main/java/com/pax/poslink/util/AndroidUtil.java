package com.pax.poslink.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class AndroidUtil {
    /**
     * The installed packages whose name starts with packagePrefix, in a list the caller may change.
     */
    public static List<String> lookForApps(Context context, String packagePrefix) {
        List<String> apps = new ArrayList<String>();
        // Flags 0 are enough, since only package names are read. An empty prefix matches every
        // package.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.startsWith(packagePrefix)) {
                apps.add(info.packageName);
            }
        }
        return apps;
    }
}
