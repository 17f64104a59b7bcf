package com.pax.poslink.customFormManage;

import com.pax.poslink.CustomFormResponse;
import com.pax.poslink.base.BaseResponse;

/**
 * Copies the custom form response's result code and text into this response.
 */
public class SetVarListResponse extends BaseResponse<CustomFormResponse> {

    @Override
    protected void unpack(CustomFormResponse sdkResponse) {
        // With no SDK response the result fields stay at their defaults.
        if (sdkResponse == null) {
            return;
        }
        resultCode = sdkResponse.ResultCode;
        resultTxt = sdkResponse.ResultTxt;
    }

}
