package com.orange.authentication.tools;

/**
 * Hexadecimal text to bytes and back.
 */
public final class ByteTools {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteTools() {
    }

    /**
     * @return two hex digits per byte, zero-padded.
     */
    public static String toHex(byte[] bytes) {
        final char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * @return the bytes written as hex digit pairs in the given text.
     */
    public static byte[] toBytes(String hex) {
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
