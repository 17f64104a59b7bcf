/*
 * Names barcode and QR symbologies as fixed string labels, for example "C128" for CODE_128 and "QR
 * CODE" for QR_CODE.
 */
package com.pax.poslink.peripheries;

/**
 * Interface fields are implicitly public static final, so each label is a compile-time constant;
 * several labels contain spaces and must be matched exactly.
 */
public interface ScanCodeFormat {
    String QR_CODE = "QR CODE";
    String CODE_128 = "C128";
    String UPC = "UPC";
    String UPC_A = "UPC_A";
    String UPC_E = "UPC_E";
    String PDF417 = "PDF417";
    String CODE39 = "C39";
    String CODE93 = "C93";
    String CODE_2TO5_INTERLEAVED = "I25";
    String GS1_DATABAR = "GS1 DATABAR";
    String MSI = "MSI";
    String CODEBLOCK_F = "CODEBLOCK F";
    String MICROPDF = "MICROPDF";
    String MAXICODE = "MAXICODE";
    String DATA_MATRIX = "DATA MATRIX";
    String AZTEC = "AZTEC";
    String HAXIN = "HAXIN";
    String MATRIX_25 = "MATRIX 25";
    String TRIOPTIC = "TRIOPTIC";
    String STRAIGHT_25 = "STRAIGHT 25";
    String TELEPEN = "TELEPEN";
    String C11 = "C11";
    String NEC25 = "NEC25";
    String CODABAR = "CODABAR";
    String HK25 = "HK25";
    String POSTAL = "POSTAL";
}
