/*
 * Pairs a six-digit string result code with a readable message for peripheral operations. The
 * CODE_ constants fall into groups by prefix: 000000 for success, 2099xx for unsupported commands
 * and cash drawer, scanner and printer errors, 2010xx for Bluetooth, 2000xx and 2001xx for
 * connection, argument, permission, support and module errors, and 199999 for an unknown error.
 * Each code has a MESSAGE_ counterpart. The static messageByCode table links the two: the
 * one-argument constructor fills in the message from it, while the two-argument constructor takes
 * the message as given. Code and message are private with getters only, so neither changes after
 * construction.
 */
package com.pax.poslink.peripheries;

import java.util.HashMap;
import java.util.Map;

public class ProcessResult {

    /** 成功 */
    public static final String CODE_OK = "000000";
    /** 此指令暂时不被支持 */
    public static final String CODE_NOT_SUPPORT = "209900";
    /** Open Cash Drawer Fail */
    public static final String CODE_CASH_DRAWER_ERROR = "209901";
    /** 打开扫码设备失败 */
    public static final String CODE_OPEN_SCANNER_FAIL = "209902";
    /** 打印机繁忙 */
    public static final String CODE_PRINTER_IS_BUSY = "209903";
    /** 打印缺纸 */
    public static final String CODE_OUT_OF_PAPER = "209904";
    /** 打印协议中的数据包格式不正确 */
    public static final String CODE_FORMAT_OF_PRINT_DATA_ERROR = "209905";
    /** 打印机故障 */
    public static final String CODE_PRINTER_MALFUNCTIONS = "209906";
    /** 打印机过热 */
    public static final String CODE_PRINTER_OVER_HEATS = "209907";
    /** 打印机电压低 */
    public static final String CODE_PRINTER_VOLTAGE_TOO_LOW = "209908";
    /** 打印机未完成本次打印任务 */
    public static final String CODE_PRINTING_IS_UNFINISHED = "209909";
    /** 打印机未安装字库 */
    public static final String CODE_PRINTER_NOT_INSTALLED_FONT = "209910";
    /** 打印数据包太长 */
    public static final String CODE_DATA_PACKAGE_TOO_LONG = "209911";
    /** 非法参数 */
    public static final String CODE_ILLEGLAL_ARGUMENT = "209912";
    /** Cover open error */
    public static final String CODE_COVER_OPEN = "209913";
    /** Cut jam error */
    public static final String CODE_CUTTER_JAM = "209914";
    /** Unsupported encoding error */
    public static final String CODE_ERROR_UNSUPPORTED_ENCODING = "209915";
    /** Font file format error */
    public static final String CODE_FONT_FORMAT_ERR = "209916";
    /** Font not exist error */
    public static final String CODE_FONT_NOT_EXIST = "209917";
    /** PRINTER_BAR_ERROR */
    public static final String CODE_PRINTER_BAR_ERROR = "209918";

    /** 蓝牙连接错误 */
    public static final String CODE_BLUETOOTH_ERR_CONN = "201001";
    /** 蓝牙接收数据失败错误 */
    public static final String CODE_BLUETOOTH_ERR_RECV = "201002";
    /** 蓝牙发送数据失败错误 */
    public static final String CODE_BLUETOOTH_ERR_SEND = "201003";

    /** Unknown error */
    public static final String CODE_UNKNOWN_ERROR = "199999";

    /** 连接失败 */
    public static final String CODE_CONN_ERROR = "200099";
    /** 非法参数 */
    public static final String CODE_ERR_INVALID_ARGUMENT = "200098";
    /** 没有权限 */
    public static final String CODE_NO_PERMISSION_ERROR = "200101";
    /** 不支持 */
    public static final String CODE_NO_SUPPORT_ERROR = "200100";
    /** rpc繁忙，模块可能被禁用 */
    public static final String CODE_RPC_BUSY = "200102";

    /**
     * Stored exactly as passed, null included; it is not checked against the CODE_ constants.
     */
    private String code;

    /**
     * Either looked up from messageByCode or supplied by the caller; the two-argument constructor
     * accepts any text, null included.
     */
    private String message;

    /** 成功 */
    public static final String MESSAGE_OK = "OK";
    /** 此指令暂时不被支持 */
    public static final String MESSAGE_NOT_SUPPORT = "Not Found. May Not Supported";
    /** Open Cash Drawer Fail */
    public static final String MESSAGE_CASH_DRAWER_ERROR = "Open Cash Drawer Fail";
    /** 打开扫码设备失败 */
    public static final String MESSAGE_OPEN_SCANNER_FAIL = "Open Scanner Fail";
    /** 打印机繁忙 */
    public static final String MESSAGE_PRINTER_IS_BUSY = "Printer is busy";
    /** 打印缺纸 */
    public static final String MESSAGE_OUT_OF_PAPER = "Out of paper";
    /** 打印协议中的数据包格式不正确 */
    public static final String MESSAGE_FORMAT_OF_PRINT_DATA_ERROR =
            "The format of print data packet error";
    /** 打印机故障 */
    public static final String MESSAGE_PRINTER_MALFUNCTIONS = "Printer malfunctions";
    /** 打印机过热 */
    public static final String MESSAGE_PRINTER_OVER_HEATS = "Printer over heats";
    /** 打印机电压低 */
    public static final String MESSAGE_PRINTER_VOLTAGE_TOO_LOW = "Printer voltage is too low";
    /** 打印机未完成本次打印任务 */
    public static final String MESSAGE_PRINTING_IS_UNFINISHED = "Printing is unfinished";
    /** 打印机未安装字库 */
    public static final String MESSAGE_PRINTER_NOT_INSTALLED_FONT =
            "The printer has not installed font library";
    /** 打印数据包太长 */
    public static final String MESSAGE_DATA_PACKAGE_TOO_LONG = "Data package is too long";
    /** 非法参数 */
    public static final String MESSAGE_ILLEGLAL_ARGUMENT = "Illegal Argument";
    /** Cover open error */
    public static final String MESSAGE_COVER_OPEN = "Cover open error";
    /** Cut jam error */
    public static final String MESSAGE_CUTTER_JAM = "Cut jam error";
    /** Unsupported encoding error */
    public static final String MESSAGE_ERROR_UNSUPPORTED_ENCODING = "Unsupported encoding error";
    /** Font file format error */
    public static final String MESSAGE_FONT_FORMAT_ERR = "Font file format error";
    /** Font not exist error */
    public static final String MESSAGE_FONT_NOT_EXIST = "Font not exist error";
    /** Unknown error */
    public static final String MESSAGE_UNKNOWN_ERROR = "Unknown error";
    /** 蓝牙连接错误 */
    public static final String MESSAGE_BLUETOOTH_ERR_CONN = "Bluetooth connection failed!";
    /** 蓝牙接收数据失败错误 */
    public static final String MESSAGE_BLUETOOTH_ERR_RECV = "Bluetooth failed to receive data";
    /** 蓝牙发送数据失败错误 */
    public static final String MESSAGE_BLUETOOTH_ERR_SEND = "Bluetooth failed to send data";

    /** 连接失败 */
    public static final String MESSAGE_CONN_ERROR = "Connect error";
    /** 非法参数 */
    public static final String MESSAGE_ERR_INVALID_ARGUMENT = "Invalid argument error";
    /** 没有权限 */
    public static final String MESSAGE_NO_PERMISSION_ERROR = "No permission error";
    /** 不支持 */
    public static final String MESSAGE_NO_SUPPORT_ERROR = "Not support error";
    /** rpc繁忙，模块可能被禁用 */
    public static final String MESSAGE_RPC_BUSY = "Module disabled";

    /**
     * Filled once at class load by the instance initializer of an anonymous HashMap subclass. Keys
     * are the code strings, so lookups match by string equality, and any equal string finds the
     * entry.
     */
    static final Map<String, String> messageByCode = new HashMap<String, String>(18) {
        {
            // Each put pairs a CODE_ constant with the MESSAGE_ constant of the same suffix; a
            // repeated key would replace the earlier message, because HashMap keeps only the last
            // value.
            put(CODE_OK, MESSAGE_OK);
            put(CODE_NOT_SUPPORT, MESSAGE_NOT_SUPPORT);
            put(CODE_CASH_DRAWER_ERROR, MESSAGE_CASH_DRAWER_ERROR);
            put(CODE_OPEN_SCANNER_FAIL, MESSAGE_OPEN_SCANNER_FAIL);
            put(CODE_PRINTER_IS_BUSY, MESSAGE_PRINTER_IS_BUSY);
            put(CODE_OUT_OF_PAPER, MESSAGE_OUT_OF_PAPER);
            put(CODE_FORMAT_OF_PRINT_DATA_ERROR, MESSAGE_FORMAT_OF_PRINT_DATA_ERROR);
            put(CODE_PRINTER_MALFUNCTIONS, MESSAGE_PRINTER_MALFUNCTIONS);
            put(CODE_PRINTER_OVER_HEATS, MESSAGE_PRINTER_OVER_HEATS);
            put(CODE_PRINTER_VOLTAGE_TOO_LOW, MESSAGE_PRINTER_VOLTAGE_TOO_LOW);
            put(CODE_PRINTING_IS_UNFINISHED, MESSAGE_PRINTING_IS_UNFINISHED);
            put(CODE_PRINTER_NOT_INSTALLED_FONT, MESSAGE_PRINTER_NOT_INSTALLED_FONT);
            put(CODE_DATA_PACKAGE_TOO_LONG, MESSAGE_DATA_PACKAGE_TOO_LONG);
            put(CODE_ILLEGLAL_ARGUMENT, MESSAGE_ILLEGLAL_ARGUMENT);

            // Connection, invalid-argument, permission, support and module-disabled codes from the
            // 2000xx and 2001xx ranges.
            put(CODE_CONN_ERROR, MESSAGE_CONN_ERROR);
            put(CODE_ERR_INVALID_ARGUMENT, MESSAGE_ERR_INVALID_ARGUMENT);
            put(CODE_NO_PERMISSION_ERROR, MESSAGE_NO_PERMISSION_ERROR);
            put(CODE_NO_SUPPORT_ERROR, MESSAGE_NO_SUPPORT_ERROR);
            put(CODE_RPC_BUSY, MESSAGE_RPC_BUSY);

            // Printer hardware errors for an open cover and a cutter jam.
            put(CODE_COVER_OPEN, MESSAGE_COVER_OPEN);
            put(CODE_CUTTER_JAM, MESSAGE_CUTTER_JAM);

            // Text-encoding and font errors, 209915 to 209917.
            put(CODE_ERROR_UNSUPPORTED_ENCODING, MESSAGE_ERROR_UNSUPPORTED_ENCODING);
            put(CODE_FONT_FORMAT_ERR, MESSAGE_FONT_FORMAT_ERR);
            put(CODE_FONT_NOT_EXIST, MESSAGE_FONT_NOT_EXIST);

            // CODE_UNKNOWN_ERROR maps to "Unknown error", which differs in case from the
            // constructor's fallback "Unknown Error" used for codes missing from the table.
            put(CODE_UNKNOWN_ERROR, MESSAGE_UNKNOWN_ERROR);

            // Bluetooth connection, receive and send failures, 201001 to 201003.
            put(CODE_BLUETOOTH_ERR_CONN, MESSAGE_BLUETOOTH_ERR_CONN);
            put(CODE_BLUETOOTH_ERR_RECV, MESSAGE_BLUETOOTH_ERR_RECV);
            put(CODE_BLUETOOTH_ERR_SEND, MESSAGE_BLUETOOTH_ERR_SEND);
        }
    };

    /**
     * Looks the code up in messageByCode. For example, "209904" gets "Out of paper", while
     * "123456" is not a key and gets the fallback; a null code also gets the fallback, because
     * HashMap.get(null) finds no entry here.
     */
    public ProcessResult(String code) {
        this.code = code;
        String errMessage = messageByCode.get(code);
        this.message = errMessage != null ? errMessage : "Unknown Error";
    }

    /**
     * Keeps the given message even when the code is in messageByCode, so the caller's text wins;
     * no lookup or fallback takes place.
     */
    public ProcessResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
