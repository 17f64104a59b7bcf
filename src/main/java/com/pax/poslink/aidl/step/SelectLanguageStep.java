/*
 * Handles the language-choice state. A compat listener gets the first unpacked value; for any
 * other listener, the listener itself is not called and InputAccount's own handleSelectLanguage
 * runs instead.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.util.ResponseUnpacker;
import com.pax.poslink.fullIntegration.FullIntegrationBase;
import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;

public class SelectLanguageStep implements IOneStep<InputAccount.InputAccountCallback> {

    @Override
    public void handle(String jsonStr, InputAccount.InputAccountCallback listener) {
        LogStaticWrapper.getLog().v("onSelectLanguage");
        // Unpacked for every listener, but the values are read only in the compat branch.
        final String[] values = ResponseUnpacker.unpackValueJson(jsonStr);

        if (listener instanceof InputAccount.InputAccountCallbackCompat) {
            ((InputAccount.InputAccountCallbackCompat) listener).onSelectLanguage(values[0]);
        } else {
            // Both outcomes of this callback are empty, so success and failure are silently
            // dropped.
            InputAccount.getInstance().handleSelectLanguage(new FullIntegrationBase.CurrentStepCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFail(String code, String message) {
                }
            });
        }
    }
}
