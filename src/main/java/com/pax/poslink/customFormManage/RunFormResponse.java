/*
 * Copies the result code, result text and run-form result out of a CustomFormResponse.
 */
package com.pax.poslink.customFormManage;

import com.pax.poslink.CustomFormResponse;
import com.pax.poslink.base.BaseResponse;

public class RunFormResponse extends BaseResponse<CustomFormResponse> {

    /**
     * Unlike the other responses, there is no empty default, so this stays null when no response
     * arrives.
     */
    private String runFormResult;

    public String getRunFormResult() {
        return runFormResult;
    }

    @Override
    protected void unpack(CustomFormResponse sdkResponse) {
        if (sdkResponse == null) {
            return;
        }
        resultCode = sdkResponse.ResultCode;
        resultTxt = sdkResponse.ResultTxt;
        runFormResult = sdkResponse.RunFormResult;
    }

}
