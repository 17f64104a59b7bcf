/*
 * Builds the CustomFormRequest that runs a named form, carrying the form name, timeout and
 * continuous-screen flag as strings.
 */
package com.pax.poslink.customFormManage;

import com.pax.poslink.CustomFormRequest;
import com.pax.poslink.base.BaseRequest;

public class RunFormRequest extends BaseRequest<CustomFormRequest> {

    private String formName = "";

    public void setFormName(String formName) {
        this.formName = formName;
    }

    /**
     * Defaults to "300". The value is kept as text and not parsed, so a non-numeric value is
     * passed on unchanged.
     */
    private String timeOut = "300";

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    private String continuousScreen = "0";

    public void setContinuousScreen(String continuousScreen) {
        this.continuousScreen = continuousScreen;
    }

    @Override
    protected CustomFormRequest pack() {
        CustomFormRequest customFormRequest = new CustomFormRequest();
        customFormRequest.TransType = "RUN FORM";
        customFormRequest.FormName = formName;
        // String.valueOf leaves a non-null string unchanged but turns null into the text "null".
        customFormRequest.TimeOut = String.valueOf(timeOut);
        customFormRequest.ContinuousScreen = continuousScreen;

        return customFormRequest;
    }
}
