package com.pax.poslink.aidl;

/**
 * What a flow's step callbacks are: the app's side of the payment app's step events over AIDL.
 */
public interface BaseAIDLCallback {
}
