package com.pax.poslink;

/**
 * The terminal's reply to a custom form request.
 */
public class CustomFormResponse {
    /**
     * Reply fields 0 to 4 in this order; one the reply lacks stays empty.
     */
    public String ResultCode = "";
    public String ResultTxt = "";
    public String FormList = "";
    public String VarList = "";
    public String RunFormResult = "";
}
