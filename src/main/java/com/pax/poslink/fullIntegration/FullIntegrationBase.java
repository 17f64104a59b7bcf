package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.ManageResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.aidl.AIDLCallbackConnection;
import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.aidl.BasePOSLinkCallback;
import com.pax.poslink.aidl.ProcessFactoryAIDLCallback;
import com.pax.poslink.aidl.step.FetchSupportStateListStep;
import com.pax.poslink.aidl.step.IOneStep;
import com.pax.poslink.aidl.util.MessageConstant;
import com.pax.poslink.aidl.util.RequestPacker;
import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.internal.TaskExecutor;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the full-integration requests share. An exchange runs on PosLink; its response goes to the
 * caller's BasePOSLinkCallback through the runner. Over AIDL with step callbacks, each event of
 * the payment app goes to the flow's step for its state, and the app's answers go back to the
 * service; the service acknowledges an answer with an event for the same state that carries a
 * result code, which goes to the CurrentStepCallback registered for that state.
 */
public class FullIntegrationBase {
    /**
     * Static, so an acknowledgement finds its callback whatever instance registered it. There is
     * one waiting callback per state, and a second put replaces the first.
     */
    private static final Map<String, CurrentStepCallback> stepCallbacks =
            Collections.synchronizedMap(new HashMap<String, CurrentStepCallback>());
    /**
     * The link of the running exchange. When it is null, sendBack does nothing.
     */
    private static volatile AIDLCallbackConnection.ConnectParam connectParam;

    /**
     * Starts an exchange: drops the step callbacks and the link left from an earlier one.
     */
    protected static void init(CommSetting commSetting) {
        // Otherwise callbacks still waiting from a flow that ended would get the next flow's
        // acknowledgements for the same states.
        stepCallbacks.clear();
        connectParam = null;
    }

    /**
     * Runs a flow's request on the task executor, with its steps when it has step callbacks and
     * the link is AIDL, and hands the response to the posLinkCallback.
     */
    <T extends FlowResponse> void start(final Context context, final FlowRequest request,
            final CommSetting commSetting, final BasePOSLinkCallback<T> posLinkCallback,
            final BaseAIDLCallback callback, final Map<String, IOneStep> stepMap, final T response) {
        // Made before the task starts, so every callback of this flow goes through the same
        // runner.
        final IOneStep.HandlerRunnerContainer runnerContainer = new IOneStep.HandlerRunnerContainer();
        runnerContainer.init();
        final CommunicateFinishCallback finishCallback = new CommunicateFinishCallback() {
            @Override
            public BaseResponse onFinish(PosLink posLink) {
                // ProcessTrans runs the exchange, and ManageResponse holds its answer only
                // afterwards, so unpack must come second.
                response.setProcessTransResult(posLink.ProcessTrans());
                response.unpack(posLink.ManageResponse);
                return response;
            }
        };
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Without a callback, or off AIDL, no step can be answered, so the plain PosLink
                // is used.
                if (callback == null || !"AIDL".equals(commSetting.getType())) {
                    communicateWithoutCallback(context, request.pack(), commSetting, posLinkCallback,
                            runnerContainer, finishCallback);
                } else {
                    communicateWithCallback(context, request.pack(), commSetting, posLinkCallback, callback,
                            runnerContainer, stepMap, finishCallback);
                }
            }
        });
    }

    protected <T> void communicateWithoutCallback(Context context, ManageRequest request, CommSetting commSetting,
            BasePOSLinkCallback<T> posLinkCallback, IOneStep.HandlerRunnerContainer runnerContainer,
            CommunicateFinishCallback finishCallback) {
        init(commSetting);
        finish(new PosLink(context), request, commSetting, posLinkCallback, runnerContainer, finishCallback);
    }

    /**
     * As communicateWithoutCallback, with the service's events handed to the steps of stepMap, on
     * the runner. The service's question for the states the app handles is answered with the
     * states of stepMap.
     */
    protected <T> void communicateWithCallback(Context context, ManageRequest request, CommSetting commSetting,
            BasePOSLinkCallback<T> posLinkCallback, final BaseAIDLCallback callback,
            final IOneStep.HandlerRunnerContainer runnerContainer, Map<String, IOneStep> stepMap,
            CommunicateFinishCallback finishCallback) {
        init(commSetting);
        // The states are taken before the fetch step is added, so the service hears only the
        // flow's own states.
        final List<String> states = new ArrayList<>(stepMap.keySet());
        // Copied so the caller's map is never changed.
        final Map<String, IOneStep> steps = new HashMap<>(stepMap);
        steps.put(IOneStep.Const.STATE_FETCH_SUPPORT_STATES, new FetchSupportStateListStep(
                new FetchSupportStateListStep.FetchStartCallback() {
                    @Override
                    public void onFetch() {
                        sendBack(IOneStep.Const.STATE_FETCH_SUPPORT_STATES, RequestPacker.packList(states));
                    }
                }));
        // Set before the PosLink is made, so answers sent during the exchange find the link.
        connectParam = new AIDLCallbackConnection.ConnectParam(context.getPackageName());
        ProcessFactoryAIDLCallback factory = new ProcessFactoryAIDLCallback(context, connectParam,
                new AIDLCallbackConnection.AIDLCallback() {
                    @Override
                    public void onEvent(String jsonStr) {
                        dispatch(jsonStr, runnerContainer, steps, callback);
                    }
                });
        finish(new PosLink(context, factory), request, commSetting, posLinkCallback, runnerContainer, finishCallback);
    }

    private static <T> void finish(PosLink posLink, ManageRequest request, CommSetting commSetting,
            final BasePOSLinkCallback<T> posLinkCallback, IOneStep.HandlerRunnerContainer runnerContainer,
            CommunicateFinishCallback finishCallback) {
        posLink.SetCommSetting(commSetting);
        posLink.ManageRequest = request;
        // The cast holds because onFinish returns the response object that start was given as T.
        @SuppressWarnings("unchecked")
        final T response = (T) finishCallback.onFinish(posLink);
        // Only the caller's callback runs on the runner; the exchange itself stays on the executor
        // thread.
        runnerContainer.run(new Runnable() {
            @Override
            public void run() {
                posLinkCallback.onFinish(response);
            }
        });
    }

    /**
     * An acknowledgement goes to the callback registered for its state, any other event to the
     * step for its state; an event of a state without a step is dropped.
     */
    private static void dispatch(final String jsonStr, IOneStep.HandlerRunnerContainer runnerContainer,
            Map<String, IOneStep> steps, final BaseAIDLCallback callback) {
        // Const.onEvent gives the state that both branches below need.
        IOneStep.CurrentStateInfo info = IOneStep.Const.onEvent(jsonStr, runnerContainer, steps, callback);
        String code = resultCode(jsonStr);
        if (code != null) {
            // Removed, so each registration hears one acknowledgement. With none registered, a
            // null callback is passed on.
            CurrentStepCallback currentStepCallback = stepCallbacks.remove(info.getState());
            // Any code but CODE_OK counts as a failure.
            if (MessageConstant.CODE_OK.equals(code)) {
                IOneStep.Const.onEventForward(jsonStr, runnerContainer, currentStepCallback);
            } else {
                IOneStep.Const.onEventFail(jsonStr, runnerContainer, currentStepCallback);
            }
            // An acknowledgement never reaches the state's step.
            return;
        }
        final IOneStep step = steps.get(info.getState());
        if (step != null) {
            // The step runs on the runner, not on the thread the event came in on.
            runnerContainer.run(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    step.handle(jsonStr, callback);
                }
            });
        }
    }

    /**
     * The result code that makes an event an acknowledgement, or null.
     */
    private static String resultCode(String jsonStr) {
        try {
            // A missing code key gives null, and so does text that is not JSON. Either way the
            // event goes to the steps.
            return new JSONObject(jsonStr).optString(MessageConstant.JSON_KEY_CODE, null);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Registers the callback for the state and answers the service's event of that state; the
     * callback gets the service's acknowledgement.
     */
    protected void setCurrentStepCallback(String state, CurrentStepCallback callback) {
        // Registered before answering, so an acknowledgement that comes at once finds it.
        stepCallbacks.put(state, callback);
        // The answer is always success with an empty value.
        sendBack(state, RequestPacker.packCodeValueJson(
                new RequestPacker.TransResult<>(RequestPacker.TransResult.SUCC, "")));
    }

    private static void sendBack(String state, String answer) {
        // Read once, because init on another thread may clear it.
        AIDLCallbackConnection.ConnectParam current = connectParam;
        if (current == null) {
            return;
        }
        try {
            // The state is added to the answer so the service can tell which event it answers.
            current.sendBack(new JSONObject(answer).put(MessageConstant.JSON_KEY_SEND_STATE, state).toString());
        } catch (JSONException e) {
            // An answer that is not a JSON object is logged and not sent.
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * Runs the exchange on the PosLink and builds the flow's response from it.
     */
    protected interface CommunicateFinishCallback {
        BaseResponse onFinish(PosLink posLink);
    }

    public interface CurrentStepCallback {
        void onSuccess();

        void onFail(String code, String message);
    }

    /**
     * Also gets the acknowledgement's data, without the protocol fields.
     */
    public interface FatCurrentStepCallback extends CurrentStepCallback {
        void onSuccess(JSONObject response);
    }

    public interface BaseEnterPinCallback {
        void onAddedPinCharacter();

        void onClearPin();
    }

    public interface BaseEnterSecurityCallback {
        void onAddedSecurityCharacter();

        void onDeletedSecurityCharacter();
    }

    /**
     * The request of a flow that sends its trans type alone.
     */
    static class FlowRequest extends BaseRequest<ManageRequest> {
        private final String transType;

        FlowRequest(String transType) {
            this.transType = transType;
        }

        @Override
        protected ManageRequest pack() {
            ManageRequest manageRequest = new ManageRequest();
            manageRequest.TransType = manageRequest.ParseTransType(transType);
            return manageRequest;
        }
    }

    /**
     * The response of a flow: result code and text.
     */
    static class FlowResponse extends BaseResponse<ManageResponse> {
        @Override
        protected void unpack(ManageResponse manageResponse) {
            // With no SDK response, the result fields keep their empty defaults.
            if (manageResponse == null) {
                return;
            }
            this.resultCode = manageResponse.ResultCode;
            this.resultTxt = manageResponse.ResultTxt;
        }
    }
}
