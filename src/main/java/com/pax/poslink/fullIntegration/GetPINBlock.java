/*
 * Sends the get-PIN-block management request and, over AIDL with a callback, hands the payment
 * app's PIN events to three steps: enter PIN, added character and cleared PIN. It follows
 * AuthorizeCard but has no touch-PIN step, and its enter-PIN step takes no callback.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.aidl.BasePOSLinkCallback;
import com.pax.poslink.aidl.step.AddedPinCharacterStep;
import com.pax.poslink.aidl.step.ClearPinStep;
import com.pax.poslink.aidl.step.GetPINBlockEnterPinStep;
import com.pax.poslink.aidl.step.IOneStep;

import java.util.HashMap;
import java.util.Map;

/**
 * The get-PIN-block management request, in RemoveCard's shape: over AIDL the PIN entry's steps
 * reach the GetPINBlockCallback.
 */
public class GetPINBlock extends FullIntegrationBase {

    public static void getPINBlock(Context context, GetPINBlockRequest request, CommSetting commSetting,
            BasePOSLinkCallback<GetPINBlockResponse> posLinkCallback, GetPINBlockCallback getPINBlockCallback) {
        // A null getPINBlockCallback, or a link other than AIDL, makes start run the plain
        // exchange and leave the step map unused.
        new GetPINBlock().start(context, request, commSetting, posLinkCallback, getPINBlockCallback,
                buildStepMap(getPINBlockCallback), new GetPINBlockResponse());
    }

    private static Map<String, IOneStep> buildStepMap(final GetPINBlockCallback callback) {
        return new HashMap<String, IOneStep>() {
            {
                // The enter-PIN step is built without getPINBlockCallback.
                put(IOneStep.Const.STATE_ENTER_PIN, new GetPINBlockEnterPinStep());
                put(IOneStep.Const.STATE_ADD_PIN_CHAR, new AddedPinCharacterStep(callback));
                put(IOneStep.Const.STATE_CLEAR_PIN, new ClearPinStep(callback));
            }
        };
    }

    public interface GetPINBlockCallback extends BaseAIDLCallback, BaseEnterPinCallback {
        void onEnterPinStart();
    }

    public static class GetPINBlockRequest extends FlowRequest {
        public GetPINBlockRequest() {
            // FlowRequest.pack turns this name into the TransType through
            // ManageRequest.ParseTransType.
            super("GETPINBLOCK");
        }
    }

    public static class GetPINBlockResponse extends FlowResponse {
    }
}
