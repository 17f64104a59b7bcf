/*
 * Shared constants for the JSON messages built by RequestPacker and read by ResponseUnpacker:
 * mostly object key names, plus a protocol version value and result codes.
 */
package com.pax.poslink.aidl.util;

public class MessageConstant
{
    public static final String JSON_KEY_CODE = "code";
    public static final String JSON_KEY_PUBLIC_KEY = "public_key";
    public static final String JSON_KEY_TITLE = "title";
    public static final String JSON_KEY_MSG = "msg";
    public static final String JSON_KEY_MESSAGE = "message";
    public static final String JSON_KEY_DATA = "data";
    public static final String JSON_KEY_VALUE = "value";
    public static final String JSON_KEY_VALUE2 = "value2";
    public static final String JSON_KEY_VERSION = "version";
    public static final String JSON_KEY_VERSION_NAME = "version_name";
    public static final String JSON_KEY_APP_UNIQUE = "app_unique";
    public static final String JSON_KEY_LIST = "list";
    public static final String JSON_KEY_STATE = "state";
    public static final String JSON_KEY_CAN_SEND_BACK = "can_send_back";
    public static final String JSON_KEY_SUPPORT_AREA = "support_area";
    /**
     * A value rather than a key; it sits among the keys but neither RequestPacker nor
     * ResponseUnpacker uses it as a field name.
     */
    public static final String POSLINK_VERSION = "1";
    public static final String JSON_KEY_OFFSETX = "offsetX";
    public static final String JSON_KEY_OFFSETY = "offsetY";
    public static final String JSON_KEY_WIDTH = "width";
    public static final String JSON_KEY_HEIGHT = "height";
    public static final String JSON_KEY_HINT = "hint";
    public static final String JSON_KEY_SEND_STATE = "sendState";
    public static final String JSON_KEY_CARD_STATUS = "cardStatus";

    public static final String JSON_KEY_RECEIVER_ID = "receiver_id";
    public static final String JSON_KEY_RECV_PACKAGE = "package";


    /**
     * Six-digit string success code; BroadPOSCommunicator checks detect results against the same
     * literal "000000" instead of this constant.
     */
    public static final String CODE_OK = "000000";
    /**
     * A negative int code, unlike the string codes above.
     */
    public static final int ERR_USER_CANCEL = -3;
}
