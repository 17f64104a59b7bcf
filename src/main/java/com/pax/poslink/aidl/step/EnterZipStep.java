/*
 * Logs a ZIP-code prompt and forwards it to the input-account listener; the JSON is unused and the
 * listener must be non-null.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;

public class EnterZipStep implements IOneStep<InputAccount.InputAccountCallback> {

    @Override
    public void handle(String jsonStr, InputAccount.InputAccountCallback listener) {
        LogStaticWrapper.getLog().v("onEnterZip");
        listener.onEnterZip();
    }
}
