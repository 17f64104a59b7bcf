/*
 * Builds the CustomFormRequest for a variable-list query from the names to fetch.
 */
package com.pax.poslink.customFormManage;

import com.pax.poslink.CustomFormRequest;
import com.pax.poslink.base.BaseRequest;

public class GetVarListRequest extends BaseRequest<CustomFormRequest> {

    /**
     * Empty by default, so an unset request sends an empty name list.
     */
    private String varNameList = "";

    public void setVarNameList(String varNameList) {
        this.varNameList = varNameList;
    }

    @Override
    protected CustomFormRequest pack() {
        CustomFormRequest customFormRequest = new CustomFormRequest();
        customFormRequest.TransType = "GET VAR LIST";
        customFormRequest.VarNameList = varNameList;

        return customFormRequest;
    }
}
