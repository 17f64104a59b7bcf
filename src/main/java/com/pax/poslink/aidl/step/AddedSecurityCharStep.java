/*
 * Relays an added-security-character event to the security callback given at construction and
 * ignores the JSON and the listener. When that callback is null, nothing is logged or called.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.FullIntegrationBase;
import com.pax.poslink.util.LogStaticWrapper;

public class AddedSecurityCharStep implements IOneStep {

    private final FullIntegrationBase.BaseEnterSecurityCallback enterSecurityCallback;

    public AddedSecurityCharStep(FullIntegrationBase.BaseEnterSecurityCallback enterSecurityCallback) {
        this.enterSecurityCallback = enterSecurityCallback;
    }

    @Override
    public void handle(String jsonStr, BaseAIDLCallback listener) {
        if (enterSecurityCallback != null) {
            LogStaticWrapper.getLog().v("onAddedSecurityCharacter");
            enterSecurityCallback.onAddedSecurityCharacter();
        }
    }
}
