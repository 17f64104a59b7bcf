/*
 * Serializes results, input-area geometry and string lists into JSON object strings, using the key
 * names in MessageConstant. Each packer builds a fresh JSONObject, prints and swallows any
 * JSONException and returns whatever was put so far, so a JSON error still yields a string.
 * packCodeValueJson is the counterpart of ResponseUnpacker.unpackValueJson, and packList of
 * ResponseUnpacker.unpackList.
 */
package com.pax.poslink.aidl.util;

import com.pax.poslink.fullIntegration.InputAccount;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPacker {
    public static String packCodeValueJson(TransResult<?> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(MessageConstant.JSON_KEY_CODE, result.getCode());
            // Null values are written as "" so the reader's getString always finds the key; e.g.
            // new TransResult<>(0, "abc") packs to {"code":0,"value":"abc","value2":""}.
            jsonObject.put(MessageConstant.JSON_KEY_VALUE, result.getValue() == null ? "" : result.getValue());
            jsonObject.put(MessageConstant.JSON_KEY_VALUE2, result.getValue2() == null ? "" : result.getValue2());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String packInputAreaJson(int offsetX, int offsetY, int width, int height, String state) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(MessageConstant.JSON_KEY_OFFSETX, offsetX);
            jsonObject.put(MessageConstant.JSON_KEY_OFFSETY, offsetY);
            jsonObject.put(MessageConstant.JSON_KEY_WIDTH, width);
            jsonObject.put(MessageConstant.JSON_KEY_HEIGHT, height);
            jsonObject.put(MessageConstant.JSON_KEY_SEND_STATE, state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same fields as the int overload plus the hint; with org.json a null hint removes the key
     * instead of storing null.
     */
    public static String packInputAreaJson(InputAccount.InputAreaParams params, String state) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(MessageConstant.JSON_KEY_OFFSETX, params.offsetX);
            jsonObject.put(MessageConstant.JSON_KEY_OFFSETY, params.offsetY);
            jsonObject.put(MessageConstant.JSON_KEY_WIDTH, params.width);
            jsonObject.put(MessageConstant.JSON_KEY_HEIGHT, params.height);
            jsonObject.put(MessageConstant.JSON_KEY_HINT, params.hint);
            jsonObject.put(MessageConstant.JSON_KEY_SEND_STATE, state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Keeps list order and duplicates, nested under "list": ["a","a"] gives {"list":["a","a"]}.
     */
    public static String packList(List<String> strings) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for(String str : strings) {
                jsonArray.put(str);
            }
            jsonObject.put(MessageConstant.JSON_KEY_LIST, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Immutable code/value holder with an optional second value, which stays null when the
     * two-argument constructor is used; SUCC and ERROR are provided code values.
     */
    public static class TransResult<T> {
        public final static int SUCC = 0;
        public final static int ERROR = -1;

        private int code;
        private T value;
        private T value2;

        public TransResult(int code, T value) {
            this.code = code;
            this.value = value;
        }

        public TransResult(int code, T value, T value2) {
            this.code = code;
            this.value = value;
            this.value2 = value2;
        }

        public int getCode() {
            return code;
        }

        public T getValue() {
            return value;
        }

        public T getValue2() {
            return value2;
        }
    }
}
