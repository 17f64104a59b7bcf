/*
 * Unlike AuthorizeCard and GetPINBlock, every call runs on one shared instance, so
 * handleSelectLanguage can be called on getInstance() while an exchange runs. A language answer
 * registers a CurrentStepCallback under the choose-language state and sends a success answer to
 * the service; the service's acknowledgement for that state then reaches the callback through
 * FullIntegrationBase's dispatch. The step map ties ten payment-app states to their steps, and
 * start adds the step that tells the service which states are handled.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.aidl.BasePOSLinkCallback;
import com.pax.poslink.aidl.step.AddedSecurityCharStep;
import com.pax.poslink.aidl.step.DeletedSecurityCharStep;
import com.pax.poslink.aidl.step.EnterCVVStep;
import com.pax.poslink.aidl.step.EnterExpiryStep;
import com.pax.poslink.aidl.step.EnterZipStep;
import com.pax.poslink.aidl.step.IOneStep;
import com.pax.poslink.aidl.step.InputAccountRemoveCardStep;
import com.pax.poslink.aidl.step.InputAccountStep;
import com.pax.poslink.aidl.step.ProcessingStep;
import com.pax.poslink.aidl.step.SelectEMVAIDStep;
import com.pax.poslink.aidl.step.SelectLanguageStep;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The input-account management request: the customer enters or presents the card. Like
 * RemoveCard, the static inputAccount runs on the task executor and reports through callbacks;
 * over AIDL the payment app's steps reach the InputAccountCallback and the card events the
 * CardEventListener.
 */
public class InputAccount extends FullIntegrationBase {

    /**
     * Made on first use; the per-exchange step callbacks and link are static in
     * FullIntegrationBase, not held here.
     */
    private static InputAccount instance = null;

    /**
     * synchronized, so two first calls at once still make one instance.
     */
    public static synchronized InputAccount getInstance() {
        if (instance == null) {
            instance = new InputAccount();
        }
        return instance;
    }

    public static void inputAccount(Context context, InputAccountRequest request, CommSetting commSetting,
            BasePOSLinkCallback<InputAccountResponse> posLinkCallback, InputAccountCallback inputAccountCallback,
            CardEventListener cardEventListener) {
        // buildStepMap makes a fresh map on every call, so listeners from an earlier call are not
        // reused.
        getInstance().start(context, request, commSetting, posLinkCallback, inputAccountCallback,
                buildStepMap(inputAccountCallback, cardEventListener), new InputAccountResponse());
    }

    /**
     * Answers the payment app's language choice; the callback hears whether it took the answer.
     */
    public void handleSelectLanguage(CurrentStepCallback callback) {
        // The answer is sent only while an AIDL exchange has set its link; before that, the
        // callback is still registered but the answer is dropped, and the next exchange's init
        // clears it.
        setCurrentStepCallback(IOneStep.Const.STATE_CHOOSE_LANGUAGE, callback);
    }

    private static Map<String, IOneStep> buildStepMap(final InputAccountCallback callback,
            final CardEventListener cardEventListener) {
        return new HashMap<String, IOneStep>() {
            {
                // Card status events go to the input-account step with cardEventListener, not with
                // the InputAccountCallback.
                put(IOneStep.Const.STATE_INPUT_ACCOUNT, new InputAccountStep(cardEventListener));
                put(IOneStep.Const.STATE_ADD_SECURITY_CHAR, new AddedSecurityCharStep(callback));
                put(IOneStep.Const.STATE_DELETE_SECURITY_CHAR, new DeletedSecurityCharStep(callback));
                put(IOneStep.Const.STATE_EXP_DATE, new EnterExpiryStep());
                put(IOneStep.Const.STATE_VCODE, new EnterCVVStep());
                put(IOneStep.Const.STATE_ZIP_CODE, new EnterZipStep());
                // The language event goes to this step; the answer comes from the app through
                // handleSelectLanguage.
                put(IOneStep.Const.STATE_CHOOSE_LANGUAGE, new SelectLanguageStep());
                put(IOneStep.Const.STATE_CHOOSE_EMV_APP, new SelectEMVAIDStep());
                // The processing step is given null, so inputAccountCallback is not passed to it.
                put(IOneStep.Const.STATE_PROCESSING, new ProcessingStep(null));
                put(IOneStep.Const.STATE_WARN_REMOVE_CARD, new InputAccountRemoveCardStep());
            }
        };
    }

    public interface InputAccountCallback extends BaseAIDLCallback, BaseEnterSecurityCallback {
        void onInputAccountStart();

        void onEnterExpiryDate();

        void onEnterCVV();

        void onEnterZip();

        void onSelectEMVApp(List<String> applicationNames);

        void onProcessing(String code, String message);

        void onWarnRemoveCard();
    }

    /**
     * Gets the language that the payment app offers, and answers it with handleSelectLanguage.
     */
    public interface InputAccountCallbackCompat extends InputAccountCallback {
        /**
         * The app replies by calling handleSelectLanguage on getInstance().
         */
        void onSelectLanguage(String language);
    }

    public interface CardEventListener {
        void onEvent(String cardStatus);
    }

    public interface ProcessingMessageUpdateCallback {
    }

    /**
     * Where the app shows an input on its screen.
     */
    public static class InputAreaParams {
        public int offsetX;
        public int offsetY;
        public int width;
        public int height;
        /**
         * The hint starts empty rather than null.
         */
        public String hint = "";
    }

    public static class InputAccountRequest extends FlowRequest {
        public InputAccountRequest() {
            super("INPUTACCOUNT");
        }
    }

    public static class InputAccountResponse extends FlowResponse {
    }
}
