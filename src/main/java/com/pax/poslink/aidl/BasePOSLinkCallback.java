package com.pax.poslink.aidl;

/**
 * Gets the response of an asynchronous request, on the looper of the thread that made it.
 */
public interface BasePOSLinkCallback<T> {
    void onFinish(T response);
}
