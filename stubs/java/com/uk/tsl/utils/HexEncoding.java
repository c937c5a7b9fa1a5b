// Stand-in for the TSL ASCII protocol SDK (a Bluetooth UHF RFID reader): hex text of the bytes a
// reader reports (e.g. a transponder's TID).
package com.uk.tsl.utils;

public class HexEncoding {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }
}
