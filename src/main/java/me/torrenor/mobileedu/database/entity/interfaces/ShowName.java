/*
 * Contract for a display name plus pinyin and pinyin-initial values; LocalContact implements it.
 */
package me.torrenor.mobileedu.database.entity.interfaces;

public interface ShowName {
    public String getShowName();
    
    public String getPinyin();

    public String getPinyinInitial();
}
