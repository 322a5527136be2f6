package me.torrenor.mobileedu.util;

/**
 * XML escaping of attribute values in rich-edit tags.
 */
public class StringUtil {

    private static final String[][] ENTITIES = {
            {"&", "&amp;"}, {"<", "&lt;"}, {">", "&gt;"}, {"\"", "&quot;"}, {"'", "&apos;"}};

    /**
     * Replaces the five XML special characters by their entities: "a<b & 'c'" gives
     * "a&lt;b &amp; &apos;c&apos;". Null stays null.
     */
    public static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        for (String[] entity : ENTITIES) {
            result = result.replace(entity[0], entity[1]);
        }
        return result;
    }

    /**
     * The reverse of escapeXml; "&amp;" is turned back last, so "&amp;lt;" gives "&lt;". Null stays
     * null.
     */
    public static String unescapeXml(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        for (int i = ENTITIES.length - 1; i >= 0; i--) {
            result = result.replace(ENTITIES[i][1], ENTITIES[i][0]);
        }
        return result;
    }
}
