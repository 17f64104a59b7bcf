/*
 * Relays a clear-PIN event to the enter-PIN callback given at construction and ignores the JSON
 * and the listener. When that callback is null, nothing is logged or called.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.FullIntegrationBase;
import com.pax.poslink.util.LogStaticWrapper;

public class ClearPinStep implements IOneStep {

    private final FullIntegrationBase.BaseEnterPinCallback enterPinCallback;

    public ClearPinStep(FullIntegrationBase.BaseEnterPinCallback enterPinCallBack) {
        this.enterPinCallback = enterPinCallBack;
    }

    @Override
    public void handle(String jsonStr, BaseAIDLCallback listener) {
        if (enterPinCallback != null) {
            LogStaticWrapper.getLog().v("onClearPin");
            enterPinCallback.onClearPin();
        }
    }
}
