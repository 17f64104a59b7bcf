package com.pax.poslink.proxy;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.bluetooth.BluetoothPosConnection;
import com.pax.poslink.bluetooth.PaxBluetoothConnection;

/**
 * Makes the proxy of a CommSetting: the Bluetooth link to the terminal of its MAC address, and a
 * TLS link to the payment host.
 */
public class ProxyFactory {
    private final Context context;

    public ProxyFactory(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new Proxy and a new host connection. Of the setting, only the MAC address
     * is used.
     */
    public Proxy create(CommSetting commSetting) {
        return new Proxy(new BluetoothPosConnection(PaxBluetoothConnection.getInstance(context),
                commSetting.getMacAddr()), new ProxyHostConnectionSSLChannel());
    }
}
