/*
 * Regular expressions for self-closing tags in text; interface fields are implicitly public static
 * final.
 */
package me.torrenor.mobileedu.constant;

public interface RegexStrings {

    /**
     * Matches '<', a word name, whitespace, any text without angle brackets, then '/>'; e.g. <at
     * id="5"/> matches but <at/> does not, since whitespace must follow the name.
     */
    public static final String MATCH_TAG = "<\\w+\\s[^<>]*/>";

    /**
     * Same shape with the name fixed to at, so <at uid="7"/> matches while <atx a/> does not.
     */
    public static final String MATCH_AT = "<at\\s[^<>]*/>";

}
