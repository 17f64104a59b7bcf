/*
 * Builds the CustomFormRequest for a form-list query, tagging it with the get-form-list
 * transaction type and the chosen form type.
 */
package com.pax.poslink.customFormManage;

import com.pax.poslink.CustomFormRequest;
import com.pax.poslink.base.BaseRequest;

public class GetFormListRequest extends BaseRequest<CustomFormRequest> {

    /**
     * Defaults to "1" when setFormType is never called; the value is passed through without
     * checks.
     */
    private String formType = "1";

    public void setFormType(String formType) {
        this.formType = formType;
    }

    @Override
    protected CustomFormRequest pack() {
        CustomFormRequest customFormRequest = new CustomFormRequest();

        customFormRequest.TransType = "GET FORM LIST";
        customFormRequest.FormType = formType;

        return customFormRequest;
    }
}
