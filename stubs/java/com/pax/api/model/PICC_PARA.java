package com.pax.api.model;

/**
 * Stands in for the device API's contactless reader settings, as PiccManager.piccSetup takes them.
 */
public class PICC_PARA {
    public byte picc_cmd_exchange_set_w;
    public byte picc_cmd_exchange_set_val;
}
