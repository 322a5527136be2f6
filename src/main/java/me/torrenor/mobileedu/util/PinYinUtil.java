package me.torrenor.mobileedu.util;

import android.icu.text.Transliterator;

import me.torrenor.mobileedu.util.interfaces.IPinYinUtil;

import org.androidannotations.annotations.EBean;

/**
 * Pinyin of contact names, for sorting and the letter index, through the platform's ICU
 * transliteration (Han-Latin), which reads each run of Chinese characters as a whole, so a
 * character with several readings gets the one its neighbours call for ("重庆" gives "chongqing").
 */
@EBean
public class PinYinUtil implements IPinYinUtil {

    private static Transliterator hanToLatin;

    @Override
    public String getPingYin(String text) {
        return convert(text, false);
    }

    @Override
    public String converterToFirstSpell(String text) {
        return convert(text, true);
    }

    /**
     * Null gives "". Characters other than Chinese ones are kept as they are.
     */
    private String convert(String text, boolean firstLetterOnly) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            if (!isHan(text.charAt(i))) {
                sb.append(text.charAt(i));
                i++;
                continue;
            }
            int end = i;
            while (end < text.length() && isHan(text.charAt(end))) {
                end++;
            }
            for (String syllable : syllables(text.substring(i, end))) {
                if (syllable.length() > 0) {
                    sb.append(firstLetterOnly ? syllable.substring(0, 1) : syllable);
                }
            }
            i = end;
        }
        return sb.toString();
    }

    private static boolean isHan(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /**
     * One lower-case syllable without tone marks per character: "张三" gives ["zhang", "san"].
     */
    private static synchronized String[] syllables(String han) {
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return hanToLatin.transliterate(han).trim().split("\\s+");
    }
}
