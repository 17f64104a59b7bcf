package com.pax.poslink.peripheries;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * Gives the class loader that holds the device API (com.pax.api): the API file the device keeps,
 * or, on a device without it, the app's own class loader.
 */
public class NeptuneBase {
    static final String DEVICE_API_FILE = "/system/framework/neptune-api.jar";

    public static ClassLoader loadDex(Context context) throws Exception {
        File api = new File(DEVICE_API_FILE);
        // Without the device file, the API classes must come from the app's own class path.
        if (!api.isFile()) {
            return context.getClassLoader();
        }
        // Optimised code goes to the app's code cache. There is no native library path, and the
        // app's loader is the parent.
        return new DexClassLoader(api.getPath(), context.getCodeCacheDir().getPath(), null,
                context.getClassLoader());
    }
}
