/*
 * Collects the application names from the JSON into a list and hands that list to the listener so
 * an EMV app can be chosen.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.util.ResponseUnpacker;
import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

public class SelectEMVAIDStep implements IOneStep<InputAccount.InputAccountCallback> {

    @Override
    public void handle(String jsonStr, InputAccount.InputAccountCallback listener) {
        LogStaticWrapper.getLog().v("onSelectAID");
        // A raw list that unpackList fills in place; it is passed on even if nothing was added.
        ArrayList applicationNames = new ArrayList<>();
        ResponseUnpacker.unpackList(jsonStr, applicationNames);
        listener.onSelectEMVApp(applicationNames);
    }
}
