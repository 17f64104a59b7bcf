/*
 * Holds three public card strings, each tagged with a @FieldKey key and starting empty rather than
 * null.
 */
package com.pax.poslink.entity;

import com.pax.poslink.internal.annotation.FieldKey;

public class CardInfo {
    @FieldKey(key = "CARDBIN")
    public String CardBin = "";
    @FieldKey(key = "NEWCARDBIN")
    public String NewCardBin = "";
    @FieldKey(key = "PROGRAMTYPE")
    public String ProgramType = "";
}
