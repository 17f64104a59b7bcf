/*
 * Defines the step contract, in which each state handler gets the raw JSON message and a typed
 * listener. Const holds the state names and static helpers: one parses a message into a
 * CurrentStateInfo, and two report a step's success or failure to a CurrentStepCallback through a
 * HandlerRunnerContainer. The container decides once, in init, whether callbacks are posted to
 * that thread's Looper or run inline, so init must be called before run for posting to take
 * effect.
 */
package com.pax.poslink.aidl.step;

import android.os.Handler;
import android.os.Looper;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.aidl.util.ResponseUnpacker;
import com.pax.poslink.fullIntegration.FullIntegrationBase;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Steps declared without a type argument receive any BaseAIDLCallback; typed steps narrow the
 * listener to the callback they call.
 */
public interface IOneStep <T extends BaseAIDLCallback >{
    void handle(String jsonStr, T listener);


    class Const {

        public static final String STATE_SEARCH_CARD = "CARD_INFO";
        public static final String STATE_INPUT_ACCOUNT = "INPUT_ACCOUNT";
        public static final String STATE_PIN_LENGTH_CHANGE = "STATE_PIN_LENGTH_CHANGE";
        public static final String STATE_EXP_DATE = "EXP_DATE";
        public static final String STATE_WARN_REMOVE_CARD = "WARN_REMOVE_CARD";
        public static final String STATE_ENTER_PIN = "ENTER_PIN";
        public static final String STATE_CHOOSE_EMV_APP = "CHOOSE_EMV_APP";
        public static final String STATE_CHOOSE_LANGUAGE = "CHOOSE_LANGUAGE";
        public static final String STATE_VCODE = "VCODE";
        public static final String STATE_ZIP_CODE = "ZIP_CODE";
        public static final String STATE_PROCESSING = "STATE_PROCESSING";
        public static final String STATE_ADD_SECURITY_CHAR = "STATE_ADD_SECURITY_CHAR";
        public static final String STATE_DELETE_SECURITY_CHAR = "STATE_DELETE_SECURITY_CHAR";
        public static final String STATE_ADD_PIN_CHAR = "ADD_PIN_CHAR";
        public static final String STATE_CLEAR_PIN = "CLEAR_PIN";
        public static final String STATE_TOUCH_PIN = "RNIB_TOUCH";

        public static final String STATE_FETCH_SUPPORT_STATES = "STATE_FETCH_SUPPORT_STATES";

        /**
         * Reads state and can_send_back, and reads support_area only when it is present. The
         * runnerContainer, stateMapStep and callback arguments are not used. Any JSONException,
         * such as a missing required key or malformed text, is logged and yields an empty state
         * with canSendBack false.
         */
        public static CurrentStateInfo onEvent(String jsonStr, HandlerRunnerContainer runnerContainer, Map<String, IOneStep> stateMapStep, BaseAIDLCallback callback) {
            try {
                JSONObject messageJson = new JSONObject(jsonStr);

                String state = messageJson.getString("state");
                boolean can_send_back = messageJson.getBoolean("can_send_back");
                // opt returns null only when the key is absent, so in that case the two-argument
                // constructor leaves canSendArea false.
                if (messageJson.opt("support_area") != null) {
                    boolean support_area = messageJson.getBoolean("support_area");
                    return new CurrentStateInfo(state, can_send_back, support_area);
                } else {
                    return new CurrentStateInfo(state, can_send_back);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
            }
            return new CurrentStateInfo("", false);
        }

        /**
         * Does nothing beyond the log line when the callback is null. Otherwise the work runs
         * through the container, which either posts it to the Looper or runs it at once.
         */
        public static void onEventForward(final String jsonStr, HandlerRunnerContainer runnerContainer, final FullIntegrationBase.CurrentStepCallback currentStepCallback) {
            LogStaticWrapper.getLog().v("currentStepCallback, onSuccess");
            if (currentStepCallback != null) {
                runnerContainer.run(new Runnable() {
                    @Override
                    public void run() {
                        // A fat callback gets the plain onSuccess first and then the trimmed JSON.
                        // If jsonStr fails to parse, neither onSuccess is called.
                        if (currentStepCallback instanceof FullIntegrationBase.FatCurrentStepCallback) {
                            try {
                                JSONObject response = new JSONObject(jsonStr);
                                // Strips the envelope keys so the fat callback sees only the
                                // step's own fields; for example, {state, can_send_back, amount}
                                // leaves {amount}.
                                response.remove("state");
                                response.remove("can_send_back");
                                response.remove("receiver_id");
                                response.remove("support_area");
                                response.remove("version");
                                response.remove("value");
                                currentStepCallback.onSuccess();
                                ((FullIntegrationBase.FatCurrentStepCallback) currentStepCallback).onSuccess(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            currentStepCallback.onSuccess();
                        }
                    }
                });
            }
        }

        /**
         * Code and message are unpacked before the null check, so the JSON is parsed even when
         * there is no callback. values[0] and values[1] become onFail's arguments, and they are
         * captured as finals for the runnable.
         */
        public static void onEventFail(String jsonStr, HandlerRunnerContainer runnerContainer, final FullIntegrationBase.CurrentStepCallback currentStepCallback) {

            final String[] values = ResponseUnpacker.unpackValueJson(jsonStr);
            final String code = values[0];
            final String msg = values[1];

            if (currentStepCallback != null) {
                runnerContainer.run(new Runnable() {
                    @Override
                    public void run() {
                        currentStepCallback.onFail(code, msg);
                    }
                });
            }
        }
    }

    /**
     * Holds the state fields parsed from one message. The two-argument constructor leaves
     * canSendArea false, and toString leaves canSendArea out.
     */
    class CurrentStateInfo {
        private String state; // state
        private boolean canSendBack; // can_send_back
        private boolean canSendArea; // support_area

        public CurrentStateInfo(String state, boolean canSendBack) {
            this.state = state;
            this.canSendBack = canSendBack;
        }

        public CurrentStateInfo(String state, boolean canSendBack, boolean canSendArea) {
            this.state = state;
            this.canSendBack = canSendBack;
            this.canSendArea = canSendArea;
        }

        public String getState() {
            return state;
        }

        public boolean canSendBack() {
            return canSendBack;
        }

        public boolean canSendArea() {
            return canSendArea;
        }

        @Override
        public String toString() {
            return "state=" + state + ", canSendBack=" + canSendBack;
        }
    }

    class HandlerRunnerContainer {
        private boolean useHandler;
        private Handler handler;

        /**
         * Looper.myLooper() is non-null only on a thread with a prepared Looper. There, a Handler
         * bound to that Looper is created, so later runs are posted back to this thread even when
         * run is called from another thread.
         */
        public void init() {
            useHandler = Looper.myLooper() != null;
            handler = useHandler ? new Handler() : null;
        }

        /**
         * Before init, useHandler is false, so the runnable runs at once on the caller's thread.
         */
        public void run(Runnable runnable) {
            dispatch(useHandler, handler, runnable);
        }

        private static void dispatch(boolean useHandler, Handler mHandler, Runnable runnable) {
            if (useHandler) {
                // post only queues the runnable, which runs on the Handler's thread after the
                // caller moves on.
                mHandler.post(runnable);
            } else {
                runnable.run();
            }
        }
    }

}
