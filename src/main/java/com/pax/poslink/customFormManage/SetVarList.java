/*
 * Runs one set-variable-list exchange. It packs the request into a new PosLink and runs
 * ProcessTrans with the given settings. It then attaches the process result and unpacks
 * CustomFormResponse into the returned response.
 */
package com.pax.poslink.customFormManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

public class SetVarList {
    public static SetVarListResponse setVarList(Context context,SetVarListRequest setVarListRequest, CommSetting commSetting) {

        PosLink posLink = new PosLink(context);
        posLink.SetCommSetting(commSetting);
        posLink.CustomFormRequest = setVarListRequest.pack();
        ProcessTransResult processTransResult = posLink.ProcessTrans();

        SetVarListResponse response = new SetVarListResponse();
        response.setProcessTransResult(processTransResult);
        // When CustomFormResponse is null, unpack leaves the response at its defaults.
        response.unpack(posLink.CustomFormResponse);

        return response;
    }
}
