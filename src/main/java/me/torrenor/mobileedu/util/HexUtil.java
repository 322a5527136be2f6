package me.torrenor.mobileedu.util;

/**
 * Lower-case hex text of bytes and chars.
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two digits per byte: {0x0f, (byte) 0xa0} gives "0fa0". Null gives "".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Four digits per char (its UTF-16 unit): "A\u4f60" gives "00414f60". Null gives "".
     */
    public static String charArrayToHexString(char[] chars) {
        if (chars == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(chars.length * 4);
        for (char c : chars) {
            sb.append(DIGITS[(c >> 12) & 0x0f]).append(DIGITS[(c >> 8) & 0x0f])
                    .append(DIGITS[(c >> 4) & 0x0f]).append(DIGITS[c & 0x0f]);
        }
        return sb.toString();
    }
}
