/*
 * Parses JSON strings in the shapes RequestPacker produces back into values, printing and
 * swallowing JSONException.
 */
package com.pax.poslink.aidl.util;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUnpacker {
    /**
     * Returns {value, value2}, with "" as the second entry when value2 is absent or empty, or null
     * when the input is not JSON or has no "value" key.
     */
    public static String[] unpackValueJson(String input) {
        String[] out;
        try {
            JSONObject jsonObject = new JSONObject(input);
            if(jsonObject.has(MessageConstant.JSON_KEY_VALUE2) && !TextUtils.isEmpty(jsonObject.getString(MessageConstant.JSON_KEY_VALUE2))) {
                out = new String[] {jsonObject.getString(MessageConstant.JSON_KEY_VALUE),
                        jsonObject.getString(MessageConstant.JSON_KEY_VALUE2)};
            } else {
                out = new String[] {jsonObject.getString(MessageConstant.JSON_KEY_VALUE), ""};
            }
            return out;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends to the caller's list without clearing it; if the input is not JSON or has no "list"
     * array, out is left unchanged.
     */
    public static <T> void unpackList(String input, List<T> out) {
        try {
            JSONObject jsonObject = new JSONObject(input);
            JSONArray jsonArray = jsonObject.getJSONArray(MessageConstant.JSON_KEY_LIST);
            for (int i = 0; i < jsonArray.length(); i++) {
                out.add((T) jsonArray.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
