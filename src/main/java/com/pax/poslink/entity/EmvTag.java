/*
 * Groups twelve public string fields, each tagged with a @FieldKey key equal to the field name in
 * capitals, except APPLAB and APPPN for AppLabel and AppPreferName. Each starts empty, so an unset
 * value reads as "" rather than null.
 */
package com.pax.poslink.entity;

import com.pax.poslink.internal.annotation.FieldKey;

public class EmvTag {
    @FieldKey(key = "TC")
    public String Tc = "";

    @FieldKey(key = "TVR")
    public String Tvr = "";

    @FieldKey(key = "AID")
    public String Aid = "";

    @FieldKey(key = "TSI")
    public String Tsi = "";

    @FieldKey(key = "ATC")
    public String Atc = "";

    @FieldKey(key = "APPLAB")
    public String AppLabel = "";

    @FieldKey(key = "APPPN")
    public String AppPreferName = "";

    @FieldKey(key = "IAD")
    public String Iad = "";

    @FieldKey(key = "ARC")
    public String Arc = "";

    @FieldKey(key = "CID")
    public String Cid = "";

    @FieldKey(key = "CVM")
    public String Cvm = "";

    @FieldKey(key = "ARQC")
    public String Arqc = "";
}
