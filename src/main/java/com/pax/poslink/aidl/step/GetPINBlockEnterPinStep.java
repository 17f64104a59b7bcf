/*
 * Logs and reports the start of PIN entry to a PIN-block listener, ignoring the JSON; the listener
 * must be non-null.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.GetPINBlock;
import com.pax.poslink.util.LogStaticWrapper;

public class GetPINBlockEnterPinStep implements IOneStep<GetPINBlock.GetPINBlockCallback> {

    @Override
    public void handle(String jsonStr, GetPINBlock.GetPINBlockCallback listener) {
        LogStaticWrapper.getLog().v("onEnterPin");
        listener.onEnterPinStart();
    }
}
