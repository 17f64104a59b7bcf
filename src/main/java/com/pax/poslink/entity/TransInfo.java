/*
 * Groups fifteen public strings tagged with @FieldKey keys, each starting as an empty string.
 * Amounts such as DiscountAmount and ChargedAmount stay as text here, so nothing parses or checks
 * them as numbers.
 */
package com.pax.poslink.entity;

import com.pax.poslink.internal.annotation.FieldKey;

public class TransInfo {
    @FieldKey(key = "DISAMT")
    public String DiscountAmount = "";

    @FieldKey(key = "CHGAMT")
    public String ChargedAmount = "";

    @FieldKey(key = "SIGNSTATUS")
    public String SignatureStatus = "";

    @FieldKey(key = "FPS")
    public String Fps = "";

    @FieldKey(key = "FPSSIGN")
    public String FpsSignature = "";

    @FieldKey(key = "FPSRECEIPT")
    public String FpsReceipt = "";

    @FieldKey(key = "TOKEN")
    public String Token = "";

    /**
     * HRef is the only key here not written in all capitals; like the others it is a literal
     * string, so renaming the field leaves the key as is.
     */
    @FieldKey(key = "HRef")
    public String HRef = "";

    @FieldKey(key = "SN")
    public String SN = "";

    @FieldKey(key = "SETTLEMENTDATE")
    public String SettlementDate = "";

    @FieldKey(key = "HOSTECHODATA")
    public String HostEchoData = "";

    @FieldKey(key = "PINSTATUSNUM")
    public String PinStatusNum = "";

    @FieldKey(key = "VALCODE")
    public String ValidationCode = "";

    @FieldKey(key = "USERLANGUAGESTATUS")
    public String UserLanguageStatus = "";

    @FieldKey(key = "GLOBALUID")
    public String GlobalUid = "";
}
