/*
 * Copies the result code, result text and variable list out of a CustomFormResponse; the list
 * stays empty when the response is null.
 */
package com.pax.poslink.customFormManage;

import com.pax.poslink.CustomFormResponse;
import com.pax.poslink.base.BaseResponse;

public class GetVarListResponse extends BaseResponse<CustomFormResponse> {

    private String varList = "";

    public String getVarList() {
        return varList;
    }

    @Override
    protected void unpack(CustomFormResponse sdkResponse) {
        if (sdkResponse == null) {
            return;
        }
        resultCode = sdkResponse.ResultCode;
        resultTxt = sdkResponse.ResultTxt;
        varList = sdkResponse.VarList;
    }

}
