package com.pax.poslink.base;

/**
 * A request of the public API; pack turns it into the PosLink request T.
 */
public abstract class BaseRequest<T> {
    /**
     * Builds a fresh PosLink request on each call, as FlowRequest does.
     */
    protected abstract T pack();
}
