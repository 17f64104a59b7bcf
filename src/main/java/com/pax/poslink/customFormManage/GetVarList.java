/*
 * Runs one get-variable-list exchange. It packs the request into a new PosLink and runs
 * ProcessTrans with the given settings. It then attaches the process result and unpacks
 * CustomFormResponse into the returned response.
 */
package com.pax.poslink.customFormManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

public class GetVarList {
    public static GetVarListResponse getVarList(Context context,GetVarListRequest getVarListRequest, CommSetting commSetting) {

        PosLink posLink = new PosLink(context);
        posLink.SetCommSetting(commSetting);
        posLink.CustomFormRequest = getVarListRequest.pack();
        ProcessTransResult processTransResult = posLink.ProcessTrans();

        GetVarListResponse response = new GetVarListResponse();
        response.setProcessTransResult(processTransResult);
        // When CustomFormResponse is null, unpack returns early and the variable list stays empty.
        response.unpack(posLink.CustomFormResponse);

        return response;
    }
}
