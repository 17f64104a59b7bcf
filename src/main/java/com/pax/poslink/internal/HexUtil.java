package com.pax.poslink.internal;

public class HexUtil {
    /**
     * The byte that one or two hex digits give.
     */
    public static byte hexToByte(String hex) {
        // Only the low byte is kept: "FF" is 255 and gives -1, and "1FF" is 511 and also gives -1.
        // Text that is not hex throws NumberFormatException.
        return (byte) Integer.parseInt(hex, 16);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
