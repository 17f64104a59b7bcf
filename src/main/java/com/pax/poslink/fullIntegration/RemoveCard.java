/*
 * Sends a manage request with trans type "REMOVECARD" to a terminal and builds a
 * RemoveCardResponse from the reply. removeCard prepares a handler container and a finish
 * callback. It then submits a Runnable to TaskExecutor that calls either
 * communicateWithoutCallback or communicateWithCallback on the shared instance. The finish
 * callback is where ProcessTrans runs and where the ManageResponse is unpacked. The step path
 * pairs the state key STATE_WARN_REMOVE_CARD with a RemoveCardStep in buildStepMap, and
 * handleWarnRemoveCard registers a CurrentStepCallback under that same key.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.ManageResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.aidl.BasePOSLinkCallback;
import com.pax.poslink.aidl.step.IOneStep;
import com.pax.poslink.aidl.step.RemoveCardStep;
import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.internal.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

public class RemoveCard extends FullIntegrationBase {

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * produce one shared instance; both branches of removeCard use it.
     */
    private static RemoveCard instance = null;

    public static synchronized RemoveCard getInstance() {
        if (instance == null) {
            instance = new RemoveCard();
        }
        return instance;
    }

    @SuppressWarnings("unused")
    public static void removeCard(final Context context, final RemoveCardRequest request, final CommSetting commSetting, final BasePOSLinkCallback<RemoveCardResponse> posLinkCallback, final RemoveCardCallback removeCardCallback) {
        // Built and initialised once here, outside the Runnables, so the same container goes to
        // whichever communicate method runs.
        final IOneStep.HandlerRunnerContainer runnerContainer = new IOneStep.HandlerRunnerContainer();
        runnerContainer.init();
        final CommunicateFinishCallback finishCallback = new CommunicateFinishCallback() {
            // Runs ProcessTrans on the PosLink it is given and copies the outcome into a new
            // response. The ProcessTransResult is stored even when ManageResponse is null, because
            // unpack then returns without touching the result fields.
            @Override
            public BaseResponse onFinish(PosLink posLink) {
                ProcessTransResult processTransResult = posLink.ProcessTrans();
                RemoveCardResponse removeCardResponse = new RemoveCardResponse();
                removeCardResponse.setProcessTransResult(processTransResult);
                ManageResponse manageResponse = posLink.ManageResponse;
                removeCardResponse.unpack(manageResponse);
                return removeCardResponse;
            }
        };

        // Step callbacks are only supported over AIDL
        if (removeCardCallback == null || !"AIDL".equals(commSetting.getType())) {
            // Taken when no step callback is given or the type is anything but "AIDL"; for
            // example, a callback with a "TCP" setting lands here and onWarnRemoveCard is not
            // passed on. Because of the short-circuit, commSetting.getType() is read only when
            // removeCardCallback is non-null.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // request.pack() is evaluated inside the Runnable, so the request's fields are
                    // read when the task runs, not when removeCard is called.
                    RemoveCard.getInstance()
                              .communicateWithoutCallback(context, request
                                      .pack(), commSetting, posLinkCallback, runnerContainer, finishCallback);
                }
            });
        } else {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    RemoveCard.getInstance()
                              .communicateWithCallback(context, request.pack(), commSetting, posLinkCallback, removeCardCallback, runnerContainer, RemoveCard.getInstance().buildStepMap(), finishCallback);
                }
            });
        }
    }

    /**
     * Uses the same state key that buildStepMap maps to RemoveCardStep, so this callback and that
     * step are tied together by the key.
     */
    public void handleWarnRemoveCard(CurrentStepCallback callback) {
        setCurrentStepCallback(IOneStep.Const.STATE_WARN_REMOVE_CARD, callback);
    }

    /**
     * Returns a new map on every call, holding the single warn-remove-card step.
     */
    private Map<String, IOneStep> buildStepMap() {
        return new HashMap<String, IOneStep>() {
            {
                put(IOneStep.Const.STATE_WARN_REMOVE_CARD, new RemoveCardStep());
            }
        };
    }

    public interface RemoveCardCallback extends BaseAIDLCallback {
        void onWarnRemoveCard();
    }

    public static class RemoveCardRequest extends BaseRequest<ManageRequest> {
        /**
         * message1 and message2 start as null, unlike the other two fields, so if they are never
         * set, pack copies null into Message1 and Message2.
         */
        private String message1;
        private String message2;
        private String continuousScreen = "";
        private String pinpadType = "";

        public void setMessage1(String value) {
            this.message1 = value;
        }

        public void setMessage2(String value) {
            this.message2 = value;
        }

        public String getMessage1() {
            return this.message1;
        }

        public String getMessage2() {
            return this.message2;
        }

        public String getPinpadType() {
            return this.pinpadType;
        }

        public void setPinpadType(String pinpadType) {
            this.pinpadType = pinpadType;
        }

        public void setContinuousScreen(String continuousScreen) {
            this.continuousScreen = continuousScreen;
        }

        @Override
        protected ManageRequest pack() {
            ManageRequest manageRequest = new ManageRequest();
            manageRequest.TransType = manageRequest.ParseTransType("REMOVECARD");
            manageRequest.Message1 = message1;
            manageRequest.Message2 = message2;
            manageRequest.ContinuousScreen = continuousScreen;
            manageRequest.PinpadType = pinpadType;
            return manageRequest;
        }
    }

    public static class RemoveCardResponse extends BaseResponse<ManageResponse> {

        @Override
        protected void unpack(ManageResponse manageResponse) {
            // A null ManageResponse leaves resultCode and resultTxt as they were.
            if (manageResponse == null) {
                return;
            }
            this.resultCode = manageResponse.ResultCode;
            this.resultTxt = manageResponse.ResultTxt;
        }
    }
}
