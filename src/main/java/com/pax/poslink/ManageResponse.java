package com.pax.poslink;

/**
 * The terminal's reply to a management request; VarValue to VarValue4 answer a GETVAR's names by
 * slot.
 */
public class ManageResponse {
    /**
     * Reply fields 0 to 6 in this order; one the reply lacks stays empty.
     */
    public String ResultCode = "";
    public String ResultTxt = "";
    public String VarValue = "";
    public String VarValue1 = "";
    public String VarValue2 = "";
    public String VarValue3 = "";
    public String VarValue4 = "";
}
