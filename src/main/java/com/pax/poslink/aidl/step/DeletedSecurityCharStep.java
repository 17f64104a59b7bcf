/*
 * Relays a deleted-security-character event to the security callback given at construction and
 * ignores the JSON and the listener. When that callback is null, the event is dropped without
 * logging.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.FullIntegrationBase;
import com.pax.poslink.util.LogStaticWrapper;

public class DeletedSecurityCharStep implements IOneStep {

    private final FullIntegrationBase.BaseEnterSecurityCallback enterSecurityCallback;

    public DeletedSecurityCharStep(FullIntegrationBase.BaseEnterSecurityCallback enterSecurityCallback) {
        this.enterSecurityCallback = enterSecurityCallback;
    }

    @Override
    public void handle(String jsonStr, BaseAIDLCallback listener) {
        if (enterSecurityCallback != null) {
            LogStaticWrapper.getLog().v("onDeletedSecurityCharacter");
            enterSecurityCallback.onDeletedSecurityCharacter();
        }
    }
}
