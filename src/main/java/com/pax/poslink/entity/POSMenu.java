/*
 * Lists 35 menu constants in alphabetical order; ordinal() and compareTo follow this order, so
 * inserting a constant shifts every later ordinal.
 */
package com.pax.poslink.entity;

public enum POSMenu {
    ABOUT,
    ACCESSIBILITY,
    ACCOUNTS,
    APPS,
    BATTERY,
    BT,
    BT_TETHER,
    DATA_USAGE,
    DATE,
    DISPLAY,
    GL_AIRPLANE,
    GOOGLE,
    LANGUAGE,
    LOCATION,
    MEMORY,
    MORE,
    NOTIFICATION,
    PASSWORD,
    PRINTING,
    PRIVACY,
    QS_AIRPLANE,
    QS_BT,
    QS_DATA,
    QS_DND,
    QS_HOTSPOT,
    QS_INVERSION,
    QS_LTE,
    QS_SAVER,
    QS_SETTING,
    QS_WIFI,
    SECURITY,
    SIM,
    STORAGE,
    UPDATES,
    WIFI
}
