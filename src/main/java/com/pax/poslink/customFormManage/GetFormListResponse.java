/*
 * Copies the result code, result text and form list out of a CustomFormResponse; the list stays
 * empty when the response is null.
 */
package com.pax.poslink.customFormManage;

import com.pax.poslink.CustomFormResponse;
import com.pax.poslink.base.BaseResponse;

public class GetFormListResponse extends BaseResponse<CustomFormResponse> {

    private String formList = "";

    public String getFormList() {
        return formList;
    }

    @Override
    protected void unpack(CustomFormResponse sdkResponse) {
        if (sdkResponse == null) {
            return;
        }
        resultCode = sdkResponse.ResultCode;
        resultTxt = sdkResponse.ResultTxt;
        formList = sdkResponse.FormList;
    }

}
