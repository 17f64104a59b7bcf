/*
 * Runs one get-form-list exchange. It packs the request into a new PosLink's CustomFormRequest and
 * calls ProcessTrans with the given settings. It then attaches the process result and unpacks
 * CustomFormResponse into the returned response.
 */
package com.pax.poslink.customFormManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

public class GetFormList {
    public static GetFormListResponse getFormList(Context context,GetFormListRequest getFormListRequest, CommSetting commSetting) {

        PosLink posLink = new PosLink(context);
        posLink.SetCommSetting(commSetting);
        posLink.CustomFormRequest = getFormListRequest.pack();
        ProcessTransResult processTransResult = posLink.ProcessTrans();

        GetFormListResponse response = new GetFormListResponse();
        response.setProcessTransResult(processTransResult);
        // When CustomFormResponse is null, unpack returns early and the list stays empty, so check
        // the process result first.
        response.unpack(posLink.CustomFormResponse);

        return response;
    }
}
