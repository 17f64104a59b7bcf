/*
 * Carries table, guest and ticket strings under the keys TABLE, GUEST and TICKET, each starting
 * empty.
 */
package com.pax.poslink.entity;

import com.pax.poslink.internal.annotation.FieldKey;

public class Restaurant {
    @FieldKey(key = "TABLE")
    public String TableNumber = "";

    @FieldKey(key = "GUEST")
    public String GuestNumber = "";

    @FieldKey(key = "TICKET")
    public String TicketNumber = "";
}
