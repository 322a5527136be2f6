package me.torrenor.mobileedu.util.interfaces;

public interface IPinYinUtil {

    /**
     * The full pinyin of the Chinese characters, lower case and without tones; other characters
     * are kept as they are: "张三" gives "zhangsan".
     */
    String getPingYin(String text);

    /**
     * The first letter of each character's pinyin; other characters are kept: "张三" gives "zs".
     */
    String converterToFirstSpell(String text);
}
