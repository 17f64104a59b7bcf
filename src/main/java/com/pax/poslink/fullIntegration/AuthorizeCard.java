/*
 * Sends the authorize-card management request and, when the link is AIDL and a callback is given,
 * routes the payment app's PIN entry events to steps for entering the PIN, adding and clearing PIN
 * characters and the touch-PIN screen. Each call makes a new instance and a new step map, so calls
 * share only FullIntegrationBase's static state.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.aidl.BasePOSLinkCallback;
import com.pax.poslink.aidl.step.AddedPinCharacterStep;
import com.pax.poslink.aidl.step.ClearPinStep;
import com.pax.poslink.aidl.step.EnterPinStep;
import com.pax.poslink.aidl.step.IOneStep;
import com.pax.poslink.aidl.step.TouchPinStep;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * The authorize-card management request, in RemoveCard's shape: over AIDL the PIN entry's steps
 * reach the AuthorizeCallback.
 */
public class AuthorizeCard extends FullIntegrationBase {

    public static void authorizeCard(Context context, AuthorizeCardRequest request, CommSetting commSetting,
            BasePOSLinkCallback<AuthorizeCardResponse> posLinkCallback, AuthorizeCallback authorizeCallback) {
        // start runs the exchange on the task executor, so authorizeCard returns before it ends;
        // the response arrives later in posLinkCallback.onFinish.
        new AuthorizeCard().start(context, request, commSetting, posLinkCallback, authorizeCallback,
                buildStepMap(authorizeCallback), new AuthorizeCardResponse());
    }

    private static Map<String, IOneStep> buildStepMap(final AuthorizeCallback callback) {
        return new HashMap<String, IOneStep>() {
            {
                put(IOneStep.Const.STATE_ENTER_PIN, new EnterPinStep(new EnterPinStep.EnterPinStepCallback() {
                    @Override
                    public void callback(String jsonStr) {
                        // The enter-PIN step's callback here only logs the event's JSON;
                        // authorizeCallback is not called from it.
                        LogStaticWrapper.getLog().v(jsonStr);
                    }
                }));
                // The PIN character and clear steps share authorizeCallback, which is why
                // AuthorizeCallback extends BaseEnterPinCallback and TouchPinCallback.
                put(IOneStep.Const.STATE_ADD_PIN_CHAR, new AddedPinCharacterStep(callback));
                put(IOneStep.Const.STATE_CLEAR_PIN, new ClearPinStep(callback));
                put(IOneStep.Const.STATE_TOUCH_PIN, new TouchPinStep(callback));
            }
        };
    }

    public interface AuthorizeCallback extends BaseAIDLCallback, BaseEnterPinCallback, TouchPinStep.TouchPinCallback {
        void onEnterPinStart();
    }

    public static class AuthorizeCardRequest extends FlowRequest {
        public AuthorizeCardRequest() {
            // FlowRequest.pack turns this name into the TransType through
            // ManageRequest.ParseTransType.
            super("AUTHORIZECARD");
        }
    }

    public static class AuthorizeCardResponse extends FlowResponse {
    }
}
