/*
 * Forwards a remove-card warning to the remove-card listener, ignoring the JSON.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.fullIntegration.RemoveCard;

public class RemoveCardStep implements IOneStep<RemoveCard.RemoveCardCallback> {
    @Override
    public void handle(String jsonStr, RemoveCard.RemoveCardCallback listener) {
        listener.onWarnRemoveCard();
    }
}
