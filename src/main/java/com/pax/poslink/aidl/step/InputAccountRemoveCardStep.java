/*
 * Forwards a remove-card warning to the input-account listener without reading the JSON.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.InputAccount;

public class InputAccountRemoveCardStep implements IOneStep<InputAccount.InputAccountCallback> {

    @Override
    public void handle(String jsonStr, InputAccount.InputAccountCallback listener) {
        listener.onWarnRemoveCard();
    }
}
