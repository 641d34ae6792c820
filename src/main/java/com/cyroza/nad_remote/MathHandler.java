package com.cyroza.nad_remote;

/**
 * Number helpers for the units' protocol values.
 */
public class MathHandler
{
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * True only for a whole number, with an optional leading minus, so Integer.parseInt accepts
     * it: "12" and "-3" are numeric, "12.5", "L3" and "" are not.
     */
    public static boolean isNumeric(String value)
    {
        return value != null && value.matches("-?\\d{1,9}");
    }

    /**
     * Two upper-case hex digits per byte, e.g. {0x3D, 0x0A} gives "3D0A".
     */
    public static String byteArrayToHexString(byte[] bytes)
    {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
        {
            hex.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * The integer a protocol value holds, or 0 when it holds none.
     */
    public static int pValue(String value)
    {
        return isNumeric(value) ? Integer.parseInt(value) : 0;
    }
}
