/*
 * Runs one form on the device. It packs the request into a new PosLink and runs ProcessTrans with
 * the given settings. It then attaches the process result and unpacks CustomFormResponse into the
 * returned response.
 */
package com.pax.poslink.customFormManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

public class RunForm {
    public static RunFormResponse runForm(Context context,RunFormRequest runFormRequest, CommSetting commSetting) {

        PosLink posLink = new PosLink(context);
        posLink.SetCommSetting(commSetting);
        posLink.CustomFormRequest = runFormRequest.pack();
        ProcessTransResult processTransResult = posLink.ProcessTrans();

        RunFormResponse response = new RunFormResponse();
        response.setProcessTransResult(processTransResult);
        // When CustomFormResponse is null, runFormResult stays null rather than empty.
        response.unpack(posLink.CustomFormResponse);

        return response;
    }
}
