/*
 * Static helpers that turn hex text into characters, characters into lowercase hex, and characters
 * into a spaced 0x byte listing; the first two log the error and return an empty string on
 * failure.
 */
package com.pax.poslink.proxy;

import com.pax.poslink.Log;

import java.io.UnsupportedEncodingException;

public class FormatUtil {

    public static String convertHexToAscii(String hexStr) {
        try {
            StringBuilder output = new StringBuilder();

            // Steps two digits at a time and stops before a lone last digit, so "4142" gives "AB"
            // and "414" gives "A".
            for (int i = 0; i < hexStr.length() - 1; i += 2) {
                //grab the hex in pairs
                String hexPair = hexStr.substring(i, (i + 2));
                //convert hex to decimal
                int decimal = Integer.parseInt(hexPair, 16);
                //convert the decimal to character
                output.append((char) decimal);
            }
            return output.toString();
        } catch (Exception e) {
            Log.exceptionLog(e);
            // A non-hex pair makes parseInt throw, so the result is empty rather than partial.
            return "";
        }
    }

    public static String convertDspToHex(String str) {
        byte[] bytes;
        try {
            bytes = str.getBytes("iso-8859-1");
            StringBuilder hexBuilder = new StringBuilder();
            try {
                for (int i = 0; i < bytes.length; i++) {
                    // Each ISO-8859-1 byte becomes exactly two digits, so "AB" gives "4142".
                    hexBuilder.append(String.format("%02x", bytes[i]));
                }
                return hexBuilder.toString();
            } catch (Exception e) {
                Log.exceptionLog(e);
                return "";
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return "";
        }
    }

    public static String toByteToStr(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // The byte cast keeps only the low eight bits of each char; "A" yields "0x41 " with a
            // trailing space.
            sb.append(String.format("0x%x ", (byte) str.charAt(i)));
        }
        return sb.toString();
    }
}
