package com.pax.poslink;

/**
 * A custom form request; TransType names the operation and is sent as the text it holds.
 */
public class CustomFormRequest {
    /**
     * Sent as frame fields in this declared order, TransType first; an empty field still takes its
     * slot.
     */
    public String TransType = "";
    public String FormType = "";
    public String FormName = "";
    public String TimeOut = "";
    public String ContinuousScreen = "";
    public String VarList = "";
    public String VarNameList = "";
}
