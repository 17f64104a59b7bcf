/*
 * Sends each input-account message one of two ways. A non-empty data field is parsed as nested
 * JSON, and when its code is "104800" its inner cardStatus goes to the card event listener.
 * Otherwise the listener is told that account input has started.
 */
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
    private InputAccount.CardEventListener cardEventListener;

    public InputAccountStep(InputAccount.CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
    }

    @Override
    public void handle(String jsonStr, InputAccount.InputAccountCallback listener) {
        try {
            JSONObject messageJson = new JSONObject(jsonStr);
            // optString gives an empty string for a missing or null data field, so both cases take
            // the start branch.
            if (messageJson.has("data") && !TextUtils.isEmpty(messageJson.optString("data"))) {
                JSONObject dataJson = new JSONObject(messageJson.getString("data"));

                LogStaticWrapper.getLog().v(dataJson.toString());
                // card status event
                if ("104800".equals(dataJson.getString("code"))) {
                    // Reads cardStatus from data.data. A missing level throws a JSONException,
                    // which is caught below, and cardEventListener must be non-null here.
                    String cardStatus = dataJson.getJSONObject("data").getString("cardStatus");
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
