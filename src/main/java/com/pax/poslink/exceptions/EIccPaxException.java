package com.pax.poslink.exceptions;

/**
 * The chip card reader's errors, as the ICC wrapper maps the device's codes.
 */
public enum EIccPaxException {
    /**
     * PaxIccException uses name() as its message, so renaming a constant changes the messages.
     */
    ICC_ERR_CHANNEL,
    ICC_ERR_TIMEOUT,
    ICC_ERR_PARITY,
    ICC_ERR_DATA_LEN,
    ICC_ERR_PROTOCOL,
    ICC_ERR_NO_RESET,
    ICC_ERR_PULLOUT_CARD,
    ERROR_DISABLED,
    DEVICES_ERR_NO_PERMISSION,
    DEVICES_ERR_NO_SUPPORT,
    DEVICES_ERR_CONNECT,
    DEVICES_ERR_INVALID_ARGUMENT,
    DEVICES_ERR_UNEXPECTED
}
