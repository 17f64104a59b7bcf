package com.pax.poslink.aidl.step;

import android.text.TextUtils;

import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards card status events to {@link InputAccount.CardEventListener}.
 */
public class InputAccountStep implements IOneStep<InputAccount.InputAccountCallback> {
    /**
     * Called only for code "104800" events; a null value throws at that point.
     */
    private InputAccount.CardEventListener cardEventListener;

    public InputAccountStep(InputAccount.CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
    }

    @Override
    public void handle(String jsonStr, InputAccount.InputAccountCallback listener) {
        try {
            JSONObject msgJsonO = new JSONObject(jsonStr);
            // A missing or empty "data" field means input-account start; otherwise "data" carries
            // a nested JSON string.
            if (msgJsonO.has("data") && !TextUtils.isEmpty(msgJsonO.optString("data"))) {
                JSONObject msgJsonO2 = new JSONObject(msgJsonO.getString("data"));

                LogStaticWrapper.getLog().v(msgJsonO2.toString());
                // card status event
                if ("104800".equals(msgJsonO2.getString("code"))) {
                    String cardStatus = msgJsonO2.getJSONObject("data").getString("cardStatus");
                    cardEventListener.onEvent(cardStatus);
                }
            } else {
                LogStaticWrapper.getLog().v("onInputAccountStart");
                listener.onInputAccountStart();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
            LogStaticWrapper.getLog().v("Error Json:" + jsonStr);
        }
    }
}
