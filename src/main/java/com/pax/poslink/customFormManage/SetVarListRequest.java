/*
 * Builds the CustomFormRequest that sets variables on the device from a single list string.
 */
package com.pax.poslink.customFormManage;

import com.pax.poslink.CustomFormRequest;
import com.pax.poslink.base.BaseRequest;

public class SetVarListRequest extends BaseRequest<CustomFormRequest> {

    /**
     * Empty by default, and the value is passed through unchanged.
     */
    private String varList = "";

    public void setVarList(String varList) {
        this.varList = varList;
    }

    @Override
    protected CustomFormRequest pack() {
        CustomFormRequest customFormRequest = new CustomFormRequest();
        customFormRequest.TransType = "SET VAR LIST";
        customFormRequest.VarList = varList;

        return customFormRequest;
    }
}
