/*
 * Handles the PIN-entry state during card authorization. The raw JSON goes first to the step
 * callback given at construction, and only then is the listener told that PIN entry has started.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.AuthorizeCard;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * For AuthorizeCard
 */
public class EnterPinStep implements IOneStep<AuthorizeCard.AuthorizeCallback> {

    /**
     * Must be non-null, because handle calls it with no check.
     */
    private EnterPinStepCallback enterPinStepCallback;

    public EnterPinStep(EnterPinStepCallback enterPinStepCallback) {
        this.enterPinStepCallback = enterPinStepCallback;
    }

    @Override
    public void handle(String jsonStr, AuthorizeCard.AuthorizeCallback listener) {
        LogStaticWrapper.getLog().v("onEnterPin");
        enterPinStepCallback.callback(jsonStr);
        listener.onEnterPinStart();
    }

    public interface EnterPinStepCallback {
        void callback(String jsonStr);
    }
}
