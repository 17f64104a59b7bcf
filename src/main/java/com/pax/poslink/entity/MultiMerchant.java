/*
 * Holds an id and a name under the keys MM_ID and MM_NAME, both starting as empty strings.
 */
package com.pax.poslink.entity;

import com.pax.poslink.internal.annotation.FieldKey;

public class MultiMerchant {
    @FieldKey(key = "MM_ID")
    public String Id = "";

    @FieldKey(key = "MM_NAME")
    public String Name = "";
}
