/*
 * Relays an added-PIN-character event to the enter-PIN callback given at construction and ignores
 * both the JSON and the listener. When that callback is null, the event is dropped without
 * logging.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.FullIntegrationBase;
import com.pax.poslink.util.LogStaticWrapper;

public class AddedPinCharacterStep implements IOneStep {

    private final FullIntegrationBase.BaseEnterPinCallback enterPinCallback;

    public AddedPinCharacterStep(FullIntegrationBase.BaseEnterPinCallback enterPinCallBack) {
        this.enterPinCallback = enterPinCallBack;
    }

    @Override
    public void handle(String jsonStr, BaseAIDLCallback listener) {
        if (enterPinCallback != null) {
            LogStaticWrapper.getLog().v("onAddedPinCharacter");
            enterPinCallback.onAddedPinCharacter();
        }
    }
}
